/*
 * Drives the home screen of a word game: it greets the user, keeps the chosen dictionary language,
 * and on a tap of the play button builds a game and launches the next screen with tiles, points,
 * scores and a start time as intent extras. A game is either fetched from the server agent on a
 * worker thread or built on a worker from asset files bundled per language. The fetch workers hand
 * their result back to the main thread through the shared handler, and the gameRequest counter
 * lets a later tap cancel a fetch still in flight. The settings preferences opened in onCreate are
 * shared state: onStart reads the language, per-language game counts, the rating reminder
 * threshold and the tutorial flag, and dialogs, language choice and account reset write them back.
 */
package com.fenlezo.hexwords.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.purplebrain.giftiz.sdk.GiftizSDK;
import com.fenlezo.hexwords.common.Parameter;
import com.fenlezo.hexwords.common.Response;
import com.fenlezo.hexwords.common.ResultCode;
import com.fenlezo.hexwords.common.Statistics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lifecycle order matters here: onCreate opens settings and reads the login extras, onStart
 * refreshes the views and may show the rating or tutorial dialog, and onStop disarms the play
 * button so a return starts clean.
 */
public class HomeActivity extends Activity {

	/**
	 * Intent extra keys read in onCreate; the other screens' extras below use the same prefix as
	 * literal strings.
	 */
	public final static String USER_NAME = "rz.scrambler.USER_NAME";
	public final static String PASSWORD = "rz.scrambler.PASSWORD";

	HexWordsApplication application;
	
	/**
	 * language stays empty until onStart loads it from settings; setLanguage compares against this
	 * value to decide whether to swap dictionaries.
	 */
	private String user, password, language="";
	SharedPreferences settings;
	private Drawable playOn, playOff;
	/**
	 * ready is true while the play button is armed, so a second tap cancels; offlineMode picks the
	 * asset path in getGame and only toggleMode flips it.
	 */
	private boolean ready, offlineMode=false;		
	private Intent gameIntent;
	/**
	 * t1 and t4 are local clock readings taken just before and just after the server call, used by
	 * processResults to estimate clock offset.
	 */
	private long t1, t4;
	private long gameStartTime;
	private Timer countDownTimer;
	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it run
	 * on the main thread and may update views.
	 */
	Handler handler = new Handler();
	Response response;
	AlertDialog dialog;
	/**
	 * Page number the next showTutorialDialog(View) call will show; reset to 1 before each
	 * tutorial run.
	 */
	int nextDialogPage=1;
	/** Counts taps on play; a worker's game opens only while its tap is still the latest. */
	int gameRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		application = (HexWordsApplication)getApplication();
		
		// Open app settings
		String preferenceName = getResources().getString(R.string.app_name);
		// The file name is the app_name string, so renaming the app changes which preferences
		// are read.
		settings = getSharedPreferences(preferenceName, MODE_PRIVATE);

		// Small and normal screens (and an undefined size, which masks to 0) lock to portrait;
		// large and extra-large screens lock to landscape.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
		} else {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
    setContentView(R.layout.activity_home);
    user = getIntent().getStringExtra(USER_NAME);
    password = getIntent().getStringExtra(PASSWORD);
    
    playOn = getResources().getDrawable(R.drawable.button_play_on_big);
    playOff = getResources().getDrawable(R.drawable.button_play_off_big);
	}

	@Override
	protected void onStart() {
		super.onStart();

				
  	// Defaults to "en" when no language has been stored yet; the key must exist in languageIconMap
  	// for the icon to show.
  	language = settings.getString(Preferences.LANGUAGE, "en");
		((ImageView)findViewById(R.id.imgSetLanguage)).setImageDrawable(application.languageIconMap.get(language));
		
		ImageView img = (ImageView)findViewById(R.id.playButton1);
		img.setImageDrawable(playOff);
		((TextView)findViewById(R.id.textGreetings)).setText("Hi, "+user);
		
		((TextView)findViewById(R.id.textStatus)).setText("");
		// Reset on every start so the button image and the ready flag agree after returning from
		// another screen.
		ready = false;
		
		
		int games=0;
		
		int reminderThreshold = settings.getInt(Preferences.REMINDER_THRESHOLD, 10);
		
		// Sums the stored game counts over every language the application knows, each kept under
		// GAMES_PLAYED followed by the language code.
		for (Iterator<String> iterator = application.languageMap.keySet().iterator(); iterator.hasNext();) {
			String langCode = iterator.next();
 	  	int count = settings.getInt(Statistics.GAMES_PLAYED + langCode, 0);
 	  	games += count;
		}

		final int gamesPlayed = games;

		// A threshold of 0 switches the reminder off, so the dialog reappears on every start only
		// until one of its buttons stores a new value.
		if (reminderThreshold > 0 && games >= reminderThreshold) {

			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
			dlgAlert.setTitle("Like this game?");
			dlgAlert.setMessage("We'd appreciate if you would give us favourable rating in Google Play");
			dlgAlert.setPositiveButton("Yes, of course", new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
  				settings.edit().putInt(Preferences.REMINDER_THRESHOLD, 0).commit();
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenlezo.hexwords.app"));
          startActivity(i);
        }
      });
			dlgAlert.setNeutralButton("Remind me later", new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
  				// Pushes the next reminder ten games ahead, e.g. 12 games played stores 22.
  				settings.edit().putInt(Preferences.REMINDER_THRESHOLD, gamesPlayed+10).commit();
        }
      });
			dlgAlert.setNegativeButton("No, thank you", new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
  				settings.edit().putInt(Preferences.REMINDER_THRESHOLD, 0).commit();
        }
      });
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
			
		}

		
		// The tutorial opens only when no games are recorded in any language and the user has not
		// closed it with closeTutorialDialog.
		if (games==0 && settings.getBoolean(Preferences.SHOW_TUTORIAL, true)) {
			// This is the first time the game is played
			nextDialogPage = 1;
			showTutorialDialog(null);
		}
 
	}

	@Override
	protected void onStop() {
		super.onStop();
		// cancelReady stops any countdown timer and disarms the button, so a pending start does
		// not fire while the screen is hidden.
		cancelReady();
	}

	@Override
	protected void onResume() {
		GiftizSDK.onResumeMainActivity(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		GiftizSDK.onPauseMainActivity(this);
		super.onPause();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The statistics upload runs on its own thread because it goes to the server after the
		// activity is already destroyed.
		if (application.playGame) {
	    Thread thread = new Thread(){
	      @Override
	      public void run() {
	      	application.agent.updateStatistics(user, password, application.languages, settings);
	      }
	    };
	    thread.start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_home, menu);
		return true;
	}
 	
	/**
	 * Toggles between arming and cancelling: the first tap starts a worker that prepares or
	 * fetches a game, a second tap while armed cancels it.
	 */
	public void getGame(View view) {
		Log.d("hexwords", "getGame");
		ImageView img = (ImageView)findViewById(R.id.playButton1);
		TextView txt = (TextView)findViewById(R.id.textStatus);
		if (!ready) {
			ready = true;
			// Each armed tap takes a new request number; the worker's callback compares it with
			// gameRequest and opens the game only if nothing newer happened. Example: tap takes 1,
			// a cancel bumps gameRequest to 2, so the callback sees 1 != 2 and does nothing.
			final int request = ++gameRequest;
			img.setImageDrawable(playOn);
			if (offlineMode) {
				Log.d("hexwords", "getGame: offline mode");
				txt.setText("Arranging the tiles...");
		    Thread t = new Thread() {
		      @Override
		      public void run() {
						prepareOfflineGame();
			      Runnable command = new Runnable() {
			        @Override
               public void run() {
			      		// prepareOfflineGame has already filled gameIntent on the worker, and the
			      		// launch happens on the main thread through the handler.
			      		if (request == gameRequest) {
			      			startActivity(gameIntent);
			      		}
			        }
			      };
			      handler.post(command);
		      }
		    };
		    t.start();
			} else {
				Log.d("hexwords", "getGame: online mode");
				txt.setText(getResources().getString(R.string.downloading_game));
				Thread t = new Thread() {
		      @Override
		      public void run() {
		      	// Timestamps bracket the blocking agent call so the round trip can be split in
		      	// processResults.
		      	t1 = System.currentTimeMillis();
		      	response = application.agent.getGame(language);
		      	t4 = System.currentTimeMillis();
		      	// processResults touches views, so it goes through the main-thread handler instead
		      	// of running on this worker, unless the tap was cancelled meanwhile.
		      	handler.post(new Runnable() {
		      	  @Override
		      	  public void run() {
		      	    if (request == gameRequest) {
		      	      resultHandler.run();
		      	    }
		      	  }
		      	});
		      }
		    };
		    t.start();
	    }
		} else {
			Log.d("hexwords", "getGame: cancel game");
			// Cancel ready
			ready = false;
			// Bumping the counter invalidates any worker still running for the cancelled tap.
			gameRequest++;
			img.setImageDrawable(playOff);
			txt.setText("");
			if (countDownTimer!=null) {
				countDownTimer.cancel();
			}
		}
	}

	final Runnable resultHandler = new Runnable() {
    @Override
    public void run() {
    	processResults();
    }
  };

	/**
	 * Runs on the main thread after an online fetch: a missing or non-SUCCESS response disarms the
	 * button and offers retry or offline play; success fills gameIntent from the response
	 * parameters and opens the waiting screen.
	 */
	private void processResults() {
		Log.d("hexwords", "processResults: handle online game data");
  	// Process game results
  	if (response==null || response.getResultCode()!=ResultCode.SUCCESS.toCode()) {
  		Log.d("hexwords", "processResults: result code != SUCCESS");
  		// Connection is probably down
			cancelReady();
  		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(HomeActivity.this);
			dlgAlert.setTitle("Connection failed");
			dlgAlert.setMessage("Unable to download game tiles from server");
			dlgAlert.setPositiveButton("Try again", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getGame(null);
				}
			});
			dlgAlert.setNeutralButton("Play offline", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// cancelReady has already cleared ready, so getGame arms a fresh request after
					// the mode switch instead of cancelling.
					toggleMode(null);
					getGame(null);
				}
			});
			dlgAlert.setNegativeButton("Cancel", null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();

  		
  	} else {
  		Log.d("hexwords", "processResults: result code = SUCCESS");
  		// Online games go through WaitingActivity, whereas offline games open GameActivity
  		// directly.
  		gameIntent = new Intent(HomeActivity.this, WaitingActivity.class);
  		gameIntent.putExtra("rz.scrambler.USER_NAME", user);
  		gameIntent.putExtra("rz.scrambler.GAME_ID", response.getStringParam(Parameter.GAME_ID.toCode(), ""));
  		gameIntent.putExtra("rz.scrambler.LANGUAGE", language);
  		gameIntent.putExtra("rz.scrambler.TOTAL_WORD_COUNT", response.getIntParam(Parameter.TOTAL_WORD_COUNT.toCode(), 0));
	  	gameIntent.putExtra("rz.scrambler.TOTAL_SCORE", response.getIntParam(Parameter.TOTAL_SCORE.toCode(), 0));
	  	String tiles = response.getStringParam(Parameter.TILES.toCode(), "");
	  	gameIntent.putExtra("rz.scrambler.TILES", tiles);
	  	gameIntent.putExtra("rz.scrambler.POINTS", response.getStringParam(Parameter.POINTS.toCode(), ""));
	  	// Estimate the clock offset to the server from the request/response timestamps
	  	long t2 = response.getLongParam(Parameter.RECEIVE_TIMESTAMP.toCode(), t1);
	  	// If the server omits its timestamps, t2 defaults to t1 and t3 to t4, which makes the
	  	// offset 0.
	  	long t3 = response.getLongParam(Parameter.RESPONSE_TIMESTAMP.toCode(), t4);
	  	// Offset is the mean of the two one-way differences. Example: t1=1000, t2=1500, t3=1520,
	  	// t4=1100 gives ((500)+(420))/2 = 460 ms, so a server START_TIME of 5000 becomes local
	  	// 4540.
	  	long delta = ((t2 - t1) + (t3 - t4)) / 2;
	  	gameStartTime = response.getLongParam(Parameter.START_TIME.toCode(), 0) - delta;
	  	
			gameIntent.putExtra("rz.scrambler.START_TIME", gameStartTime);
	  	
  		startActivity(gameIntent);
  	}
	}
	
	
  public void messageBox(String title, String message){
  	AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
  	dlgAlert.setTitle(title);
  	dlgAlert.setMessage(message);
  	dlgAlert.setPositiveButton("OK", null);
  	dlgAlert.setCancelable(true);
  	dlgAlert.create().show();
  }

 	/**
 	 * When the start time has passed it cancels the timer and opens the game only if less than 5
 	 * seconds late; otherwise it keeps the button armed and shows the seconds remaining.
 	 */
 	private void countDown() {
  	long now = System.currentTimeMillis();
 
 		if (now > gameStartTime) {
  		if (countDownTimer!=null) {
  			countDownTimer.cancel();
  			countDownTimer = null;
  		}
  		Log.d("hexwords", "countDown over, starting game");
  		
			TextView txt = (TextView)findViewById(R.id.textStatus);
			txt.setText("Arranging the tiles...");
  		
  		// Example: 3000 ms late opens gameIntent, 6000 ms late only shows the status text.
  		if (now-gameStartTime < 5000) {
  			startActivity(gameIntent);
  		}
  	} else {
			ready = true;
	  	
	  	
  		
			// Integer division plus one, e.g. 2500 ms left shows 3 seconds and 900 ms left shows
			// 1.
			long secondsLeft = 1+((gameStartTime-now)/1000);
  		ImageView img = (ImageView)findViewById(R.id.playButton1);
			img.setImageDrawable(playOn);
			TextView txt = (TextView)findViewById(R.id.textStatus);
			
			String msg = "Game will start in "+secondsLeft+" seconds";
			txt.setText(msg);
	  }
 	}

 	/**
 	 * Shared reset used by onStop, failed fetches and the language dialog: drops the timer, clears
 	 * the status text and restores the idle button.
 	 */
 	private void cancelReady() {
  	if (countDownTimer!=null) {
  		countDownTimer.cancel();
  		countDownTimer = null;
  	}
  	TextView txt = (TextView)findViewById(R.id.textStatus);
  	txt.setText("");
  	ImageView btn = (ImageView)findViewById(R.id.playButton1);
  	btn.setImageDrawable(playOff);
  	ready = false;
 	}


  public void openLanguageDialog(View view){
  	cancelReady();
  	AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
  	dlgAlert.setTitle("Choose Dictionary");
		// Codes and names are built from one key array, so the index the dialog reports maps back
		// to the matching code.
		final String languageCodes[] = application.languageMap.keySet().toArray(new String[]{});
		
		String[] languageNames = new String[languageCodes.length];
  	for (int i=0; i<languageCodes.length; i++) {
  		languageNames[i] = application.languageMap.get(languageCodes[i]); 
  	}
  	
  	dlgAlert.setItems(languageNames, new OnClickListener() {

  		@Override
  		public void onClick(DialogInterface dialog, int which) {
  			String chosenLang = languageCodes[which];
  			setLanguage(chosenLang);
  		}
  	});
  	dlgAlert.setCancelable(true);
  	dlgAlert.create().show();
  }
  
  /**
   * The icon is updated even when the language is unchanged; only a real change frees the old
   * dictionary, stores the new choice and loads the new one in the background.
   */
  public void setLanguage(String newLanguage) {
    ((ImageView)findViewById(R.id.imgSetLanguage)).setImageDrawable(application.languageIconMap.get(newLanguage));

  	if (!language.equals(newLanguage)) {
  		// Uses the old language value before it is overwritten two lines below.
  		application.getDictionary(language).clear();
  		application.putDictionary(language, null);
  		language = newLanguage;
  		settings.edit().putString(Preferences.LANGUAGE, newLanguage).commit();
  		// Load dictionary in background thread
	    Thread t = new Thread() {
	      @Override
	      public void run() {
					// The worker reads the language field when it runs, not a copy taken at the
					// tap.
					application.loadDictionary(language);
	      }
	    };
	    t.start();
  		
  	}
  }
  

  public void showStatistics(View view) {
  	// Show user statistics
  	Intent intent = new Intent(this, StatisticsActivity.class);
  	intent.putExtra("rz.scrambler.USER_NAME", user);
  	// Marks the statistics screen to show the locally stored figures.
  	intent.putExtra("rz.scrambler.SOURCE", "local");
  	startActivity(intent);
  }
  
  public void showMenu(View view) {
  	openOptionsMenu();
  }
  
  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
    // Handle item selection
    switch (item.getItemId()) {
    
    case R.id.menu_share:
    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      String subject = "HexWords on Google Play.";
      String body = "Check out HexWords on Google Play:\nhttps://play.google.com/store/apps/details?id=com.fenlezo.hexwords.app";
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
      sendIntent.putExtra(Intent.EXTRA_TEXT, body);
      startActivity(Intent.createChooser(sendIntent, "Invite friends to play HexWords"));
    	break;
    	
    case R.id.menu_more:
      Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDeveloper"));
    	startActivity(appIntent);
    	break;

    	
  	case R.id.menu_tutorial:
    	nextDialogPage = 1;
  		showTutorialDialog(null);
    	break;
      
   	case R.id.menu_help:
      Intent helpIntent = new Intent(HomeActivity.this, WebViewActivity.class);
      helpIntent.putExtra(WebViewActivity.TITLE, "Help");
      helpIntent.putExtra(WebViewActivity.URL, "file:///android_asset/help.html");
    	startActivity(helpIntent);
    	break;

   	case R.id.menu_preferences:
      Intent prefIntent = new Intent(HomeActivity.this, PreferencesActivity.class);
      prefIntent.putExtra(PreferencesActivity.USER_NAME, user);
      prefIntent.putExtra(PreferencesActivity.PASSWORD, password);
    	// Request code 1 is the value onActivityResult checks for a credential reset.
    	startActivityForResult(prefIntent, 1);
    	break;

  	default:
  		handled = super.onOptionsItemSelected(item);
    }

    return handled;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  // The home screen closes only for request 1 together with RESET_CREDENTIAL. Any other
	  // result leaves it open.
	  if (requestCode==1 && resultCode==PreferencesActivity.RESET_CREDENTIAL) {
			finish();
	  }
	}
	
	

  /**
   * Asks for confirmation first; only OK reaches reallyResetCredential.
   */
  public void resetCredential() {
  	AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
  	dlgAlert.setTitle("Reset Credential");
  	dlgAlert.setMessage("This will delete your account, including all your statistics and achievement!");
  	dlgAlert.setPositiveButton("OK", new OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      	reallyResetCredential();
      }
    });
  	dlgAlert.setNegativeButton("Cancel", null);
  	dlgAlert.setCancelable(true);
  	dlgAlert.create().show();
  }


  /**
   * Clearing settings removes every stored value, including game counts, language, reminder
   * threshold and tutorial flag; the server deletion runs on a background thread while the login
   * screen opens and this one finishes.
   */
  public void reallyResetCredential() {
  	// Clear all stored values & statistics
  	settings.edit().clear().commit();
    Toast.makeText(getBaseContext(), "Deleting user data", Toast.LENGTH_LONG).show();
    // Delete the account on the server
    Thread thread = new Thread() {
      @Override
      public void run() {
				application.agent.deleteAccount(user, password);
      }
    };
  	thread.start();
  	
  	Intent intent = new Intent(this, LoginActivity.class);
    startActivity(intent);
  	finish();
  }

  /**
   * Runs on the Timer thread, so it only posts the callback to the handler, which moves the work
   * to the main thread.
   */
  class CountDownTask extends TimerTask {
		private Handler handler;
		private Runnable callback;
		
	  CountDownTask(Handler handler, Runnable callback) {
	  	this.handler = handler;
      this.callback = callback;
	  }
	
		@Override
		public void run() {
      handler.post(callback);
	  }
	}
	
	final Runnable countDownCallback = new Runnable() {
    @Override
    public void run() {
    	countDown();
    }
  };
  
  
  /**
   * Builds an offline game from two assets for the current language: one random line from the
   * candidates file, and a tile-to-points table from the tilescore file. Each candidate line needs
   * at least 21 tab-separated fields: 19 tiles, then total score, then word count.
   */
  private void prepareOfflineGame() {
  	Log.d("hexwords", "prepareOfflineGame");
  	// Load file containing game tiles
  	// Select one game (dice roll)
  	// Load tile's score
  	

  	
  	List<String> candidates = new ArrayList<String>();
    try {
      // File names are the language code followed by a fixed suffix, e.g.
      // "en.candidates.offline.txt".
      InputStream is = getAssets().open(language+".candidates.offline.txt");
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      String line;
      while ((line = br.readLine()) != null) {
        candidates.add(line);
      }
      br.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    Random random = new Random();
    random.setSeed(System.currentTimeMillis());
    // The candidates list must hold at least one line, since Random.nextInt throws for a bound of
    // zero.
    int index = random.nextInt(candidates.size());
    String[] candidateArray = candidates.get(index).split("\t");
    
    // Read tile score    
    Map<String, String> pointMap = new HashMap<String, String>();
    try {
      InputStream is = getAssets().open(language+".tilescore.txt");
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      String line;
      while ((line = br.readLine()) != null) {
      	String[] tokens = line.split("\t");
        // Each tilescore line maps its first tab-separated field (a tile) to its second (its
        // points).
        pointMap.put(tokens[0], tokens[1]);
      }
      br.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    
   	String points = "";
   	String tiles = "";
   	boolean first = true;
    // Joins the 19 tiles and their points into two comma-separated strings in the same order, e.g.
    // tiles "a,b,..." with points "1,3,...".
    for (int i=0; i<19; i++) {
    	if (first) {
    		first = false;
    	} else {
    		points+=",";
    		tiles+=",";
    	}
    	tiles+=candidateArray[i];
    	points+=pointMap.get(candidateArray[i]);
    }
    // Fields 19 and 20 hold the total score and the word count and must parse as integers.
    int totalScore = Integer.parseInt(candidateArray[19]);
    int wordCount = Integer.parseInt(candidateArray[20]);
    

  	// Offline games skip the waiting screen and start immediately, so START_TIME is the current
  	// time.
  	gameIntent = new Intent(this, GameActivity.class);
  	gameIntent.putExtra("rz.scrambler.USER_NAME", user);
  	gameIntent.putExtra("rz.scrambler.LANGUAGE", language);
  	gameIntent.putExtra("rz.scrambler.TOTAL_WORD_COUNT", wordCount);
  	gameIntent.putExtra("rz.scrambler.TOTAL_SCORE", totalScore);
  	gameIntent.putExtra("rz.scrambler.TILES", tiles);
  	gameIntent.putExtra("rz.scrambler.OFFLINE_MODE", true);
  	gameIntent.putExtra("rz.scrambler.POINTS", points);
		gameIntent.putExtra("rz.scrambler.START_TIME", System.currentTimeMillis());

  	Log.d("home", "prepareOfflineGame: tiles="+tiles);
  	Log.d("home", "prepareOfflineGame: points="+points);

  }
  
  
  /**
   * The icon shows the mode being entered and the toast names it; the flag flips last.
   */
  public void toggleMode(View view) {
  	ImageView img = (ImageView)findViewById(R.id.imgToggleMode);
  	if (offlineMode) {
  		img.setImageDrawable(getResources().getDrawable(R.drawable.button_online));
      Toast.makeText(getBaseContext(), "Online mode enabled", Toast.LENGTH_LONG).show();
  	} else {
  		img.setImageDrawable(getResources().getDrawable(R.drawable.button_offline));
      Toast.makeText(getBaseContext(), "Offline mode enabled", Toast.LENGTH_LONG).show();
  	}
  	offlineMode = !offlineMode;
  }

  /**
   * Closes any open lesson, shows the current page, then advances, so each call steps one lesson
   * forward.
   */
  public void showTutorialDialog(View view) {
  	if (dialog!=null) {
  		dialog.dismiss();
  	}
  	showTutorialDialog(nextDialogPage);
  	nextDialogPage++;
  }

  /**
   * Maps pages 1 to 4 to their lesson titles and layouts.
   */
  private void showTutorialDialog(int page) {
  	int layoutID=0;
  	String title = null;
  	if (page == 1) {
  		title = "Lesson 1/4: Getting Started";
  		layoutID = R.layout.dialog_tutorial1;
  	} else if (page == 2) {
  		title = "Lesson 2/4: Playing the Game";
  		layoutID = R.layout.dialog_tutorial2;
  	} else if (page == 3) {
  		title = "Lesson 3/4: The Scoreboard";
  		layoutID = R.layout.dialog_tutorial3;
  	} else if (page == 4) {
  		title = "Lesson 4/4: Options";
  		layoutID = R.layout.dialog_tutorial4;
  	}
  	
  	AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(HomeActivity.this);
  	dlgAlert.setTitle(title);
  	dlgAlert.setView(getLayoutInflater().inflate(layoutID, null));
  	dlgAlert.setCancelable(true);
  	dialog = dlgAlert.create(); 
    dialog.show();
  }
  
  /**
   * Closing a lesson also stores that the tutorial should not open automatically again.
   */
  public void closeTutorialDialog(View view) {
  	dialog.dismiss();
  	settings.edit().putBoolean(Preferences.SHOW_TUTORIAL, false).commit();
  }
  
	@Override
	public void onBackPressed() {
 		// Back does not return to the previous screen: it opens a web page and finishes this
 		// activity.
 		Intent intent = new Intent(this, WebViewActivity.class);
    intent.putExtra(WebViewActivity.TITLE, "More");
    intent.putExtra(WebViewActivity.URL, "http://more.example/more_from_us.html");
  	startActivity(intent);
  	finish();
	}

  public void openFacebookMenu(View view) {
  	Log.d("Home", "showFacebook");
  	
  	Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"));
  	
  	// Opens the page in an app that handles the fb scheme if one is installed, otherwise in the
  	// browser.
  	List<ResolveInfo> activities = getPackageManager().queryIntentActivities(appIntent, 0);
    
    if (activities.size() > 0) {
    	startActivity(appIntent);
    } else {
    	Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/exampledeveloper"));
    	startActivity(webIntent);
    }
  }

  

}
