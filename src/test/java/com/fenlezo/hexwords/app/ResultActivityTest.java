/*
 * Robolectric tests that launch ResultActivity with the intent a finished game would send. The
 * first two tests check what the screen shows and the per-language statistics written to the
 * shared preferences from settings(). The third test drives app.calculateNewAchievements directly,
 * seeding the preferences first. Within a test, later games build on the counts, maxima and
 * achievements stored by earlier ones, so the order of calls inside each test matters.
 */
package com.fenlezo.hexwords.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.hexwords.common.Achievement;
import com.fenlezo.hexwords.common.Level;
import com.fenlezo.hexwords.common.ResultEntry;
import com.fenlezo.hexwords.common.Statistics;
import com.fenlezo.hexwords.common.Word;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest extends AppTestSupport {

	/**
	 * Five scored words form the full word pool of every result intent; the tests pick their found
	 * words and top word from these.
	 */
	static final Word CAT = new Word("CAT", 7), TEA = new Word("TEA", 5), EAT = new Word("EAT", 4),
			AT = new Word("AT", 3), TA = new Word("TA", 2);

	/** The intent that GameActivity builds when a game ends. */
	static Intent resultIntent(String gameId, boolean offline, int score, Word top, Word... found) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
		intent.putExtra(GameActivity.USER_NAME, "alice");
		intent.putExtra(GameActivity.GAME_ID, gameId);
		intent.putExtra(GameActivity.LANGUAGE, "en");
		// The totals 5 and 121 are fixed, whatever was found, and appear as the denominators in
		// "Words: 2 / 5" and "Score: 10 / 121".
		intent.putExtra(GameActivity.TOTAL_WORD_COUNT, 5);
		intent.putExtra(GameActivity.TOTAL_SCORE, 121);
		intent.putExtra(GameActivity.OFFLINE_MODE, offline);
		intent.putExtra("rz.scrambler.ALL_WORDS", new TreeSet<Word>(Arrays.asList(CAT, TEA, EAT, AT, TA)));
		// The word count comes from the varargs, so found = CAT, AT gives 2.
		intent.putExtra("rz.scrambler.WORD_COUNT", found.length);
		intent.putExtra("rz.scrambler.SCORE", score);
		intent.putExtra("rz.scrambler.TOP_WORD", top.getText());
		intent.putExtra("rz.scrambler.TOP_WORD_SCORE", top.getScore());
		intent.putExtra("rz.scrambler.IDLE_TIME", 1500L);
		// Nineteen tiles with three marked as used give "Tiles used: 3 / 19".
		boolean[] used = new boolean[19];
		used[0] = used[1] = used[4] = true;
		intent.putExtra("rz.scrambler.TILES_USED", used);
		intent.putExtra("rz.scrambler.FOUND_WORDS", new TreeSet<Word>(Arrays.asList(found)));
		return intent;
	}

	@Test
	public void offlineResultUpdatesStatisticsAndEarnsFirstStep() {
		// Offline game with no game id: score 10, top word CAT (7), found CAT and AT.
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent(null, true, 10, CAT, CAT, AT))
				.setup().get();

		assertEquals("Score: 10 / 121", text(result, R.id.textResultScore));
		assertEquals("Words: 2 / 5", text(result, R.id.textResultWords));
		assertEquals("Tiles used: 3 / 19", text(result, R.id.textResultTiles));
		LinearLayout words = (LinearLayout) result.findViewById(R.id.allWordsContainer);
		// All five words of the pool are listed, not only the two that were found.
		assertEquals(5, words.getChildCount());
		TextView best = (TextView) words.getChildAt(0);
		assertEquals("CAT (7)", best.getText().toString());
		// The top word comes first and is shown in blue; the next word must have a different
		// colour.
		assertEquals(result.getResources().getColor(R.color.blue), best.getCurrentTextColor());
		assertFalse(((TextView) words.getChildAt(1)).getCurrentTextColor() == best.getCurrentTextColor());

		SharedPreferences s = settings();
		// After one game each average equals that game's value, and score per word is 10 / 2 = 5.
		assertEquals(1, s.getInt(Statistics.GAMES_PLAYED + "en", 0));
		assertEquals(10, s.getInt(Statistics.TOTAL_SCORE + "en", 0));
		assertEquals(2, s.getInt(Statistics.TOTAL_WORD_COUNT + "en", 0));
		assertEquals(10f, s.getFloat(Statistics.AVERAGE_SCORE + "en", 0), 0.001);
		assertEquals(2f, s.getFloat(Statistics.AVERAGE_WORD_COUNT + "en", 0), 0.001);
		assertEquals(5f, s.getFloat(Statistics.AVERAGE_SCORE_PER_WORD + "en", 0), 0.001);
		assertEquals(10, s.getInt(Statistics.MAX_SCORE + "en", 0));
		assertEquals(2, s.getInt(Statistics.MAX_WORD_COUNT + "en", 0));
		assertEquals("CAT", s.getString(Statistics.TOP_WORD + "en", ""));
		assertEquals(7, s.getInt(Statistics.TOP_WORD_SCORE + "en", 0));
		// Only keys with the game's language suffix "en" change; "id" stays untouched.
		assertEquals(0, s.getInt(Statistics.GAMES_PLAYED + "id", 0));
		assertTrue(app.playGame);
		assertTrue(s.getBoolean(Achievement.FIRST_STEP.toString(), false));
		assertTrue(find(result.findViewById(R.id.achievementsContainer), "New achievement: First Step") != null);
	}

	@Test
	public void secondGameKeepsMaximaAndBetterTopWordAndAveragesBoth() {
		Robolectric.buildActivity(ResultActivity.class, resultIntent(null, true, 10, CAT, CAT, AT)).setup();
		// Second game: score 11, three words, top word TEA (5).
		Robolectric.buildActivity(ResultActivity.class, resultIntent(null, true, 11, TEA, TEA, EAT, TA)).setup();

		SharedPreferences s = settings();
		assertEquals(2, s.getInt(Statistics.GAMES_PLAYED + "en", 0));
		// Maxima take the larger value (11 over 10, 3 over 2), but the top word stays CAT because
		// 7 beats TEA's 5.
		assertEquals(11, s.getInt(Statistics.MAX_SCORE + "en", 0));
		assertEquals(3, s.getInt(Statistics.MAX_WORD_COUNT + "en", 0));
		assertEquals("CAT", s.getString(Statistics.TOP_WORD + "en", ""));
		assertEquals(7, s.getInt(Statistics.TOP_WORD_SCORE + "en", 0));
		// Averages: (10 + 11) / 2 = 10.5 and (2 + 3) / 2 = 2.5. Score per word is total score over
		// total words, 21 / 5 = 4.2, not the mean of 5 and 11/3.
		assertEquals(10.5f, s.getFloat(Statistics.AVERAGE_SCORE + "en", 0), 0.001);
		assertEquals(2.5f, s.getFloat(Statistics.AVERAGE_WORD_COUNT + "en", 0), 0.001);
		assertEquals(21f / 5, s.getFloat(Statistics.AVERAGE_SCORE_PER_WORD + "en", 0), 0.001);
		// Two games are far below the play-count milestone that the next test shows at 10.
		assertFalse(s.getBoolean(Achievement.I_LIKE_THIS.toString(), false));
	}

	/**
	 * Builds a result that carries only language, score and word count; all other fields keep
	 * their defaults.
	 */
	static ResultEntry entry(String language, int score, int words) {
		ResultEntry entry = new ResultEntry();
		entry.setLanguage(language);
		entry.setScore(score);
		entry.setWordCount(words);
		return entry;
	}

	/**
	 * The level is fixed at NEWBIE; position and players give the game's rank among its players.
	 */
	List<Achievement> earn(ResultEntry result, long time, int position, int players, int totalWords) {
		return app.calculateNewAchievements(result, time, Level.NEWBIE, position, players, totalWords);
	}

	@Test
	public void achievementRules() {
		// Calls are spaced 1000000 ms apart, five times the 200000 ms gap that links consecutive
		// games, so none of these early calls form a run.
		long t = 10000000L;
		SharedPreferences.Editor editor = settings().edit();
		// play-count milestones: the sum over languages, at the exact count
		editor.putInt(Statistics.GAMES_PLAYED + "en", 9).putInt(Statistics.GAMES_PLAYED + "id", 1).commit();
		assertEquals(Arrays.asList(Achievement.I_LIKE_THIS), earn(entry("en", 0, 0), t, 1, 1, 10));
		// With "en" at 10 the sum is 11, past the milestone, so nothing is earned.
		editor.putInt(Statistics.GAMES_PLAYED + "en", 10).commit();
		assertEquals(Arrays.asList(), earn(entry("en", 0, 0), t + 1000000, 1, 1, 10));

		// word-count and score thresholds, once each; half of the words
		assertEquals(Arrays.asList(Achievement.FLEXIBLE_FINGER, Achievement.FAST_FINGER, Achievement.GOOD_GAME,
				Achievement.GREAT_GAME), earn(entry("en", 700, 60), t + 2000000, 1, 1, 200));
		// The call before, 60 of 200 words, gets only the lower thresholds, since 60 is under
		// half. Here 80 of 160 is exactly half, and the thresholds already held are not earned
		// again.
		assertEquals(Arrays.asList(Achievement.FLASH_FINGER, Achievement.AMAZING_GAME, Achievement.HALF_WAY_THERE),
				earn(entry("en", 1000, 80), t + 3000000, 1, 1, 160));
		// A repeat of the same result earns nothing new.
		assertEquals(Arrays.asList(), earn(entry("en", 1000, 80), t + 4000000, 1, 1, 160));

		// language-based ones need at least 2 players and are kept per language
		assertEquals(Arrays.asList(), earn(entry("en", 0, 0), t + 5000000, 1, 1, 10));
		// First of 2 players earns both.
		assertEquals(Arrays.asList(Achievement.BETTER_HALF, Achievement.CHAMPION), earn(entry("en", 0, 0), t + 6000000, 1, 2, 10));
		assertEquals(Arrays.asList(), earn(entry("en", 0, 0), t + 7000000, 1, 2, 10));
		// Held per language, so "id" earns them again, stored under the achievement name followed
		// by the language code.
		assertEquals(Arrays.asList(Achievement.BETTER_HALF, Achievement.CHAMPION), earn(entry("id", 0, 0), t + 8000000, 1, 2, 10));
		assertTrue(settings().getBoolean(Achievement.CHAMPION.toString() + "id", false));
		// First of 10 adds AMONG_THE_BEST only, because "id" already holds the other two.
		assertEquals(Arrays.asList(Achievement.AMONG_THE_BEST), earn(entry("id", 0, 0), t + 9000000, 1, 10, 10));

		// a long break starts the count again: 5 games, a break, then 7 games make no 10 in a row
		for (int game = 0; game < 12; game++) {
			// Games 0 to 4 are 199000 ms apart. Game 5 starts at +995000 + 1000000, 1199000 ms
			// after game 4 at +796000, which breaks the run. The remaining 7 games never reach the
			// count.
			long start = t + 10000000 + game * 199000L + (game < 5 ? 0 : 1000000);
			assertFalse(earn(entry("en", 0, 0), start, 5, 10, 10).contains(Achievement.SHORT_DISTANCE));
		}

		// consecutive games: each started within 200000 ms of the one before
		long t2 = t + 20000000;
		// t2 is far past the last game above, so this run starts fresh; ten games at 199000 ms
		// gaps are not yet enough.
		for (int game = 0; game < 10; game++) {
			assertFalse(earn(entry("en", 0, 0), t2 + game * 199000L, 5, 10, 10).contains(Achievement.SHORT_DISTANCE));
		}
		// The award comes with the eleventh call (index 10); the twelfth shows it is not given
		// again.
		assertTrue(earn(entry("en", 0, 0), t2 + 10 * 199000L, 5, 10, 10).contains(Achievement.SHORT_DISTANCE));
		assertFalse(earn(entry("en", 0, 0), t2 + 11 * 199000L, 5, 10, 10).contains(Achievement.SHORT_DISTANCE));
	}
}
