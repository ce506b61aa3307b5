/*
 * A settings screen that shows two checkboxes backed by shared preferences and writes each change
 * as soon as it is toggled. It also resets the credentials: after the user confirms, it clears
 * every stored preference and opens LoginActivity. It then finishes with RESET_CREDENTIAL and
 * deletes the server account on a background thread, using the user and password it received as
 * intent extras.
 */
package com.fenlezo.hexwords.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

public class PreferencesActivity extends Activity {
	private String user, password;
	HexWordsApplication application;

	/**
	 * Same key strings that LoginActivity puts in its intent extras.
	 */
	public final static String USER_NAME = "rz.scrambler.USER_NAME";
	public final static String PASSWORD = "rz.scrambler.PASSWORD";
	/**
	 * Result code set when the stored data is wiped, so the launching activity can tell a reset
	 * from a normal return.
	 */
	public final static int RESET_CREDENTIAL = 999;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        application = (HexWordsApplication)getApplication();
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_preferences);
		
		// These are null when the launching intent carries no such extras; the deletion request
		// later uses them as they are.
		user = getIntent().getStringExtra(USER_NAME);
		password = getIntent().getStringExtra(PASSWORD);

		String preferenceName = getResources().getString(R.string.app_name);
        SharedPreferences settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
        
    	// Both options default to true when their key has never been written, for example right
    	// after a reset.
    	boolean autoClear = settings.getBoolean(Preferences.CLEAR_AFTER_SUBMIT, true);
    	boolean soundEnabled = settings.getBoolean(Preferences.SOUND_ENABLED, true);


		((CheckBox) findViewById(R.id.checkBoxClear)).setChecked(autoClear);
		((CheckBox) findViewById(R.id.checkBoxSound)).setChecked(soundEnabled);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	            case android.R.id.home:
	            	// Returns to the parent activity declared for this screen.
	            	NavUtils.navigateUpFromSameTask(this);
	            	return true;
	            default:
	                return super.onOptionsItemSelected(item);
	    }
	}

	public void toggleSound(View view) {
		CheckBox ck = (CheckBox)view;
        
		String preferenceName = getResources().getString(R.string.app_name);
        SharedPreferences settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
        
        // Saves the checkbox's state after the click, so the stored flag always matches what the
        // user sees.
        settings.edit().putBoolean(Preferences.SOUND_ENABLED, ck.isChecked()).commit();
	}

	public void toggleAutoClear(View view) {
		CheckBox ck = (CheckBox)view;

		String preferenceName = getResources().getString(R.string.app_name);
        SharedPreferences settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
        
        settings.edit().putBoolean(Preferences.CLEAR_AFTER_SUBMIT, ck.isChecked()).commit();
	}

	public void resetCredential(View view) {
	    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
	    
	    dlgAlert.setTitle("Reset Credential");
	    dlgAlert.setMessage("This will delete all your statistics and achievement!");
	    dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		reallyResetCredential();
	    	}
	    });
	    dlgAlert.setNegativeButton("Cancel", null);
	    dlgAlert.setCancelable(true);
	    dlgAlert.create().show();
	}
	public void reallyResetCredential() {
		String preferenceName = getResources().getString(R.string.app_name);
        SharedPreferences settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
        // Removes every key in the file, including statistics, achievements and the saved
        // credentials.
        settings.edit().clear().commit();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		// Set before finish() so the result reaches the caller.
		setResult(RESET_CREDENTIAL);
		finish();

		Toast.makeText(getBaseContext(), "Deleting user data", Toast.LENGTH_LONG).show();
		// Runs after finish() on its own thread. The deletion response is ignored, so local data
		// is gone whatever the server replies.
		Thread deleteThread = new Thread() {
	        public void run() {
				ServerAgent agent = new RealServerAgent(application);
				agent.deleteAccount(user, password);
	        }
	    };
	    deleteThread.start();
	}
}
