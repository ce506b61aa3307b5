/*
 * Shows the summary of a finished game from the intent extras and adds the game to the
 * per-language totals in shared preferences. Offline, it then goes straight to awarding
 * achievements; online, it submits the result and reads the scoreboard first. onCreate keeps a
 * fixed order: it fills the screen, builds the ResultEntry from the stored level and rating before
 * awardAchievements can move them, and saves the statistics. The online work runs on a worker
 * thread, which stores the reply in scoreboard and posts scoreboardResults, so processScoreboard
 * and then awardAchievements run on the main thread. Every statistics key is a Statistics name
 * followed by the language code.
 */
package com.fenlezo.hexwords.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.hexwords.common.Achievement;
import com.fenlezo.hexwords.common.DESCrypter;
import com.fenlezo.hexwords.common.Level;
import com.fenlezo.hexwords.common.Parameter;
import com.fenlezo.hexwords.common.Response;
import com.fenlezo.hexwords.common.ResultCode;
import com.fenlezo.hexwords.common.ResultEntry;
import com.fenlezo.hexwords.common.Statistics;
import com.fenlezo.hexwords.common.Word;

import java.util.List;
import java.util.TreeSet;

/**
 * Ends every game: shows the result, saves the statistics of the game's language, submits the
 * result and shows the scoreboard when online, then moves the rating and awards achievements.
 */
public class ResultActivity extends Activity {

	/**
	 * Intent extra keys that GameActivity fills for this screen; user, game id, language and the
	 * totals travel under GameActivity's own keys instead.
	 */
	public final static String ALL_WORDS = "rz.scrambler.ALL_WORDS";
	public final static String FOUND_WORDS = "rz.scrambler.FOUND_WORDS";
	public final static String WORD_COUNT = "rz.scrambler.WORD_COUNT";
	public final static String SCORE = "rz.scrambler.SCORE";
	public final static String TOP_WORD = "rz.scrambler.TOP_WORD";
	public final static String TOP_WORD_SCORE = "rz.scrambler.TOP_WORD_SCORE";
	public final static String IDLE_TIME = "rz.scrambler.IDLE_TIME";
	public final static String TILES_USED = "rz.scrambler.TILES_USED";

	HexWordsApplication application;
	SharedPreferences settings;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from the worker
	 * thread run there too.
	 */
	Handler handler = new Handler();
	/**
	 * Written by the worker thread and read only in processScoreboard, which the post makes run
	 * after the write.
	 */
	Response scoreboard;

	String user, gameId, language, topWord;
	int totalWordCount, totalScore, wordCount, score, topWordScore;
	long idleTime;
	TreeSet<Word> foundWords;
	/**
	 * Built once in onCreate and shared by the submission and the achievement calculation.
	 */
	ResultEntry result;

	final Runnable scoreboardResults = new Runnable() {
		public void run() {
			processScoreboard();
		}
	};

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Small and normal screens, and an undefined size (which masks to 0), get portrait; large
		// and extra large screens get landscape.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.activity_result);

		application = (HexWordsApplication) getApplication();
		settings = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

		Intent intent = getIntent();
		user = intent.getStringExtra(GameActivity.USER_NAME);
		gameId = intent.getStringExtra(GameActivity.GAME_ID);
		language = intent.getStringExtra(GameActivity.LANGUAGE);
		// Missing numeric extras read as 0, so a screen started without them shows zeros.
		totalWordCount = intent.getIntExtra(GameActivity.TOTAL_WORD_COUNT, 0);
		totalScore = intent.getIntExtra(GameActivity.TOTAL_SCORE, 0);
		wordCount = intent.getIntExtra(WORD_COUNT, 0);
		score = intent.getIntExtra(SCORE, 0);
		topWord = intent.getStringExtra(TOP_WORD);
		topWordScore = intent.getIntExtra(TOP_WORD_SCORE, 0);
		idleTime = intent.getLongExtra(IDLE_TIME, 0);
		boolean[] tilesUsed = intent.getBooleanArrayExtra(TILES_USED);
		// The sets arrive serialized; an absent extra gives null, which is replaced below by an
		// empty set.
		foundWords = (TreeSet<Word>) intent.getSerializableExtra(FOUND_WORDS);
		TreeSet<Word> allWords = (TreeSet<Word>) intent.getSerializableExtra(ALL_WORDS);
		// the solver may not have finished when the game ended
		if (allWords == null) {
			allWords = new TreeSet<Word>();
		}
		if (foundWords == null) {
			foundWords = new TreeSet<Word>();
		}

		// Relies on the null checks above, since showGame and createResultEntry both iterate the
		// two sets.
		showGame(allWords, tilesUsed);
		// Built before awardAchievements, so the entry carries the rank and rating held before
		// this game moves them.
		result = createResultEntry(allWords);
		saveStatistics();
		application.playGame = true;

		// Offline play counts as a field of one player, so awardAchievements leaves the rating
		// alone.
		if (intent.getBooleanExtra(GameActivity.OFFLINE_MODE, false)) {
			awardAchievements(1, 1);
		} else {
			((TextView) findViewById(R.id.textResultPosition)).setText("Submitting your result...");
			Thread t = new Thread() {
				public void run() {
					// Found words are joined with commas in the set's order, so CAT and AT become
					// one string, which is encrypted with a DESCrypter keyed by the game id.
					StringBuilder words = new StringBuilder();
					for (Word word : foundWords) {
						if (words.length() > 0) {
							words.append(",");
						}
						words.append(word.getText());
					}
					String cypher = new DESCrypter(gameId).encrypt(words.toString());
					application.agent.submitResult(gameId, language, idleTime, cypher, result);
					// Requested only after the submission returns, so the list can already hold
					// this game's entry.
					scoreboard = application.agent.getScoreboard(gameId, language, user, score);
					handler.post(scoreboardResults);
				}
			};
			t.start();
		}
	}

	private void showGame(TreeSet<Word> allWords, boolean[] tilesUsed) {
		((TextView) findViewById(R.id.textResultScore)).setText("Score: " + score + " / " + totalScore);
		((TextView) findViewById(R.id.textResultWords)).setText("Words: " + wordCount + " / " + totalWordCount);
		if (topWord != null) {
			((TextView) findViewById(R.id.textResultTopWord)).setText("Top word: " + topWord + " (" + topWordScore + ")");
		}
		// Counts the true flags; a null array shows 0 tiles, and flags at 0, 1 and 4 give "Tiles
		// used: 3 / 19".
		int used = 0;
		if (tilesUsed != null) {
			for (boolean tileUsed : tilesUsed) {
				if (tileUsed) {
					used++;
				}
			}
		}
		((TextView) findViewById(R.id.textResultTiles)).setText("Tiles used: " + used + " / 19");

		LinearLayout container = (LinearLayout) findViewById(R.id.allWordsContainer);
		// Lists every word of the board in reverse set order and colours the ones the player found
		// blue.
		for (Word word : allWords.descendingSet()) {
			TextView txt = new TextView(this);
			txt.setText(word.getText() + " (" + word.getScore() + ")");
			if (foundWords.contains(word)) {
				txt.setTextColor(getResources().getColor(R.color.blue));
			}
			container.addView(txt);
		}
	}

	private ResultEntry createResultEntry(TreeSet<Word> allWords) {
		ResultEntry entry = new ResultEntry();
		entry.setUserName(user);
		entry.setGameId(gameId);
		entry.setLanguage(language);
		entry.setScore(score);
		entry.setWordCount(wordCount);
		if (topWord != null) {
			entry.setTopWord(topWord);
			entry.setTopWordScore(topWordScore);
		}
		// Counts found words among the first ten of the reversed set. rank is compared before it
		// grows, so ranks 0 to 9 are checked and the eleventh word stops the loop; with 12 words
		// and finds at places 1 and 11, the count is 1.
		int guessed = 0;
		int rank = 0;
		for (Word word : allWords.descendingSet()) {
			if (rank++ == 10) {
				break;
			}
			if (foundWords.contains(word)) {
				guessed++;
			}
		}
		entry.setGuessedTop10Words(guessed);
		entry.setRank(storedLevel().name());
		entry.setRating(settings.getInt(Statistics.RATING + language, 0));
		return entry;
	}

	/**
	 * A missing or empty level means NEWBIE; any other stored text must be a Level constant name,
	 * as Level.valueOf requires.
	 */
	private Level storedLevel() {
		String levelStr = settings.getString(Statistics.LEVEL + language, "");
		return levelStr.equals("") ? Level.NEWBIE : Level.valueOf(levelStr);
	}

	private void saveStatistics() {
		// Each total is the stored value plus this game; games is at least 1, so the two averages
		// below never divide by zero.
		int games = settings.getInt(Statistics.GAMES_PLAYED + language, 0) + 1;
		int allScore = settings.getInt(Statistics.TOTAL_SCORE + language, 0) + score;
		int allWords = settings.getInt(Statistics.TOTAL_WORD_COUNT + language, 0) + wordCount;

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(Statistics.GAMES_PLAYED + language, games);
		editor.putInt(Statistics.TOTAL_SCORE + language, allScore);
		editor.putInt(Statistics.TOTAL_WORD_COUNT + language, allWords);
		// The averages come from running totals. After 2 earlier games worth 30 points and 5
		// words, a game of 10 points and 2 words stores 40 / 3 = 13.33, 7 / 3 = 2.33 and 40 / 7 =
		// 5.71 points per word.
		editor.putFloat(Statistics.AVERAGE_SCORE + language, (float) allScore / games);
		editor.putFloat(Statistics.AVERAGE_WORD_COUNT + language, (float) allWords / games);
		editor.putFloat(Statistics.AVERAGE_SCORE_PER_WORD + language, allWords == 0 ? 0 : (float) allScore / allWords);
		// The maxima and the top word change only on a strictly higher value, so a tie keeps the
		// stored one.
		if (score > settings.getInt(Statistics.MAX_SCORE + language, 0)) {
			editor.putInt(Statistics.MAX_SCORE + language, score);
		}
		if (wordCount > settings.getInt(Statistics.MAX_WORD_COUNT + language, 0)) {
			editor.putInt(Statistics.MAX_WORD_COUNT + language, wordCount);
		}
		if (topWord != null && topWordScore > settings.getInt(Statistics.TOP_WORD_SCORE + language, 0)) {
			editor.putString(Statistics.TOP_WORD + language, topWord);
			editor.putInt(Statistics.TOP_WORD_SCORE + language, topWordScore);
		}
		// commit writes synchronously, so the totals are stored before anything later reads them.
		editor.commit();
	}

	private void processScoreboard() {
		TextView positionText = (TextView) findViewById(R.id.textResultPosition);
		// A failed request gives null. Either that or a non-success code ends the online path, and
		// achievements are still awarded as for a one-player game, so the rating stays put.
		if (scoreboard == null || scoreboard.getResultCode() != ResultCode.SUCCESS.toCode()) {
			Log.d("hexwords", "processScoreboard: scoreboard not reached");
			positionText.setText("The scoreboard could not be reached");
			Toast.makeText(getBaseContext(), "The scoreboard could not be reached", Toast.LENGTH_LONG).show();
			awardAchievements(1, 1);
			return;
		}

		LinearLayout container = (LinearLayout) findViewById(R.id.scoreboardContainer);
		List<String> entries = scoreboard.getListParam(Parameter.RESULT.toCode());
		int position = 1;
		// Entries are numbered from 1 in the order the reply lists them, and underscores in a rank
		// become spaces, so SENIOR_HIGH shows as SENIOR HIGH.
		for (String line : entries) {
			ResultEntry entry = ResultEntry.fromString(line);
			TextView txt = new TextView(this);
			txt.setText(position++ + ". " + entry.getUserName() + " (" + entry.getRank().replace("_", " ") + ") "
					+ entry.getScore() + " points, " + entry.getWordCount() + " words");
			container.addView(txt);
		}
		// A missing position or player count defaults to 1, which again leaves the rating
		// unchanged.
		int userPosition = scoreboard.getIntParam(Parameter.USER_POSITION.toCode(), 1);
		int players = scoreboard.getIntParam(Parameter.PLAYER_COUNT.toCode(), 1);
		positionText.setText("Position " + userPosition + " of " + players);
		awardAchievements(userPosition, players);
	}

	/**
	 * With at least 2 players the rating moves a tenth of the way towards this game's standing;
	 * then the achievements of this game are calculated and shown.
	 */
	private void awardAchievements(int position, int players) {
		Level level = storedLevel();
		int rating = settings.getInt(Statistics.RATING + language, 0);
		if (players >= 2) {
			// The percentile is 1.0 for first place and 1/players for last: first of 2 gives 1.0,
			// second of 2 gives 0.5.
			double percentile = (1.0 + players - position) / players;
			// Moves a tenth of the gap towards 900 times the percentile, and the cast truncates
			// toward zero: 200 with target 900 becomes 270, and 500 with target 450 becomes 495.
			rating += (int) ((900 * percentile - rating) / 10);
			// The new level is worked out from the new rating and the current level, and is stored
			// together with the rating.
			level = Level.fromRating(rating, level);
			settings.edit().putInt(Statistics.RATING + language, rating)
					.putString(Statistics.LEVEL + language, level.name()).commit();
		}
		((TextView) findViewById(R.id.textResultLevel)).setText("Level: " + level.toPrettyString() + ", rating " + rating);

		// New achievements are computed with the current time and this game's standing; each one
		// is added to the list and also shown as a short toast.
		List<Achievement> achievements = application.calculateNewAchievements(result,
				System.currentTimeMillis(), level, position, players, totalWordCount);
		LinearLayout container = (LinearLayout) findViewById(R.id.achievementsContainer);
		for (Achievement achievement : achievements) {
			TextView txt = new TextView(this);
			txt.setText("New achievement: " + achievement.getTitle());
			container.addView(txt);
			Toast.makeText(getBaseContext(), achievement.getTitle(), Toast.LENGTH_SHORT).show();
		}
	}
}
