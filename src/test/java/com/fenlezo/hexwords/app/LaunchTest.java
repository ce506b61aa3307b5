package com.fenlezo.hexwords.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		assertEquals("Invalid nick name", org.robolectric.Shadows.shadowOf(dialog).getTitle());
		assertNull(login.loginResponse);
		assertNull(nextStarted());
	}
}
