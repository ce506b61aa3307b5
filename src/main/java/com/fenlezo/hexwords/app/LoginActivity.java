/*
 * Registers a nickname with the game server and, on success, saves the credentials in the app's
 * shared preferences and opens HomeActivity. submitCredential checks the nickname and takes the
 * password from the device's Android ID. It shows a spinner and calls register on a worker thread,
 * also fetching statistics when the reply carries OLD_USER. The worker stores its replies in the
 * loginResponse and statisticsResponse fields and posts loginResults through handler.
 * processLoginResults then runs on the UI thread, where it dismisses the spinner and reads those
 * fields.
 */
package com.fenlezo.hexwords.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.hexwords.common.Achievement;
import com.fenlezo.hexwords.common.Parameter;
import com.fenlezo.hexwords.common.Response;
import com.fenlezo.hexwords.common.ResultCode;
import com.fenlezo.hexwords.common.Statistics;

import java.util.UUID;
import java.util.regex.Pattern;

public class LoginActivity extends Activity {
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * the worker run on the UI thread.
	 */
	final Handler handler  = new Handler();
	/**
	 * Posted by the worker only after both server calls have returned, so processLoginResults sees
	 * their final values.
	 */
	final Runnable loginResults = new Runnable() {
	    public void run() {
	    	processLoginResults();
	    }
	};

    Pattern pattern = Pattern.compile(EMAIL_PATTERN);
    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	ProgressDialog progressDialog;
	Response loginResponse;
	Response statisticsResponse;
	String user;
	String password;
	String email;
    HexWordsApplication application;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		application = (HexWordsApplication)getApplication();
        // Small and normal screens (and an undefined size, which is 0) are locked to portrait;
        // large and xlarge are locked to landscape.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);
		
		final EditText userText = (EditText) findViewById(R.id.userText);
		final Button submitButton = (Button) findViewById(R.id.button1);
		
		// Pressing the keyboard's Go key in the nickname field clicks the submit button. Other
		// actions return false so their default handling still runs.
		userText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    boolean handled = false;

			    if (actionId == EditorInfo.IME_ACTION_GO) {
		    		submitButton.performClick();
			        handled = true;
			    }
			    return handled;
			}
		});
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu is empty.
		return true;
	}

	public void submitCredential(View view) {
		// Always empty, and this empty value is also what gets stored under Preferences.EMAIL.
		email = "";
    	user = ((TextView) findViewById(R.id.userText)).getText().toString().trim();
    	
    	// The length is checked after trimming, so "  abc " becomes "abc", has 3 characters and is
    	// rejected.
    	if (!isValidUser(user)) {
    		messageBox("Invalid nick name", "Nick name must be between 4 and 20 characters");
    	}
    	else {
    		// the device's Android ID serves as the account password
    		try{
    			password = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    		}catch(Exception e){
    		   // This fallback produces a new random password on every attempt.
    		   password = UUID.randomUUID().toString();
    		}
    		
    		Log.d("hexwords", "registerring user="+user);
			// Shown before the worker starts; processLoginResults dismisses it whatever the
			// outcome.
			startProgressSpinner(view.getContext());
			
			Thread t = new Thread() {
		        public void run() {
					loginResponse = application.agent.register(user, password, email);
					// Statistics are requested only when the reply exists and holds OLD_USER.
					// Otherwise statisticsResponse keeps its earlier value, which is null on the
					// first attempt.
					if (loginResponse != null && loginResponse.hasParam(Parameter.OLD_USER.toCode()))
						statisticsResponse = application.agent.getStatistics(user, application.languages);
			        // Posting rather than calling directly keeps the dialog and activity changes
			        // off the worker thread.
			        handler.post(loginResults);
		        }
		    };
		    t.start();
    	}
	}

	private void processLoginResults() {
		progressDialog.dismiss();
		
		// A null reply means both connection attempts in RealServerAgent.sendRequest failed.
		if (loginResponse == null) {
			messageBox("Registration Error", "Please check your Internet connection and try again.");
		}
		else if (loginResponse.getResultCode() == ResultCode.SUCCESS.toCode()) {
			// Statistics are written first, into the same preferences file that receives the
			// credentials below.
			if (statisticsResponse != null) {
				Log.d("hexwords", "update statistics");
				updateStatistics(user);
			}
			
			String preferenceName = getResources().getString(R.string.app_name);
            SharedPreferences settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
		    editor.putString(Preferences.USER_NAME, user);
		    editor.putString(Preferences.PASSWORD, password);
		    editor.putString(Preferences.EMAIL, email);
		    editor.commit();
		    
		    
			
			Intent intent = new Intent(this, HomeActivity.class);
			// These extra keys equal PreferencesActivity.USER_NAME and PASSWORD, which read them
			// back.
			intent.putExtra("rz.scrambler.USER_NAME", user);
			intent.putExtra("rz.scrambler.PASSWORD", password);
			startActivity(intent);
			// Finishing the activity removes the login screen, so Back from HomeActivity does not
			// return here.
			finish();
		}
		else {
			messageBox("Registration Error", loginResponse.getServerMessage());
		}
	}

	/**
	 * Copies server values into preferences under the key enum name plus language code. With
	 * languages "en,de", each Statistics constant S is looked up as "Sen" and "Sde". Its Java type
	 * decides whether it is stored as int, float or string. Keys missing from the reply are left
	 * untouched. Requires a non-null statisticsResponse.
	 */
	private void updateStatistics(String user) {
		String langList = application.languages;
		
		String preferenceName = getResources().getString(R.string.app_name);
        SharedPreferences settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
	    
	    String[] langs = langList.split(",");
		for (String lang: langs) {
			for (Statistics item: Statistics.values()) {
				if (statisticsResponse.hasParam(item.toString()+lang)) {
					if (item.getType().equals(Integer.class))
						editor.putInt(item.toString()+lang, statisticsResponse.getIntParam(item.toString()+lang, 0));
					else if (item.getType().equals(Float.class))
						editor.putFloat(item.toString()+lang, statisticsResponse.getFloatParam(item.toString()+lang, 0.0f));
					else
						editor.putString(item.toString()+lang, statisticsResponse.getStringParam(item.toString()+lang, ""));
				}
			}
		    // A per-language achievement is stored as true only when its key is present; the
		    // server's value is not read.
		    for(Achievement item: Achievement.values()) {
				if (statisticsResponse.hasParam(item.toString()+lang))
					editor.putBoolean(item.toString()+lang, true);
		    }
		}
		
	    // Achievements with no language suffix are handled after the per-language loop.
	    for(Achievement item: Achievement.values()) {
			if (statisticsResponse.hasParam(item.toString()))
				editor.putBoolean(item.toString(), true);
	    }
	    editor.commit();
	}

	private void startProgressSpinner(Context context) {
		progressDialog = new ProgressDialog(context);
		// The user can cancel the spinner, but the worker still finishes and posts its result.
		progressDialog.setCancelable(true);
		progressDialog.setMessage("registering...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.show();
	}
	
	private boolean isValidUser(String user) {
		// Length limits are inclusive: 4 and 20 characters both pass.
		return (user != null && user.length() >= 4 && user.length() <= 20);
	}
	
	/**
	 * Non-blocking dialog with a single OK button that simply dismisses it.
	 */
	public void messageBox(String title, String message) {
	    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
	    
	    dlgAlert.setTitle(title);
	    dlgAlert.setMessage(message);
	    dlgAlert.setPositiveButton("OK", null);
	    dlgAlert.setCancelable(true);
	    dlgAlert.create().show();
	}
}
