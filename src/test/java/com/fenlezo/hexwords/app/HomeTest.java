/*
 * Robolectric tests for the home screen: the preferences switches, the online/offline toggle and
 * how taps start or cancel a game, the rating reminder, and the share, more and back actions. The
 * checks read shared preferences and started intents rather than private fields.
 */
package com.fenlezo.hexwords.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.fenlezo.hexwords.common.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

	@Test
	public void preferencesFromTheMenuShowAndStoreTheSwitches() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Preferences open for a result. Both switches start checked, and each click is written to
		// the preferences at once.
		home.onOptionsItemSelected(menuItem(home, R.id.menu_preferences));
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());

		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
		CheckBox clear = (CheckBox) prefs.findViewById(R.id.checkBoxClear);
		CheckBox sound = (CheckBox) prefs.findViewById(R.id.checkBoxSound);
		assertTrue(clear.isChecked());
		assertTrue(sound.isChecked());
		clear.performClick();
		assertFalse(settings().getBoolean(Preferences.CLEAR_AFTER_SUBMIT, true));
		sound.performClick();
		assertFalse(settings().getBoolean(Preferences.SOUND_ENABLED, true));
		sound.performClick();
		assertTrue(settings().getBoolean(Preferences.SOUND_ENABLED, false));
	}

	/**
	 * Returns the drawable resource the mode button currently shows.
	 */
	static int icon(HomeActivity home) {
		return shadowOf(((ImageView) home.findViewById(R.id.imgToggleMode)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void toggleSwitchesTheIconAndTheModeThatPlayUses() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(R.drawable.button_online, icon(home));
		home.toggleMode(null);
		assertEquals(R.drawable.button_offline, icon(home));
		home.getGame(null);
		// A tap shows the arranging status at once, and the offline game then starts from another
		// thread.
		assertEquals("Arranging the tiles...", text(home, R.id.textStatus));
		assertTrue(awaitStarted().getBooleanExtra(GameActivity.OFFLINE_MODE, false));

		home.getGame(null); // a second tap cancels
		// a game cancelled before its tiles are ready does not start; tapping again starts one game
		home.getGame(null);
		home.getGame(null);
		home.getGame(null);
		// After one game starts, the sleep and the looper run give any late thread time to post;
		// no second intent means the cancelled taps started nothing.
		awaitStarted();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted());
		home.getGame(null);
		// Back in online mode, a tap shows the download status text.
		home.toggleMode(null);
		assertEquals(R.drawable.button_online, icon(home));
		home.getGame(null);
		assertEquals(home.getString(R.string.downloading_game), text(home, R.id.textStatus));
	}

	@Test
	public void ratingReminderAsksAfterTenGames() {
		// Ten games in one language bring up the dialog, and its neutral button stores a threshold
		// of 20.
		settings().edit().putInt(Statistics.GAMES_PLAYED + "en", 10).commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Like this game?", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> settings().getInt(Preferences.REMINDER_THRESHOLD, 0) == 20);

		// Ten more games under the second language bring it back, and its negative button stores a
		// threshold of 0.
		settings().edit().putInt(Statistics.GAMES_PLAYED + "id", 10).commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> settings().getInt(Preferences.REMINDER_THRESHOLD, -1) == 0);

		// With the threshold at 0, a new home screen creates no dialog, so the latest one is still
		// the old one.
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void shareMoreFacebookAndBackStartTheirIntents() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Share opens a chooser around a send intent whose text names the app's package.
		home.onOptionsItemSelected(menuItem(home, R.id.menu_share));
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.fenlezo.hexwords.app"));

		home.onOptionsItemSelected(menuItem(home, R.id.menu_more));
		assertEquals("market://search?q=pub:ExampleDeveloper", nextStarted().getDataString());

		home.openFacebookMenu(null);
		assertEquals("http://www.facebook.com/exampledeveloper", nextStarted().getDataString());

		// Back starts the More page in WebViewActivity and finishes home.
		home.onBackPressed();
		Intent more = nextStarted();
		assertEquals(WebViewActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("More", more.getStringExtra(WebViewActivity.TITLE));
		assertEquals("http://more.example/more_from_us.html", more.getStringExtra(WebViewActivity.URL));
		assertTrue(home.isFinishing());
	}
}
