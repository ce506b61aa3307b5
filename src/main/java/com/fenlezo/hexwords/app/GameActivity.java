/*
 * Runs one timed round of a hex-tile word game. It reads the board letters, tile points and round
 * totals from the launching intent, lays out 19 tiles once the window has focus, and turns finger
 * drags across neighbouring tiles into words checked against a sorted dictionary. A background
 * thread runs the solver and builds the result intent while the player plays. A once-per-second
 * Timer posts countDown to the UI thread through a Handler; when the 140-second round expires, the
 * result screen receives the found words, score and tile usage. Selection, score and tile state
 * are fields shared by the touch listener, submitWord and resetTiles.
 */
package com.fenlezo.hexwords.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.purplebrain.giftiz.sdk.GiftizSDK;
import com.fenlezo.hexwords.common.Achievement;
import com.fenlezo.hexwords.common.HexWordsSolver;
import com.fenlezo.hexwords.common.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class GameActivity extends Activity {
	
	private static final int GIFTIZ_MISSION_TARGET = 200; // target score for giftiz mission

	/**
	 * Intent extra keys read in onCreate; prepareResultIntent reuses several of them to pass
	 * values on to ResultActivity.
	 */
	public final static String USER_NAME = "rz.scrambler.USER_NAME";
	public final static String GAME_ID = "rz.scrambler.GAME_ID";
	public final static String TILES = "rz.scrambler.TILES";
	public final static String LANGUAGE = "rz.scrambler.LANGUAGE";
	public final static String POINTS = "rz.scrambler.POINTS";
	public final static String TOTAL_WORD_COUNT = "rz.scrambler.TOTAL_WORD_COUNT";
	public final static String TOTAL_SCORE = "rz.scrambler.TOTAL_SCORE";
	public final static String START_TIME = "rz.scrambler.START_TIME";
	public final static String OFFLINE_MODE = "rz.scrambler.OFFLINE_MODE";
	/**
	 * Round length in milliseconds: 140000 ms is 2 minutes 20 seconds, matching the "2:20" label
	 * set in onCreate.
	 */
	private static final long GAME_DURATION = 140000;
	
	/**
	 * True until the first submitWord call, which uses it to record idleTime exactly once.
	 */
	boolean firstTime = true;
	/**
	 * Keeps GiftizSDK.missionComplete from being called more than once per activity instance.
	 */
	boolean missionCompleted = false;
	private boolean clearAfterSubmit;
	/**
	 * Must be sorted in natural String order, because submitWord looks words up with
	 * Collections.binarySearch.
	 */
	List<String> dictionary;
	/**
	 * Tile indices in drag order; during a drag the last element equals prevTileIndex.
	 */
	List<Integer> selectedIndices = new ArrayList<Integer>();
	/**
	 * The board always has 19 tiles; pointsArray and the tilesUsed array sent to the result screen
	 * use the same size.
	 */
	Tile[] tiles = new Tile[19];
	/**
	 * TreeSet membership uses Word.compareTo, so duplicate detection depends on that ordering
	 * rather than on equals.
	 */
	TreeSet<Word> foundWords = new TreeSet<Word>();

	String user;
	String gameId;
	String language;
	int totalWordCount;
	int totalScore;
	long startTime;
	long endTime;
	int score;
	int wordCount;
	Word topWord;
	/**
	 * Milliseconds from startTime to the first submission; stays 0 if the player never submits.
	 */
	long idleTime;

	Handler handler = new Handler();
	Timer countDownTimer;
	HexWordsSolver solver;
	/**
	 * -1 means no tile has been picked yet in the current drag.
	 */
	int prevTileIndex = -1;
	/**
	 * Becomes true once every tile has been used, so the 100-point bonus is granted only once.
	 */
	boolean useAll = false;
	Drawable tileInit;
	Drawable tileUsed;
	Drawable tileHighlight;
	Drawable tileInvalid;
	Drawable tileValid;
	Drawable tileDuplicate;
	/**
	 * Guards onWindowFocusChanged so the board is built only on the first focus gain.
	 */
	boolean tilesDrawn = false;
	private SharedPreferences settings;
	/**
	 * Built on the solver thread by prepareResultIntent, or lazily in startResultActivity if it is
	 * still null.
	 */
	Intent resultIntent;

	/**
	 * Posted to the UI thread by ScheduledTask, because countDown updates views.
	 */
	final Runnable countDownCallback = new Runnable() {
		public void run() {
			countDown();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("hexwords", "onCreate: start");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Small and normal screens are locked to portrait; large and extra-large screens are
		// locked to landscape.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_game);

		Log.d("hexwords", "onCreate: Window layout completed");
		
		Intent intent = getIntent();

		user = intent.getStringExtra(GameActivity.USER_NAME);
		gameId = intent.getStringExtra(GameActivity.GAME_ID);
		// Without a START_TIME extra the round starts now. endTime is fixed 140 s after startTime,
		// so a launch with an earlier START_TIME leaves less time on the clock.
		startTime = intent.getLongExtra(GameActivity.START_TIME, System.currentTimeMillis());
		endTime = startTime + GAME_DURATION;
		
		language = intent.getStringExtra(GameActivity.LANGUAGE);
		totalWordCount = intent.getIntExtra(GameActivity.TOTAL_WORD_COUNT, 0);
		totalScore = intent.getIntExtra(GameActivity.TOTAL_SCORE, 0);
		
		String tilesCSV = intent.getStringExtra(GameActivity.TILES);
		String pointsCSV = intent.getStringExtra(GameActivity.POINTS);
		String[] tilesArray = tilesCSV.split(",");
		// Holds up to 19 values; a POINTS list with more entries would throw
		// ArrayIndexOutOfBoundsException in the loop below.
		int[] pointsArray = new int[19];
		int i = 0;
		for (String p : pointsCSV.split(",")) {

			pointsArray[i++] = Integer.parseInt(p);
		}

		dictionary = ((HexWordsApplication) getApplication())
				.getDictionary(language);

		tileInit = getResources().getDrawable(R.drawable.tile_init);
		tileUsed = getResources().getDrawable(R.drawable.tile_used);
		tileHighlight = getResources().getDrawable(R.drawable.tile_highlight);
		tileInvalid = getResources().getDrawable(R.drawable.tile_invalid);
		tileValid = getResources().getDrawable(R.drawable.tile_valid);
		tileDuplicate = getResources().getDrawable(R.drawable.tile_duplicate);
		

		String preferenceName = getResources().getString(R.string.app_name);
		settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
		
		Log.d("hexwords", "onCreate: instance variables initialized");
		
		((TextView)findViewById(R.id.textScore1)).setText("Score: 0 / " + totalScore);
		((TextView)findViewById(R.id.textWordCount1)).setText("Words: 0 / " + totalWordCount);
		((TextView)findViewById(R.id.textTimer)).setText("2:20");
		((ImageView)findViewById(R.id.imgLanguage)).setImageDrawable(((HexWordsApplication)getApplication()).languageIconMap.get(language));
		// The timer can start before the board exists because countDown touches only the timer
		// label.
		startCountdownTimer();
		
		// Create the adView.
		AdView adView = (AdView) findViewById(R.id.adView);

	    // Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
		
		// The solver runs off the UI thread. When it finishes, the same thread calls
		// prepareResultIntent, which reads solver.getSortedWords().
		if ( solver == null ) {
			solver = new HexWordsSolver(tilesArray, pointsArray, dictionary);
			((HexWordsApplication) getApplication()).solver = solver;
			Thread solverThread = new Thread() {
				public void run() {
					solver.solve();
					prepareResultIntent();
				};
			};
			solverThread.start();
		}
		
		Log.d("hexwords", "onCreate: count down started. I'm done.");
	}

	/**
	 * The tile area has zero width and height until layout is done, so the board is built when the
	 * window first gains focus. The intent extras are parsed again here because onCreate keeps
	 * only the solver's copies.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		Log.d("hexwords", "onWindowFocusChanged");

		if (!tilesDrawn) {
			tilesDrawn = true;
			Intent intent = getIntent();
			String tilesCSV = intent.getStringExtra(GameActivity.TILES);
			String pointsCSV = intent.getStringExtra(GameActivity.POINTS);
			String[] tilesArray = tilesCSV.split(",");
			int[] pointsArray = new int[19];
			int i = 0;
			for (String p : pointsCSV.split(",")) {

				pointsArray[i++] = Integer.parseInt(p);
			}
			initGameboard(tilesArray, pointsArray);
			Log.d("hexwords", "onWindowFocusChanged: Solver thread started");
		}
	}

	/**
	 * Restarts the timer cancelled in onStop. countDown compares against the wall clock, so time
	 * spent away still counts against the round.
	 */
	protected void onRestart() {
		super.onRestart();
		startCountdownTimer();
	}

	protected void onStop() {
		super.onStop();

		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * Aligns ticks to whole seconds. For example, now = 12345 gives prevSecond = 12000 and
	 * nextSecond = 13000, so the first tick comes after 655 ms and then every 1000 ms.
	 */
	private void startCountdownTimer() {
		long now = System.currentTimeMillis();
		long prevSecond = 1000 * (now / 1000);
		long nextSecond = prevSecond + 1000;
		countDownTimer = new Timer();
		// TimerTask runs on the Timer's own thread, so ScheduledTask forwards the callback through
		// the Handler.
		ScheduledTask task = new ScheduledTask(handler, countDownCallback);
		countDownTimer.scheduleAtFixedRate(task, nextSecond - now, 1000);
	}

	private void initGameboard(String[] tilesArray, int[] pointsArray) {

		Log.d("hexwords", "initGameboard starts");

		RelativeLayout tileArea = (RelativeLayout) findViewById(R.id.tilesArea);

		int areaWidth = tileArea.getWidth();
		int areaHeight = tileArea.getHeight();

		tileArea.setOnTouchListener(new TileAreaTouchListener());

		Log.d("hexwords", "areaWidth=" + areaWidth + ", areaHeight=" + areaHeight);

		// Each Tile derives its own size and position from the area dimensions. Margins from its
		// left and top edges place it inside the parent-aligned RelativeLayout.
		for (int i = 0; i < tiles.length; i++) {
			Tile tile = new Tile(i, tilesArray[i], pointsArray[i], areaWidth,
					areaHeight);
			tiles[i] = tile;
			// Inflated without a parent; the layout params are supplied later by addView.
			View v = this.getLayoutInflater().inflate(R.layout.tile, null);

			ImageView tileImage = (ImageView) v.findViewById(R.id.tileImage);

			FrameLayout.LayoutParams imgLayout = new FrameLayout.LayoutParams(
					tile.width, tile.height);

			tileImage.setLayoutParams(imgLayout);

			tile.tileImage = tileImage;

			TextView tileText = (TextView) v.findViewById(R.id.tileText);
			tileText.setText(tile.letter);

			TextView tilePoint = (TextView) v.findViewById(R.id.tilePoint);
			tilePoint.setText("" + tile.point);

			RelativeLayout.LayoutParams tileLayout = new RelativeLayout.LayoutParams(
					tile.width, tile.height);

			Log.v("hexwords", "tileCenterX=" + tile.centerX + ", tileCenterY="
					+ tile.centerY);

			tileLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			tileLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tileLayout.setMargins(tile.getLeft(), tile.getTop(), 0, 0);
			tileArea.addView(v, tileLayout);
		}

		Log.d("hexwords", "initGameboard ends");
	}

	/**
	 * Returns true without inflating a menu, so no menu items appear.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean resultValue = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			resultValue = true;
			break;
		default:
			resultValue = super.onOptionsItemSelected(item);
			break;
		}

		return resultValue;
	}

	/**
	 * Called on ACTION_UP while selectedIndices still holds the drag. It classifies the word as a
	 * duplicate, valid or invalid, colours the selected tiles to match, and schedules resetTiles
	 * 300 ms later.
	 */
	public void submitWord() {

		if (firstTime) {
			firstTime = false;
			idleTime = System.currentTimeMillis()
					- startTime;
		}

		TextView wordText = (TextView) findViewById(R.id.textWord);

		String[] selectedLetters = new String[selectedIndices.size()];
		int i = 0;

		for (int index : selectedIndices) {
			selectedLetters[i++] = tiles[index].letter;
		}

		// Points come from the solver using the tile letters. The word text comes from textWord,
		// which the touch listener filled with the same letters.
		int score = solver.calculateScore(selectedLetters);

		Word word = new Word(wordText.getText().toString(), score);

		final int wordFrame;
		// Duplicates are checked before the dictionary, so a repeated valid word scores nothing.
		if (foundWords.contains(word)) {
			Log.d("hexwords", "submitWord: " + word.getText() + " - Duplicate");
			wordFrame = R.drawable.word_frame_duplicate;
			setTiles(tileDuplicate);

		} else if (Collections.binarySearch(dictionary,
				word.getText()) >= 0) {
			Log.d("hexwords", "submitWord: " + word.getText() + " - Valid");
			wordFrame = R.drawable.word_frame_ok;
			// Keeps the highest word by Word.compareTo seen so far.
			if (topWord == null
					|| word.compareTo(topWord) > 0) {
				topWord = word;
			}
			foundWords.add(word);
			addToFoundWordScroller(word);
			this.score += score;
			wordCount++;
			
			if ( ! missionCompleted && this.score >= GIFTIZ_MISSION_TARGET ) {
				GiftizSDK.missionComplete(this);
				missionCompleted = true;
			}
			
			// Exactly 7 letters earns BINGO and 8 or more earns SUPER_BINGO, so at most one of the
			// two fires. Each is stored under its name plus the language, and written only the
			// first time.
			if (selectedLetters.length == 7) {
				Toast.makeText(getApplicationContext(),
						Achievement.BINGO.getTitle(), Toast.LENGTH_SHORT)
						.show();
				if (!settings.getBoolean(
						Achievement.BINGO.toString() + language, false)) {
					settings.edit()
							.putBoolean(
									Achievement.BINGO.toString() + language,
									true).commit();
				}
			}

			if (selectedLetters.length >= 8) {
				Toast.makeText(getApplicationContext(),
						Achievement.SUPER_BINGO.getTitle(),
						Toast.LENGTH_SHORT).show();
				if (!settings.getBoolean(
						Achievement.SUPER_BINGO.toString() + language, false)) {
					settings.edit()
							.putBoolean(
									Achievement.SUPER_BINGO.toString()
											+ language, true).commit();
				}
			}

			for (int index : selectedIndices) {

				tiles[index].used = true;
			}

			// Scans only until a word first covers every tile. For example, if 18 tiles are
			// already used and this word covers the last one, the loop finds no unused tile and
			// adds 100 points without changing wordCount.
			if (!useAll) {
				useAll = true;
				for (int j = 0; j < tiles.length; j++)
					if (!tiles[j].used) {
						useAll = false;
						break;
					}

				if (useAll) {
					this.score += 100;

					Toast.makeText(getApplicationContext(),
							"Bonus 100 points for using all tiles!",
							Toast.LENGTH_SHORT).show();
					if (!settings.getBoolean(
							Achievement.ALL_TILES.toString() + language, false)) {
						settings.edit()
								.putBoolean(
										Achievement.ALL_TILES.toString()
												+ language, true).commit();
					}
				}
			}

			((TextView) findViewById(R.id.textScore1))
					.setText("Score: " + this.score + " / "
							+ totalScore);
			((TextView) findViewById(R.id.textWordCount1))
					.setText("Words: " + wordCount
							+ " / " + totalWordCount);
			setTiles(tileValid);

		} else {
			Log.d("hexwords", "submitWord: " + word.getText() + " - Invalid");
			wordFrame = R.drawable.word_frame_reject;
			setTiles(tileInvalid);
		}

		// Runs on the UI thread via the Handler 300 ms after submission, leaving the valid,
		// invalid or duplicate colouring visible briefly. Each submission creates its own Timer.
		Runnable r = new Runnable() {
			public void run() {
				GameActivity.this.resetTiles(clearAfterSubmit);
			}
		};

		wordText.setBackgroundResource(wordFrame);
		Timer highlightTimer = new Timer();
		highlightTimer.schedule(new ScheduledTask(handler, r), 300);
	}

	/**
	 * Inserts at index 0 so the newest word appears first; nothing is added if the layout has no
	 * such container.
	 */
	private void addToFoundWordScroller(Word word) {

		LinearLayout foundWordsContainer = (LinearLayout) findViewById(R.id.foundWordsContainer);

		if (foundWordsContainer != null) {

			TextView txt = new TextView(getBaseContext());
			txt.setTextAppearance(getBaseContext(),
					android.R.attr.textAppearance);
			txt.setText(word.getText() + " (" + word.getScore() + ")");
			txt.setTextColor(getResources().getColor(R.color.blue));
			foundWordsContainer.addView(txt, 0);
		}
	}

	/**
	 * Reads selectedIndices, so it must run before the touch listener clears the selection on
	 * ACTION_UP.
	 */
	private void setTiles(Drawable drawable) {
		for (int index : selectedIndices) {
			tiles[index].tileImage.setImageDrawable(drawable);
		}
	}

	/**
	 * Restores the plain word frame, empties the word text and redraws every tile from its used
	 * flag. This also removes the highlight from any tiles selected during the 300 ms delay.
	 */
	private void resetTiles(boolean clearWord) {

		((TextView) findViewById(R.id.textWord))
				.setBackgroundResource(R.drawable.word_frame);
		((TextView) findViewById(R.id.textWord)).setText("");

		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i].used) {
				tiles[i].tileImage.setImageDrawable(tileUsed);
			} else {
				tiles[i].tileImage.setImageDrawable(tileInit);
			}

		}
	}

	/**
	 * Bridges the Timer thread to the Handler's thread by posting the callback instead of running
	 * it.
	 */
	class ScheduledTask extends TimerTask {
		private Handler handler;
		private Runnable callback;

		ScheduledTask(Handler handler, Runnable callback) {
			this.handler = handler;
			this.callback = callback;
		}

		public void run() {
			handler.post(callback);
		}
	}

	/**
	 * Runs once per second on the UI thread. It either shows the remaining time or ends the round.
	 */
	private void countDown() {

		TextView timerText = (TextView) findViewById(R.id.textTimer);

		long now = System.currentTimeMillis();

		// Once past endTime the timer stops and the activity finishes. Results open only if the
		// end was under 5 s ago, so a restart long after the round ended just closes the screen.
		if (now > this.endTime) {

			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}

			timerText.setText("0:00");

			// show results only if the game ended within the last 5 seconds

			if (now - endTime < 5000) {
				Log.d("hexwords", "Game over");
				startResultActivity();
			}

			finish();

		} else {

			// The added 1 counts a partial second as a whole one. For example, 500 ms left gives
			// diff = 1, shown as "0:01".
			long diff = 1 + (endTime - now) / 1000;

			long minutes = diff / 60;
			// For example, diff = 75 gives minutes = 1 and seconds = 15, shown as "1:15".
			long seconds = diff - minutes * 60;
			timerText.setText(minutes + ":" + String.format("%02d", seconds));
		}

	}

	/**
	 * Turns a drag into a path of adjacent tiles: down or move picks or retracts tiles, and up
	 * submits the word.
	 */
	class TileAreaTouchListener implements View.OnTouchListener {

		public TileAreaTouchListener() {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int currTileIndex;

			Log.v("hexwords", "onTouch: coord: " + event.getX() + ","
					+ event.getY());

			// A new gesture resets prevTileIndex, so the block below accepts a first tile anywhere
			// on the board.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.v("hexwords", "onTouch: down ");
				prevTileIndex = -1;
			}

			// submitWord runs before the selected flags and indices are cleared, because it needs
			// the current selection.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.v("hexwords", "onTouch: up");
				submitWord();
				for (int index : selectedIndices) {
					tiles[index].selected = false;
				}
				selectedIndices.clear();
			}

			// ACTION_DOWN also enters this block, so the first touch can already select a tile.
			if (event.getAction() == MotionEvent.ACTION_MOVE
					|| event.getAction() == MotionEvent.ACTION_DOWN) {

				Log.v("hexwords", "onTouch: move , previousTile: "
						+ prevTileIndex);

				if (prevTileIndex == -1) {
					// this is the first selected tile

					currTileIndex = -1;
					// The first tile may be any tile under the finger; a touch between tiles
					// selects nothing.
					for (Tile tile : tiles) {
						if (tile.isInside((int) event.getX(),
								(int) event.getY())) {
							currTileIndex = tile.index;
							break;
						}
					}

					if (currTileIndex != -1) {
						Log.v("hexwords", "onTouch: move , firstTile selected: "
								+ currTileIndex);
						tiles[currTileIndex].tileImage
								.setImageDrawable(tileHighlight);
						tiles[currTileIndex].selected = true;
						selectedIndices.add(currTileIndex);

						prevTileIndex = currTileIndex;
					}
				}

				else {
					// this is not the first selected tile
					currTileIndex = -1;
					// Later tiles are searched only among the neighbours of the previous tile, so
					// a drag cannot jump over tiles. Touches elsewhere are ignored.
					for (int ti : HexWordsSolver.NEIGHBOUR_TILES[prevTileIndex]) {
						Tile tile = tiles[ti];
						if (tile.isInside((int) event.getX(),
								(int) event.getY())) {
							currTileIndex = tile.index;
							break;
						}
					}
					if (currTileIndex != -1) {

						Log.v("hexwords", "onTouch: move , tile selected: "
								+ currTileIndex);

						// A neighbour not yet in the path is appended and becomes the new end of
						// the path.
						if (!tiles[currTileIndex].selected) {
							// this is a new tile

							tiles[currTileIndex].tileImage
									.setImageDrawable(tileHighlight);
							tiles[currTileIndex].selected = true;
							selectedIndices.add(currTileIndex);
							prevTileIndex = currTileIndex;
						}

						else if ((selectedIndices.size() > 1)
								&& (selectedIndices
										.get(selectedIndices.size() - 2) == currTileIndex)) {
							// pulling back

							if (tiles[prevTileIndex].used) {
								tiles[prevTileIndex].tileImage
										.setImageDrawable(tileUsed);
							} else {
								tiles[prevTileIndex].tileImage
										.setImageDrawable(tileInit);
							}
							tiles[prevTileIndex].selected = false;
							selectedIndices.remove(selectedIndices.size() - 1);
							prevTileIndex = currTileIndex;
						}
					}
				}

				// The displayed word is rebuilt from the whole path after every down or move, so
				// retracting a tile also shortens the text.
				StringBuilder word = new StringBuilder();
				for (int index : selectedIndices) {
					word.append(tiles[index].letter);
				}
				((TextView) findViewById(R.id.textWord)).setText(word
						.toString());
			}

			// Consuming every event keeps the move and up events of the gesture coming to this
			// listener.
			return true;
		}

	}

	/**
	 * Usually runs on the solver thread right after solve() returns. It fills in the fixed round
	 * data and the solver's full word list.
	 */
	private void prepareResultIntent() {
		// pass current game result values 

		resultIntent = new Intent(this, ResultActivity.class);
		resultIntent.putExtra(GameActivity.USER_NAME, user);
		resultIntent.putExtra(GameActivity.GAME_ID, gameId);
		resultIntent.putExtra(GameActivity.LANGUAGE, language);
		resultIntent.putExtra(GameActivity.TOTAL_WORD_COUNT, totalWordCount);
		resultIntent.putExtra(GameActivity.TOTAL_SCORE, totalScore);
		resultIntent.putExtra(GameActivity.OFFLINE_MODE, getIntent().getBooleanExtra(
				GameActivity.OFFLINE_MODE, false));
		
		Bundle bundle = new Bundle();
		
		bundle.putSerializable("rz.scrambler.ALL_WORDS", solver.getSortedWords());

		System.out.println("size all words = " + solver.getSortedWords().size());
		
		resultIntent.putExtras(bundle);


	}

	/**
	 * Called only from countDown. It adds the player's per-round results to the intent, opens
	 * ResultActivity and closes this screen.
	 */
	private void startResultActivity() {

		Log.d("hexwords", "startResultActivity begins");
		
		// The intent is built here if the solver thread has not yet built it.
		if ( resultIntent == null ) {
			prepareResultIntent();
		}
		
		resultIntent.putExtra("rz.scrambler.WORD_COUNT", wordCount);
		resultIntent.putExtra("rz.scrambler.SCORE", score);
		
		if (topWord != null) {
			resultIntent.putExtra("rz.scrambler.TOP_WORD", topWord.getText());
			resultIntent.putExtra("rz.scrambler.TOP_WORD_SCORE",
					topWord.getScore());
		}

		resultIntent.putExtra("rz.scrambler.IDLE_TIME", idleTime);

		// Copies each tile's used flag so the result screen can show which tiles were covered.
		boolean[] tilesUsed = new boolean[19];

		for (int i = 0; i < tiles.length; i++) {
			tilesUsed[i] = tiles[i].used;
		}

		resultIntent.putExtra("rz.scrambler.TILES_USED", tilesUsed);

		Bundle bundle = new Bundle();

		// The TreeSet of found words is passed as a Serializable alongside the solver's word list.
		bundle.putSerializable("rz.scrambler.FOUND_WORDS", foundWords);

		resultIntent.putExtras(bundle);

		startActivity(resultIntent);
		finish();
		Log.d("hexwords", "startResultActivity ends");
	}

	/**
	 * Asks for confirmation before leaving. The dialog is not cancelable, so only Yes or No
	 * dismisses it, and Yes finishes without showing results.
	 */
	@Override
	public void onBackPressed() {

		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle("Abandon Game");
		dlgAlert.setMessage("Do you really want to abandon this game?");
		dlgAlert.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						finish();
					}
				});
		dlgAlert.setNegativeButton("No", null);

		dlgAlert.setCancelable(false);
		dlgAlert.create().show();

	}

}
