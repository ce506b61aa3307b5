/*
 * Keeps app-wide state for a word game on Android: per-language word lists, language names and
 * flag icons, a server agent and a sequence counter. At startup it reads the saved language from
 * shared preferences and loads that language's word list from an asset file on a background
 * thread. Loading and lookup share the application object's lock. calculateNewAchievements reads
 * per-language statistics from the same preferences file, decides which achievements this game
 * earns, and stores flags so that most of them are reported only once.
 */
package com.fenlezo.hexwords.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.fenlezo.hexwords.common.Achievement;
import com.fenlezo.hexwords.common.HexWordsSolver;
import com.fenlezo.hexwords.common.Level;
import com.fenlezo.hexwords.common.ResultEntry;
import com.fenlezo.hexwords.common.Statistics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HexWordsApplication extends Application {
	public ServerAgent agent; 
	HexWordsSolver solver; 
	/**
	 * Keyed by language code such as "en"; reach it through getDictionary and putDictionary, which
	 * lock the application object.
	 */
	public Map<String, List<String>> dictionaries = new HashMap<String, List<String>>();
	/**
	 * The key set drives the per-language loops in calculateNewAchievements; a TreeMap walks the
	 * codes in sorted order.
	 */
	Map<String,String> languageMap = new TreeMap<String,String>();
	Map<String,Drawable> languageIconMap = new HashMap<String,Drawable>();
	String languages = "en,id";
	public boolean playGame = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		languageMap.put("en", "English");
		languageMap.put("id", "Indonesian");
		
		languageIconMap.put("en", getResources().getDrawable(R.drawable.button_flag_en));
		languageIconMap.put("id", getResources().getDrawable(R.drawable.button_flag_id));
		
		// The preferences file is named after the app_name string; calculateNewAchievements opens
		// the same file, so both see the same settings.
		String preferenceName = getResources().getString(R.string.app_name); 
		SharedPreferences settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
		String language = settings.getString(Preferences.LANGUAGE, "en");
		
		agent = new RealServerAgent(this);
		
		// The load runs off the main thread so onCreate does not wait on the asset read. Until
		// that thread takes the lock, getDictionary for this language returns null.
		Thread t = new Thread() { 
			public void run() {
				loadDictionary(language); 
			}
		};

		t.start(); 
		
	}
	
	/**
	 * Returns null for a language that has never been loaded.
	 */
	public synchronized List<String> getDictionary(String language) {
		return dictionaries.get(language);

	}
	
	public synchronized void putDictionary(String language,List<String> dictionary) {
		dictionaries.put(language,dictionary);
	}
	
	/**
	 * Holds the application's lock while reading, so getDictionary waits for a running load and
	 * returns the whole list. If the asset is missing or unreadable, the error is only printed and
	 * the list stays empty or partial.
	 */
	public synchronized void loadDictionary(String language) {
		List<String> dictionary = new ArrayList<String>();
		// The new list goes into the map before any reading, so the map entry and the list being
		// filled are the same object.
		putDictionary(language, dictionary); 
		
		try {
			// For "en" the asset is "en.dictionary.txt"; each line is added as read, with no
			// trimming or filtering.
			InputStream is = getAssets().open(language + ".dictionary.txt");
		
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			while (true) {
				String line = br.readLine(); 
				if (line == null) { 	
					break;
				} 
				dictionary.add(line);
			}
			
			br.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			// ignore error
		}
		
		putDictionary(language, dictionary); 
	}
	
	/**
	 * Both fields live only in memory, so the streak starts again when the process restarts.
	 */
	private long lastStartTime; 
	private int consecutiveGames; 
	
	/**
	 * Returns the achievements newly earned by this result, with the language-based ones last, and
	 * saves a true flag for each in preferences. The game-count milestones use exact equality and
	 * check no saved flag.
	 */
	public List<Achievement> calculateNewAchievements(
		ResultEntry result, 
		long startTime,
		Level level, 
		int position, // position 
		int totalPlayers, // number of total players
		int totalWords // number of words being played
	) {

		List<Achievement> newAchievements = new ArrayList<Achievement>(); 
		
		String preferenceName = getResources().getString(R.string.app_name); 
		SharedPreferences settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit(); 
		
		String language = result.getLanguage(); 
		
		int gamesPlayed = 0;
		int totalScore = 0; 
		// Totals are summed over every language in languageMap, not only the result's language.
		for (String lang: languageMap.keySet()) {
			gamesPlayed += settings.getInt(Statistics.GAMES_PLAYED + lang,0); 
			totalScore += settings.getInt(Statistics.TOTAL_SCORE + lang,0);
		}
		
		if (gamesPlayed == 1) {
			newAchievements.add(Achievement.FIRST_STEP);
		}
		
		if (gamesPlayed == 10) {
			newAchievements.add(Achievement.I_LIKE_THIS);
		}
		
		if (gamesPlayed == 100) {
			newAchievements.add(Achievement.I_LOVE_THIS);
		}
		
		if (gamesPlayed == 1000) {
			newAchievements.add(Achievement.I_AM_ADDICTED);
		}
		
		if (gamesPlayed == 10000) {
			newAchievements.add(Achievement.I_NEED_HELP);
		}
		
		if (totalScore >= 1000000) {
			// A true flag under the achievement's name means it was already earned, so it is not
			// returned again.
			if (!settings.getBoolean(Achievement.MILLIONAIRE.toString(), false)) {
				newAchievements.add(Achievement.MILLIONAIRE);
			}
		}
		
		if (result.getWordCount() >= 40) {
			if (!settings.getBoolean(Achievement.FLEXIBLE_FINGER.toString(), false)) {
				newAchievements.add(Achievement.FLEXIBLE_FINGER);
			}
		}
		
		if (result.getWordCount() >= 60) {
			if (!settings.getBoolean(Achievement.FAST_FINGER.toString(), false)) {
				newAchievements.add(Achievement.FAST_FINGER);
			}
		}
		
		if (result.getWordCount() >= 80) {
			if (!settings.getBoolean(Achievement.FLASH_FINGER.toString(), false)) {
				newAchievements.add(Achievement.FLASH_FINGER);
			}
		}
		
		if (result.getScore() >= 400) {
			if (!settings.getBoolean(Achievement.GOOD_GAME.toString(), false)) {
				newAchievements.add(Achievement.GOOD_GAME);
			}
		}
		
		if (result.getScore() >= 700) {
			if (!settings.getBoolean(Achievement.GREAT_GAME.toString(), false)) {
				newAchievements.add(Achievement.GREAT_GAME);
			}
		}
		
		if (result.getScore() >= 1000) {
			if (!settings.getBoolean(Achievement.AMAZING_GAME.toString(), false)) {
				newAchievements.add(Achievement.AMAZING_GAME);
			}
		}
		
		// For 30 words out of 50 the share is 0.6, which earns HALF_WAY_THERE. In float arithmetic
		// a totalWords of 0 gives Infinity, which passes, when words were found, and NaN, which
		// fails, when none were.
		float resultPercentage = (float)1.0 * result.getWordCount() / totalWords; 
		if (resultPercentage >= 0.5) {
			if (!settings.getBoolean(Achievement.HALF_WAY_THERE.toString(), false)) {
				newAchievements.add(Achievement.HALF_WAY_THERE);
			}
		}
		
		// lastStartTime is 0 before the first call and is updated only after all checks. The
		// counter rises when the gap since the previous start is under 200000, else starts again.
		if (startTime - lastStartTime < 200000) {
			// The first game of a run resets the counter to 0, so it reaches 10 on the eleventh
			// start in a row that comes within the limit. Equality means each milestone is tried
			// once per streak.
			consecutiveGames++; 
			if (consecutiveGames == 10) {
				if (!settings.getBoolean(Achievement.SHORT_DISTANCE.toString(), false)) {
					newAchievements.add(Achievement.SHORT_DISTANCE);
				}
			}
			
			if (consecutiveGames == 20) {
				if (!settings.getBoolean(Achievement.MEDIUM_DISTANCE.toString(), false)) {
					newAchievements.add(Achievement.MEDIUM_DISTANCE);
				}
			}
			
			if (consecutiveGames == 40) {
				if (!settings.getBoolean(Achievement.MARATHON.toString(), false)) {
					newAchievements.add(Achievement.MARATHON);
				}
			}
		} else {
			consecutiveGames = 0;
		}
		
		int lingualCount = 0; 
		int degreeCount = 0;
		int expertCount = 0;
		
		for (String lang: languageMap.keySet()) {
			// Levels are saved as enum names with the language code appended; an empty saved value
			// falls back to NEWBIE.
			String lvlStr = settings.getString(Statistics.LEVEL + lang, "NEWBIE");
			if (lvlStr == null || lvlStr.equals("")) { 
				lvlStr = "NEWBIE"; 
			}
			// valueOf throws IllegalArgumentException for a name that Level does not declare.
			Level lvl = Level.valueOf(lvlStr);
			
			// These checks compare ordinals, so they depend on the order in which Level declares
			// its constants.
			if (lvl.ordinal() >= Level.FRESHMAN.ordinal()) {
				lingualCount++; 
			}
			
			if (lvl.ordinal() >= Level.BACHELOR.ordinal()) {
				degreeCount++; 
			}
			
			if (lvl.ordinal() >= Level.DOCTOR_OF_PHILOSOPHY.ordinal()) { 
				expertCount++; 
			}
		}
		
		// languageMap has two entries, so a count of 2 means both languages reached the level.
		if (lingualCount >= 2) {
			if (!settings.getBoolean(Achievement.BILINGUAL.toString(),false)) { 
				newAchievements.add(Achievement.BILINGUAL);
			}
		}
		
		if (degreeCount >= 2) {
			if (!settings.getBoolean(Achievement.DOUBLE_DEGREE.toString(),false)) {
				newAchievements.add(Achievement.DOUBLE_DEGREE);
			}
		}
		
		if (expertCount >= 2) {
			if (!settings.getBoolean(Achievement.LINGUISTIC_EXPERT.toString(),false)) {
				newAchievements.add(Achievement.LINGUISTIC_EXPERT);
			}
		}
		
		List<Achievement> newLangBasedAchievements = new ArrayList<Achievement>();
		
		// Position 1 of 4 gives (1+4-1)/4 = 1.0; position 3 of 4 gives 0.5, which is not above
		// 0.5.
		double percentile = (1.0+totalPlayers - position) / totalPlayers;
		boolean hasTopPercentile = percentile > 0.5 & totalPlayers >= 2; 
		
		if (hasTopPercentile) {
			if (!settings.getBoolean(Achievement.BETTER_HALF.toString() + language, false)) {
				newLangBasedAchievements.add(Achievement.BETTER_HALF);
			}
		}
		
		// With exactly 10 players only position 1 passes: position 2 gives 0.9, which is not above
		// 0.9.
		if (totalPlayers >= 10 && percentile > 0.9) {
			if (!settings.getBoolean(Achievement.AMONG_THE_BEST.toString() + language, false)) {
				newLangBasedAchievements.add(Achievement.AMONG_THE_BEST);
			}
		}
		
		if (totalPlayers >= 100 && percentile > 0.99) {
			if (!settings.getBoolean(Achievement.ELITE.toString() + language, false)) { 
				newLangBasedAchievements.add(Achievement.ELITE);
			}
		}
		
		if (totalPlayers >= 2 && position == 1) {
			if (!settings.getBoolean(Achievement.CHAMPION.toString() + language, false)) {
				newLangBasedAchievements.add(Achievement.CHAMPION);
			}
		}

		
		// This is set after the streak check, so the next call measures its gap from this game's
		// start.
		lastStartTime = startTime; 

		for (Achievement item: newLangBasedAchievements) {
			// Keys such as BETTER_HALF followed by "en" let each of these achievements be earned
			// once per language.
			editor.putBoolean(item.toString()+language, true); 
		}
		
		for (Achievement item: newAchievements) {
			editor.putBoolean(item.toString(),true);
		}
		
		// commit writes the flags synchronously before the list is returned.
		editor.commit();

		newAchievements.addAll(newLangBasedAchievements);
		
		return newAchievements;
	}

			
	private int sequence; 
	
	/**
	 * Counts up from 0 in memory: the first call returns 0, then 1, and so on.
	 */
	public int nextSequenceNumber() {
		return sequence++; 
	}
}
