/*
 * Shows the player's saved progress in two views: one lists achievements with on or off stars, and
 * one lists statistics per language, all read from the app's private SharedPreferences. onCreate
 * loads the preferences and the layout. Then initTabs inflates both content views, attaches them
 * through a TabHost (with this activity as the tab content factory) or straight into two
 * containers, and fills them. The settings field is shared by both fill methods, so it must be set
 * before initTabs runs. Language sections come from the application's languageMap, one per entry.
 */
package com.fenlezo.hexwords.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenlezo.hexwords.common.Achievement;
import com.fenlezo.hexwords.common.Level;
import com.fenlezo.hexwords.common.Statistics;

import java.util.Map;

/**
 * This class shows the player's statistics including the completed achievements.
 * */
public class StatisticsActivity extends Activity implements TabHost.TabContentFactory {
    public static final String SOURCE = "rz.scrambler.SOURCE";
    public static final String USER_NAME = "rz.scrambler.USER_NAME";
    private View achieveTabView;
    private View statsTabView;
    private String userName;
    /**
     * Opened in onCreate from preferences named after the app_name string; every value shown on
     * this screen is read from it and nothing is written back.
     */
    private SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String preferenceName = getResources().getString(R.string.app_name);
        settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
        // Falls back to an empty string when no name is stored, so the title then reads just
        // "Statistics for ".
        userName = settings.getString(Preferences.USER_NAME, "");

        setTitle("Statistics for " + userName);
        setContentView(R.layout.activity_statistics);

        // lock small and normal screens to portrait, larger ones to landscape
        if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Must come after setContentView, because initTabs looks up the tab host and the fallback
        // containers in that layout.
        initTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    // set up the tabs
    private void initTabs() {
        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both views are inflated up front and kept in fields, because createTabContent hands out
        // these exact instances and the fill methods later look up their containers inside them.
        achieveTabView = inflater.inflate(R.layout.tab_achievements, null);
        statsTabView = inflater.inflate(R.layout.tab_statistics, null);
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost); // The activity TabHost
        // A layout without a TabHost using the platform id takes the else branch and shows both
        // views in their own containers instead of tabs.
        if (tabHost != null) {
            tabHost.setup();

            TabHost.TabSpec spec;
            // setContent(this) routes content creation to createTabContent, which matches on the
            // tag, so the tag strings here and there must stay identical.
            spec = tabHost.newTabSpec("Achievements").setIndicator("Achievements", getResources().getDrawable(R.drawable.icon_achievement)).setContent(this);
            tabHost.addTab(spec);

            spec = tabHost.newTabSpec("Statistics").setIndicator("Statistics", getResources().getDrawable(R.drawable.icon_statistics)).setContent(this);
            tabHost.addTab(spec);

            tabHost.setCurrentTab(0);
        } else {
            ((FrameLayout) findViewById(R.id.achieveTabContainer)).addView(achieveTabView);
            ((FrameLayout) findViewById(R.id.statsTabContainer)).addView(statsTabView);
        }

        // Filling after the tabs are attached still works, because the tabs hold the same view
        // objects these methods populate.
        initStatisticsTab();

        initAchievementsTab();
    }

    // initialize the achievements tab
    private void initAchievementsTab() {
        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Header rows are built in code rather than inflated; the same styling is repeated for
        // each language header below and in initStatisticsTab.
        LinearLayout achievementContainer = (LinearLayout) achieveTabView.findViewById(R.id.achievementContainer);
        TextView tvHeader = new TextView(this.getBaseContext());
        tvHeader.setText("General");
        tvHeader.setPadding(4, 4, 4, 4);
        tvHeader.setTextColor(getResources().getColor(android.R.color.white));
        tvHeader.setTextSize(18);
        tvHeader.setBackgroundColor(getResources().getColor(R.color.border2));
        tvHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        achievementContainer.addView(tvHeader);

        // The first pass lists only achievements not tied to a language, each looked up under its
        // enum string as the preference key with default false, so never-earned ones show an empty
        // star.
        for (Achievement item : Achievement.values()) {
            if (!item.isLanguageBased()) {
                View v = inflater.inflate(R.layout.entry_achievement, null);

                ((TextView) v.findViewById(R.id.textAchieveTitle)).setText(item.getTitle());
                ((TextView) v.findViewById(R.id.textAchieveDesc)).setText(item.getDescription());
                if (settings.getBoolean(item.toString(), false)) {
                    ((ImageView) v.findViewById(R.id.imgAchievementIcon)).setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                } else {
                    ((ImageView) v.findViewById(R.id.imgAchievementIcon)).setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                }

                achievementContainer.addView(v);
            }
        }

        // The second pass adds one section per languageMap entry, headed by the entry's value, in
        // the map's own iteration order.
        HexWordsApplication application = ((HexWordsApplication) this.getApplication());
        Map<String, String> languageMap = application.languageMap;
        for (String lang : languageMap.keySet()) {
            tvHeader = new TextView(this.getBaseContext());
            tvHeader.setText(languageMap.get(lang));
            tvHeader.setPadding(4, 4, 4, 4);
            tvHeader.setTextColor(getResources().getColor(android.R.color.white));
            tvHeader.setTextSize(18);
            tvHeader.setBackgroundColor(getResources().getColor(R.color.border2));
            tvHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            achievementContainer.addView(tvHeader);

            // Each language section repeats every language-based achievement, so two languages and
            // three such achievements add six rows.
            for (Achievement item : Achievement.values()) {
                if (item.isLanguageBased()) {
                    View v = inflater.inflate(R.layout.entry_achievement, null);

                    ((TextView) v.findViewById(R.id.textAchieveTitle)).setText(item.getTitle());
                    ((TextView) v.findViewById(R.id.textAchieveDesc)).setText(item.getDescription());
                    // The flag key is the enum string followed by the language key; for language
                    // key "en", an item whose string is "A" is looked up as "Aen".
                    if (settings.getBoolean(item.toString() + lang, false)) {
                        ((ImageView) v.findViewById(R.id.imgAchievementIcon)).setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                    } else {
                        ((ImageView) v.findViewById(R.id.imgAchievementIcon)).setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                    }

                    achievementContainer.addView(v);
                }
            }
        }
    }

    // initialize the statistics tab
    private void initStatisticsTab() {
        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout statisticsContainer = (LinearLayout) statsTabView.findViewById(R.id.statisticsContainer);
        HexWordsApplication application = ((HexWordsApplication) this.getApplication());
        Map<String, String> languageMap = application.languageMap;
        // Builds one header plus one inflated entry_statistics block per language; every
        // preference key is a Statistics constant with the language key appended, and each missing
        // number reads as 0.
        for (String lang : languageMap.keySet()) {
            TextView tvHeader = new TextView(this.getBaseContext());
            tvHeader.setText(languageMap.get(lang));
            tvHeader.setPadding(4, 4, 4, 4);
            tvHeader.setTextColor(getResources().getColor(android.R.color.white));
            tvHeader.setTextSize(18);
            tvHeader.setBackgroundColor(getResources().getColor(R.color.border2));
            tvHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            statisticsContainer.addView(tvHeader);

            View v = inflater.inflate(R.layout.entry_statistics, null);

            // An unset level defaults to NEWBIE, and the next check also maps a stored empty
            // string to NEWBIE; Level.valueOf throws IllegalArgumentException for any other stored
            // name that is not a Level constant.
            String levelStr = settings.getString(Statistics.LEVEL + lang, Level.NEWBIE.name());
            if (levelStr == null || levelStr.equals("")) levelStr = Level.NEWBIE.name();
            Level level = Level.valueOf(levelStr);
            ((TextView) v.findViewById(R.id.textStatLevel)).setText(level.toPrettyString());

            int rating = settings.getInt(Statistics.RATING + lang, 0);
            ((TextView) v.findViewById(R.id.textStatRating)).setText("" + rating);

            int gamesPlayed = settings.getInt(Statistics.GAMES_PLAYED + lang, 0);
            ((TextView) v.findViewById(R.id.textStatGamesPlayed)).setText("" + gamesPlayed);

            int totalScore = settings.getInt(Statistics.TOTAL_SCORE + lang, 0);
            ((TextView) v.findViewById(R.id.textStatTotalScore)).setText("" + totalScore);

            int totalWordCount = settings.getInt(Statistics.TOTAL_WORD_COUNT + lang, 0);
            ((TextView) v.findViewById(R.id.textStatTotalWordCount)).setText("" + totalWordCount);

            ((TextView) v.findViewById(R.id.textStatsMaxScore)).setText("" + settings.getInt(Statistics.MAX_SCORE + lang, 0));
            ((TextView) v.findViewById(R.id.textStatMaxWordCount)).setText("" + settings.getInt(Statistics.MAX_WORD_COUNT + lang, 0));

            // Shown as the word followed by its score in parentheses, for example "HEX (12)"; with
            // nothing stored it reads " (0)".
            String topWord = settings.getString(Statistics.TOP_WORD + lang, "");
            int topWordScore = settings.getInt(Statistics.TOP_WORD_SCORE + lang, 0);
            ((TextView) v.findViewById(R.id.textStatTopWord)).setText(topWord + " (" + topWordScore + ")");

            ((TextView) v.findViewById(R.id.textStatRAvgScore)).setText(""
                    + (int) settings.getFloat(Statistics.AVERAGE_SCORE + lang, 0));
            ((TextView) v.findViewById(R.id.textStatRAvgWordCount)).setText(""
                    + String.format("%.1f", settings.getFloat(Statistics.AVERAGE_WORD_COUNT + lang, 0)));
            ((TextView) v.findViewById(R.id.textStatRAvgScorePerWord)).setText(""
                    + String.format("%.1f", settings.getFloat(Statistics.AVERAGE_SCORE_PER_WORD + lang, 0)));

            // In the block above, the average score is truncated by the int cast (12.97 shows as
            // 12), while the other two averages are formatted with one decimal in the default
            // locale (3.46 shows as 3.5).
            statisticsContainer.addView(v);
        }
    }

    @Override
    public View createTabContent(String tag) {
        // Returns the matching pre-inflated view for the two known tags and null for any other
        // tag.
        return (tag.equals("Statistics") ? statsTabView : (tag.equals("Achievements") ? achieveTabView : null));
    }
}
