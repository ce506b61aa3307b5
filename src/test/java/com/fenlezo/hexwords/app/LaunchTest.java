/*
 * Robolectric tests for the launcher's login check, the statistics screen and the first-run
 * tutorial. Each test seeds shared preferences, builds the activity and reads back its views,
 * dialogs or stored flags.
 */
package com.fenlezo.hexwords.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenlezo.hexwords.common.Achievement;
import com.fenlezo.hexwords.common.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

	@Test
	public void launcherOpensLoginAndRejectsShortNickName() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.getApplication() instanceof HexWordsApplication);

		((EditText) login.findViewById(R.id.userText)).setText("abc");
		login.findViewById(R.id.button1).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid nick name", shadowOf(dialog).getTitle());
		assertNull(login.loginResponse);
		assertNull(nextStarted());
	}

	@Test
	public void statisticsShowStoredValuesAndStarsPerLanguage() {
		// Level, rating and totals are stored per language with the code appended. FIRST_STEP has
		// no suffix and is a general achievement, while BINGO with "id" belongs to Indonesian
		// only.
		settings().edit().putString(Statistics.LEVEL + "en", "SENIOR_HIGH").putInt(Statistics.RATING + "en", 210)
				.putInt(Statistics.GAMES_PLAYED + "en", 3).putFloat(Statistics.AVERAGE_WORD_COUNT + "en", 12.345f)
				.putFloat(Statistics.AVERAGE_SCORE + "en", 98.7f).putString(Statistics.TOP_WORD + "en", "HOUSE")
				.putInt(Statistics.TOP_WORD_SCORE + "en", 17).putBoolean(Achievement.FIRST_STEP.toString(), true)
				.putBoolean(Achievement.BINGO.toString() + "id", true).commit();

		StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		TabHost tabHost = (TabHost) stats.findViewById(android.R.id.tabhost);
		// Robolectric's TabHost keeps tab contents apart from the window: read the current one
		tabHost.setCurrentTab(1);
		android.view.View tab = tabHost.getCurrentView();
		assertEquals("SENIOR HIGH", text(tab, R.id.textStatLevel));
		assertEquals("210", text(tab, R.id.textStatRating));
		assertEquals("3", text(tab, R.id.textStatGamesPlayed));
		// The screen shows 98.7 as 98 and 12.345 as 12.3, and shows the level with a space in
		// place of its underscore.
		assertEquals("98", text(tab, R.id.textStatRAvgScore));
		assertEquals("12.3", text(tab, R.id.textStatRAvgWordCount));
		assertEquals("HOUSE (17)", text(tab, R.id.textStatTopWord));

		tabHost.setCurrentTab(0);
		LinearLayout achievements = (LinearLayout) tabHost.getCurrentView().findViewById(R.id.achievementContainer);
		// Searching from index 0 finds the general section's entries first.
		assertTrue(starOn(entry(achievements, Achievement.FIRST_STEP.getTitle(), 0)));
		assertFalse(starOn(entry(achievements, Achievement.I_LIKE_THIS.getTitle(), 0)));
		// the language sections follow the general one: English, then Indonesian
		int english = indexOf(achievements, "English");
		int indonesian = indexOf(achievements, "Indonesian");
		// Each search starts at a language header, so it finds that language's BINGO entry rather
		// than an earlier one.
		assertFalse(starOn(entry(achievements, Achievement.BINGO.getTitle(), english)));
		assertTrue(starOn(entry(achievements, Achievement.BINGO.getTitle(), indonesian)));
	}

	@Test
	public void tutorialRunsThroughFourLessonsAndCloses() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		// Back on the last lesson: the tutorial starts again at lesson 1 when home shows next
		for (int lesson = 1; lesson < 4; lesson++) {
			// The tutorial opens with home; three Next clicks reach lesson 4, and then the dialog
			// is cancelled.
			find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Next").performClick();
		}
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		controller.pause().stop().restart().resume();
		// After the restart the lessons run again from 1, and lesson 4 has Close instead of Next.
		for (int lesson = 1; lesson <= 4; lesson++) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(dialog).getTitle().toString().startsWith("Lesson " + lesson + "/4"));
			TextView next = find(dialog.getWindow().getDecorView(), "Next");
			if (lesson < 4) {
				next.performClick();
			} else {
				assertNull(next);
				find(dialog.getWindow().getDecorView(), "Close").performClick();
			}
		}
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Closing the last lesson turns the tutorial off, so the next home screen creates no
		// dialog and the latest one is still the closed one.
		assertFalse(settings().getBoolean(Preferences.SHOW_TUTORIAL, true));

		Robolectric.buildActivity(HomeActivity.class).setup();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	static int indexOf(ViewGroup group, String header) {
		// Returns the index of the first direct child TextView with exactly this text, or -1 when
		// there is none.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof TextView && ((TextView) group.getChildAt(i)).getText().toString().equals(header)) {
				return i;
			}
		}
		return -1;
	}

	/** The first achievement entry with that title after the given child index. */
	static android.view.View entry(ViewGroup group, String title, int from) {
		// Children without a title view, such as the section headers, are skipped.
		for (int i = from; i < group.getChildCount(); i++) {
			TextView titleView = (TextView) group.getChildAt(i).findViewById(R.id.textAchieveTitle);
			if (titleView != null && titleView.getText().toString().equals(title)) {
				return group.getChildAt(i);
			}
		}
		return null;
	}

	static boolean starOn(android.view.View entry) {
		Drawable star = ((ImageView) entry.findViewById(R.id.imgAchievementIcon)).getDrawable();
		// A star counts as on when its drawable was made from the platform's big star-on resource.
		return shadowOf(star).getCreatedFromResId() == android.R.drawable.btn_star_big_on;
	}
}
