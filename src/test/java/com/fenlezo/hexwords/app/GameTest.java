/*
 * Robolectric tests that drive the home, game and help screens through their own code. The offline
 * test checks the started game against the bundled candidate and tile-score assets. The tracing
 * test builds a board by hand, plays it with synthetic touches from touch and trace, and then
 * inspects the intent handed to ResultActivity when the timer ends. Tests that need word checks
 * first wait for the dictionary to finish loading in the background.
 */
package com.fenlezo.hexwords.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlezo.hexwords.common.Word;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTestSupport {

	/**
	 * Reads a bundled asset into a list of its lines, in file order.
	 */
	List<String> assetLines(String name) throws Exception {
		List<String> lines = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new InputStreamReader(app.getAssets().open(name)));
		for (String line = br.readLine(); line != null; line = br.readLine()) {
			lines.add(line);
		}
		return lines;
	}

	/** A game screen as Android shows it: created, visible, focused (the board is laid then). */
	static GameActivity startGame(Intent intent) {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		controller.windowFocusChanged(true);
		return controller.get();
	}

	@Test
	public void offlinePlayOpensAShippedBoard() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Switches home to offline mode; the game is then prepared on another thread, so the test
		// uses awaitStarted rather than nextStarted.
		home.toggleMode(null);
		home.getGame(null);
		Intent intent = awaitStarted();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra(GameActivity.OFFLINE_MODE, false));

		String tiles = intent.getStringExtra(GameActivity.TILES);
		String board = null;
		// A board line starts with the 19 tile letters separated by tabs, and the trailing tab
		// keeps a longer line from matching by prefix. Fields 19 and 20 hold the totals the intent
		// must carry.
		for (String line : assetLines("en.candidates.offline.txt")) {
			if (line.startsWith(tiles.replace(",", "\t") + "\t")) {
				board = line;
			}
		}
		String[] fields = board.split("\t");
		assertEquals(Integer.parseInt(fields[19]), intent.getIntExtra(GameActivity.TOTAL_SCORE, 0));
		assertEquals(Integer.parseInt(fields[20]), intent.getIntExtra(GameActivity.TOTAL_WORD_COUNT, 0));
		List<String> scores = assetLines("en.tilescore.txt");
		String[] points = intent.getStringExtra(GameActivity.POINTS).split(",");
		// Each tile's letter and the points the intent gives it must appear together as one line
		// of the tile-score asset.
		for (int i = 0; i < 19; i++) {
			assertTrue(scores.contains(fields[i] + "\t" + points[i]));
		}

		// Words are checked against the dictionary, so the test waits until it has as many entries
		// as its asset has lines.
		waitForDictionary("en");
		GameActivity game = startGame(intent);
		assertEquals("Score: 0 / " + fields[19], text(game, R.id.textScore1));
		assertEquals("Words: 0 / " + fields[20], text(game, R.id.textWordCount1));
		assertEquals(19, ((RelativeLayout) game.findViewById(R.id.tilesArea)).getChildCount());
	}

	static void touch(GameActivity game, int action, int tile) {
		// Uses each tile's stored centre, in the tiles area's frame, because the event goes
		// straight to that view.
		View area = game.findViewById(R.id.tilesArea);
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				game.tiles[tile].centerX, game.tiles[tile].centerY, 0);
		area.dispatchTouchEvent(event);
	}

	static void trace(GameActivity game, int... tiles) {
		// A down on the first tile, a move over each next one and an up on the last make one
		// traced word.
		touch(game, MotionEvent.ACTION_DOWN, tiles[0]);
		for (int i = 1; i < tiles.length; i++) {
			touch(game, MotionEvent.ACTION_MOVE, tiles[i]);
		}
		touch(game, MotionEvent.ACTION_UP, tiles[tiles.length - 1]);
	}

	@Test
	public void tracingWordsScoresAndTheGameEndsWithItsResult() throws Exception {
		waitForDictionary("en");
		// tile 0 C, 1 A, 4 T, 9 X: C-A-T is a neighbour path, tile 9 is no neighbour of tile 1
		Intent intent = new Intent(app, GameActivity.class);
		intent.putExtra(GameActivity.USER_NAME, "alice");
		intent.putExtra(GameActivity.LANGUAGE, "en");
		intent.putExtra(GameActivity.TOTAL_WORD_COUNT, 9);
		intent.putExtra(GameActivity.TOTAL_SCORE, 99);
		intent.putExtra(GameActivity.OFFLINE_MODE, true);
		intent.putExtra(GameActivity.TILES, "C,A,Q,Q,T,Q,Q,Q,Q,X,Q,Q,Q,Q,Q,Q,Q,Q,Q");
		intent.putExtra(GameActivity.POINTS, "3,1,10,10,1,10,10,10,10,8,10,10,10,10,10,10,10,10,10");
		// the game ends 8 seconds from now
		intent.putExtra(GameActivity.START_TIME, System.currentTimeMillis() - 140000 + 8000);
		GameActivity game = startGame(intent);
		LinearLayout found = (LinearLayout) game.findViewById(R.id.foundWordsContainer);

		// Scores come from the game's own scoring: here CAT counts 7 and AT, added later, counts
		// 3.
		trace(game, 0, 1, 4);
		assertEquals("Score: 7 / 99", text(game, R.id.textScore1));
		assertEquals("Words: 1 / 9", text(game, R.id.textWordCount1));
		assertEquals(1, found.getChildCount());
		assertEquals("CAT (7)", find(found, "CAT (7)").getText().toString());

		// the same word again is a duplicate; TAC is no word
		trace(game, 0, 1, 4);
		trace(game, 4, 1, 0);
		assertEquals("Score: 7 / 99", text(game, R.id.textScore1));
		assertEquals(1, found.getChildCount());

		// a jump from tile 1 to tile 9 is ignored
		touch(game, MotionEvent.ACTION_DOWN, 1);
		// The pending word stays A because the jump is dropped, and the later move to tile 4 still
		// extends it.
		touch(game, MotionEvent.ACTION_MOVE, 9);
		assertEquals("A", text(game, R.id.textWord));
		touch(game, MotionEvent.ACTION_MOVE, 4);
		assertEquals("AT", text(game, R.id.textWord));
		touch(game, MotionEvent.ACTION_UP, 4);
		assertEquals("Score: 10 / 99", text(game, R.id.textScore1));

		// The game ends on its timer and starts ResultActivity by itself, so the test waits for
		// that intent.
		Intent result = awaitStarted();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		// Literal key strings pin the values of ResultActivity's constants.
		assertEquals(10, result.getIntExtra("rz.scrambler.SCORE", 0));
		assertEquals(2, result.getIntExtra("rz.scrambler.WORD_COUNT", 0));
		assertEquals("CAT", result.getStringExtra("rz.scrambler.TOP_WORD"));
		assertEquals(99, result.getIntExtra(GameActivity.TOTAL_SCORE, 0));
		// Only tiles of accepted words count as used; tile 9 was never part of an accepted word.
		boolean[] used = new boolean[19];
		used[0] = used[1] = used[4] = true;
		assertArrayEquals(used, result.getBooleanArrayExtra("rz.scrambler.TILES_USED"));
		assertEquals(2, ((TreeSet<?>) result.getSerializableExtra("rz.scrambler.FOUND_WORDS")).size());
		// The list of all words comes from the game's solver and must include the traced word at
		// its score.
		assertTrue(((TreeSet<?>) result.getSerializableExtra("rz.scrambler.ALL_WORDS")).contains(new Word("CAT", 7)));
		assertTrue(game.isFinishing());
	}

	@Test
	public void choosingIndonesianStoresItAndLoadsItsDictionary() throws Exception {
		waitForDictionary("en");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Item 1 of the language list is Indonesian; choosing it stores the code, loads that
		// dictionary and drops the English one.
		home.openLanguageDialog(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Indonesian", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(1);

		assertEquals("id", settings().getString(Preferences.LANGUAGE, ""));
		waitForDictionary("id");
		assertTrue(app.getDictionary("id").contains("MAKAN"));
		assertNull(app.getDictionary("en"));
	}

	@Test
	public void helpOpensTheHelpPage() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Help starts WebViewActivity, which must load the bundled help page.
		home.onOptionsItemSelected(menuItem(home, R.id.menu_help));
		Intent intent = nextStarted();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView view = (WebView) web.findViewById(R.id.web_view);
		assertEquals("file:///android_asset/help.html", shadowOf(view).getLastLoadedUrl());
	}
}
