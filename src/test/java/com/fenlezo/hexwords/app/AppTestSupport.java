package com.fenlezo.hexwords.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.PopupMenu;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Helpers shared by the screen tests: the app as the manifest starts it, waits, menus. */
public abstract class AppTestSupport {

	HexWordsApplication app;

	@Before
	public void pointAtClosedServer() {
		app = (HexWordsApplication) RuntimeEnvironment.getApplication();
		// no test reaches a host other than this machine; port 1 is closed
		RealServerAgent.URL_STRING = "http://127.0.0.1:1/";
	}

	SharedPreferences settings() {
		return app.getSharedPreferences(app.getString(R.string.app_name), 0);
	}

	/** Runs the main looper until the condition holds, for work posted from other threads. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	void waitForDictionary(String language) throws Exception {
		int lines = 0;
		java.io.BufferedReader br = new java.io.BufferedReader(
				new java.io.InputStreamReader(app.getAssets().open(language + ".dictionary.txt")));
		while (br.readLine() != null) {
			lines++;
		}
		final int expected = lines;
		waitFor(() -> app.getDictionary(language) != null && app.getDictionary(language).size() == expected);
	}

	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Intent of the next activity started, waiting for threads that start it. */
	Intent awaitStarted() {
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = nextStarted()) != null);
		return found[0];
	}

	static MenuItem menuItem(Activity activity, int id) {
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		return menu.findItem(id);
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The view that shows this text, anywhere below root. */
	static TextView find(View root, String label) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(label)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
