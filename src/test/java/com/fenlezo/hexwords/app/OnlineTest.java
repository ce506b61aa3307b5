/*
 * Robolectric tests of the online features against a GameServer run in-process, which serves from
 * the main assets folder. Before each test the server starts on a free port, RealServerAgent is
 * pointed at it and a device id is set; after each test the server stops. The tests cover
 * registering and restoring statistics, name conflicts, the waiting countdown, falling back to
 * offline play, the scoreboard with its rating change, and deleting an account. Tests of failure
 * point the agent at port 1 of this machine, which is closed.
 */
package com.fenlezo.hexwords.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenlezo.hexwords.common.Achievement;
import com.fenlezo.hexwords.common.Parameter;
import com.fenlezo.hexwords.common.Response;
import com.fenlezo.hexwords.common.ResultEntry;
import com.fenlezo.hexwords.common.Statistics;
import com.fenlezo.hexwords.server.GameServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The online jobs, run against the stand-in game server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest extends AppTestSupport {

	GameServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port, and the agent's URL then uses the port the
		// server reports.
		server = new GameServer(0, new File("src/main/assets"));
		RealServerAgent.URL_STRING = "http://127.0.0.1:" + server.getPort() + "/";
		// Registration ties a nick name to this device id; one test changes it later to act as
		// another device.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9e3f1c2a7b64d805");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Types the nick name on the launcher screen and submits it with the GO key. */
	LoginActivity register(String name) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText userText = (EditText) login.findViewById(R.id.userText);
		userText.setText(name);
		userText.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
		// Login runs in the background, so this waits until its progress dialog exists and has
		// been dismissed.
		waitFor(() -> login.progressDialog != null && !login.progressDialog.isShowing());
		return login;
	}

	@Test
	public void registerAndGetStatisticsBackOnAFreshInstall() {
		// A fresh registration stores the nick name and opens home with a greeting.
		register("alice");
		Intent intent = nextStarted();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("alice", settings().getString(Preferences.USER_NAME, ""));
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		assertEquals("Hi, alice", text(home.get(), R.id.textGreetings));

		// a game was played: closing home uploads the statistics
		settings().edit().putInt(Statistics.GAMES_PLAYED + "en", 3).putString(Statistics.TOP_WORD + "id", "MAKAN")
				.putBoolean(Achievement.FIRST_STEP.toString(), true).putBoolean(Achievement.BINGO + "id", true).commit();
		// With a game flagged as played, destroying home uploads the statistics; the test polls
		// the server until the English game count arrives.
		app.playGame = true;
		home.pause().stop().destroy();
		waitFor(() -> app.agent.getStatistics("alice", app.languages).hasParam(Statistics.GAMES_PLAYED + "en"));

		// After all preferences are cleared, registering again from the same device brings the
		// statistics and achievement flags back, each under its own language. BINGO for English
		// was never set and stays false.
		settings().edit().clear().commit();
		register("alice");
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(3, settings().getInt(Statistics.GAMES_PLAYED + "en", 0));
		assertEquals("MAKAN", settings().getString(Statistics.TOP_WORD + "id", ""));
		assertTrue(settings().getBoolean(Achievement.FIRST_STEP.toString(), false));
		assertTrue(settings().getBoolean(Achievement.BINGO + "id", false));
		assertFalse(settings().getBoolean(Achievement.BINGO + "en", false));

		// on another device the nick name stays taken
		settings().edit().clear().commit();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "41d07a9c3e5b2f68");
		register("alice");
		// The same name from a different device id is refused, and no screen starts.
		assertEquals("nick name already taken", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(null, nextStarted());
	}

	@Test
	public void takenNameAndNoServerShowRegistrationErrors() {
		// Registers the name first from another device, directly through the agent.
		new RealServerAgent(app).register("bobby", "another device", "");
		register("bobby");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Registration Error", shadowOf(dialog).getTitle());
		assertEquals("nick name already taken", shadowOf(dialog).getMessage());

		// With the server unreachable, the error mentions the Internet connection instead.
		RealServerAgent.URL_STRING = "http://127.0.0.1:1/";
		register("carol");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Registration Error", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Internet connection"));
		assertEquals(null, nextStarted());
	}

	@Test
	public void onlineGameCountsDownInWaitingThenStarts() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// An online game first opens WaitingActivity with a start time in the future.
		home.getGame(null);
		Intent waiting = awaitStarted();
		assertEquals(WaitingActivity.class.getName(), waiting.getComponent().getClassName());
		long start = waiting.getLongExtra(GameActivity.START_TIME, 0);
		assertTrue(start > System.currentTimeMillis());

		ActivityController<WaitingActivity> controller = Robolectric.buildActivity(WaitingActivity.class, waiting).setup();
		// Waits for the countdown to show before the pause and resume.
		waitFor(() -> !text(controller.get(), R.id.textCountDown).isEmpty());
		controller.pause().stop().restart().resume(); // the player switches apps and comes back
		// Once the start time passes, GameActivity starts with the same tiles, points, game id and
		// total score, and the waiting screen finishes.
		Intent game = awaitStarted();
		assertTrue(System.currentTimeMillis() > start);
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		for (String key : new String[] {GameActivity.TILES, GameActivity.POINTS, GameActivity.GAME_ID}) {
			assertEquals(waiting.getStringExtra(key), game.getStringExtra(key));
		}
		assertEquals(19, game.getStringExtra(GameActivity.TILES).split(",").length);
		assertEquals(waiting.getIntExtra(GameActivity.TOTAL_SCORE, -1), game.getIntExtra(GameActivity.TOTAL_SCORE, -2));
		assertTrue(controller.get().isFinishing());

		GameActivity screen = GameTest.startGame(game);
		assertEquals(19, ((android.view.ViewGroup) screen.findViewById(R.id.tilesArea)).getChildCount());
	}

	@Test
	public void failedDownloadOffersOfflinePlay() {
		RealServerAgent.URL_STRING = "http://127.0.0.1:1/";
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.getGame(null);
		// The neutral button of the failure dialog starts an offline game instead.
		waitFor(() -> "Connection failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		Intent game = awaitStarted();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(game.getBooleanExtra(GameActivity.OFFLINE_MODE, false));
	}

	@Test
	public void onlineResultListsScoreboardAndMovesRating() {
		// Sets up a game in which another player already has 5 points, with a stored rating of 200
		// at SENIOR_HIGH.
		Response game = app.agent.getGame("en");
		String gameId = game.getStringParam(Parameter.GAME_ID.toCode(), "");
		ResultEntry other = ResultEntry.fromString("bobby|NEWBIE|0|TEA|5|1|5|1");
		app.agent.submitResult(gameId, "en", 0, "", other);
		settings().edit().putInt(Statistics.RATING + "en", 200).putString(Statistics.LEVEL + "en", "SENIOR_HIGH").commit();

		// Starts the result screen online for a result of 10 points and 2 words, then waits for
		// the scoreboard reply to reach the screen.
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
				ResultActivityTest.resultIntent(gameId, false, 10, ResultActivityTest.CAT, ResultActivityTest.CAT, ResultActivityTest.AT))
				.setup().get();
		waitFor(() -> text(result, R.id.textResultPosition).startsWith("Position"));

		assertEquals("Position 1 of 2", text(result, R.id.textResultPosition));
		LinearLayout board = (LinearLayout) result.findViewById(R.id.scoreboardContainer);
		assertEquals(2, board.getChildCount());
		assertNotNull(find(board, "1. alice (SENIOR HIGH) 10 points, 2 words"));
		assertNotNull(find(board, "2. bobby (NEWBIE) 5 points, 1 words"));
		// percentile 1.0: 200 + (900 - 200) / 10 = 270, past SENIOR_HIGH's promote rating 255
		assertEquals(270, settings().getInt(Statistics.RATING + "en", 0));
		// The rise also changes the stored level to FRESHMAN, and first place earns CHAMPION for
		// English.
		assertEquals("FRESHMAN", settings().getString(Statistics.LEVEL + "en", ""));
		assertTrue(settings().getBoolean(Achievement.CHAMPION + "en", false));
	}

	@Test
	public void unreachableScoreboardGoesOnAsOffline() {
		// The scoreboard cannot be reached; the wait ends once the achievements have been awarded
		// and FIRST_STEP is stored.
		RealServerAgent.URL_STRING = "http://127.0.0.1:1/";
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
				ResultActivityTest.resultIntent("en-9", false, 10, ResultActivityTest.CAT, ResultActivityTest.CAT)).setup().get();
		waitFor(() -> settings().getBoolean(Achievement.FIRST_STEP.toString(), false));

		assertEquals("The scoreboard could not be reached", text(result, R.id.textResultPosition));
		// The game still counts in the statistics, and the rating stays 0 because the failure path
		// passes a single player.
		assertEquals(1, settings().getInt(Statistics.GAMES_PLAYED + "en", 0));
		assertEquals(0, settings().getInt(Statistics.RATING + "en", 0));
	}

	@Test
	public void resetCredentialDeletesTheAccountAndReturnsToLogin() {
		// Registers directly through the agent, then opens home with the same credentials.
		app.agent.register("alice", "device-1", "");
		Intent intent = new Intent(app, HomeActivity.class);
		intent.putExtra(HomeActivity.USER_NAME, "alice");
		intent.putExtra(HomeActivity.PASSWORD, "device-1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		settings().edit().putInt(Statistics.GAMES_PLAYED + "en", 4).commit();

		home.onOptionsItemSelected(menuItem(home, R.id.menu_preferences));
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		// Preferences are opened with request code 1 so that home can act on their result.
		assertEquals(1, request.requestCode);
		ActivityController<PreferencesActivity> prefs = Robolectric.buildActivity(PreferencesActivity.class, request.intent).setup();
		// Confirming the reset clears all preferences, opens LoginActivity and finishes
		// preferences with RESET_CREDENTIAL.
		find(prefs.get().getWindow().getDecorView(), "Reset Credential").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor(() -> settings().getAll().isEmpty());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(prefs.get().isFinishing());
		assertEquals(PreferencesActivity.RESET_CREDENTIAL, shadowOf(prefs.get()).getResultCode());
		// Handing that result back to home makes it finish too, and the server eventually drops
		// the account.
		shadowOf(home).receiveResult(request.intent, shadowOf(prefs.get()).getResultCode(), null);
		assertTrue(home.isFinishing());
		waitFor(() -> !server.hasPlayer("alice"));
	}
}
