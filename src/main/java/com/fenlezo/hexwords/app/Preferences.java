/*
 * Key names under which settings and credentials are stored in the shared-preferences file named
 * after the app. LoginActivity writes the user name, password and email, and PreferencesActivity
 * reads and writes the sound and auto-clear flags.
 */
package com.fenlezo.hexwords.app;

public class Preferences {
	public static String USER_NAME        = "UserName";
	public static String PASSWORD         = "Password";
	public static String EMAIL            = "Email";
	public static String LANGUAGE         = "Language";
	public static String CLEAR_AFTER_SUBMIT = "ClearAfterSubmit";
	public static String SOUND_ENABLED    = "SoundEnabled";
	public static String REMINDER_THRESHOLD = "ReminderThreshold";
	public static String SHOW_TUTORIAL    = "ShowTutorial";
	public static String FACEBOOK_LOGGED_IN = "FACEBOOK_LOGGED_IN";
}
