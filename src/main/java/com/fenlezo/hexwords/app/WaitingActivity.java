/*
 * Counts down on screen until a start time passed in the launching intent, then opens GameActivity
 * with the game details copied across. onCreate builds the game intent and starts a Timer that
 * ticks once per second, aligned to whole seconds. Each tick calls countDown, which posts the
 * display update to the main thread through mHandler and, once the start time has passed, cancels
 * the timer and launches the game. onStop cancels the timer and onRestart schedules a fresh one,
 * because a cancelled Timer cannot be reused.
 */
package com.fenlezo.hexwords.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This activity is shown before the Game activity. It counts down seconds
 * until the game starts.
 * */
public class WaitingActivity extends Activity {
    /**
     * Created in onCreate on the main thread, so runnables posted to it update views on that
     * thread rather than on the timer thread.
     */
    private Handler mHandler;
    private Intent gameIntent;
    private long gameStartTime;
    private Timer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // lock small and normal screens to portrait, larger ones to landscape
        if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_waiting);

        mHandler = new Handler();
        // Milliseconds on the System.currentTimeMillis clock; a missing extra gives 0, which is
        // already past, so the first tick starts the game.
        gameStartTime = getIntent().getLongExtra("rz.scrambler.START_TIME", 0);

        // All extras are copied now, so the launch in countDown needs only this prepared intent;
        // missing integer extras pass on as 0.
        gameIntent = new Intent(this, GameActivity.class);
        gameIntent.putExtra("rz.scrambler.USER_NAME", getIntent().getStringExtra("rz.scrambler.USER_NAME"));
        gameIntent.putExtra("rz.scrambler.GAME_ID", getIntent().getStringExtra("rz.scrambler.GAME_ID"));
        gameIntent.putExtra("rz.scrambler.LANGUAGE", getIntent().getStringExtra("rz.scrambler.LANGUAGE"));
        gameIntent.putExtra("rz.scrambler.TOTAL_WORD_COUNT", getIntent().getIntExtra("rz.scrambler.TOTAL_WORD_COUNT", 0));
        gameIntent.putExtra("rz.scrambler.TOTAL_SCORE", getIntent().getIntExtra("rz.scrambler.TOTAL_SCORE", 0));
        gameIntent.putExtra("rz.scrambler.TILES", getIntent().getStringExtra("rz.scrambler.TILES"));
        gameIntent.putExtra("rz.scrambler.POINTS", getIntent().getStringExtra("rz.scrambler.POINTS"));
        gameIntent.putExtra("rz.scrambler.START_TIME", gameStartTime);

        long now = System.currentTimeMillis();
        // Rounds up to the next whole second: at now = 12345 this gives 13000, so the first tick
        // comes 655 ms later and later ticks land near whole seconds.
        long nextSecond = (now / 1000) * 1000 + 1000;

        countDownTimer = new Timer();
        TimerTask countDownTask = new TimerTask() {
            @Override
            public void run() {
                countDown();
            }
        };
        countDownTimer.scheduleAtFixedRate(countDownTask, nextSecond - now, 1000);

        Log.d("Waiting", "Init ad");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop cancelled the ticks: they start again on the next whole second
        long now = System.currentTimeMillis();
        // A new Timer is needed because the cancel in onStop leaves the old one unable to schedule
        // tasks.
        countDownTimer = new Timer();
        countDownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                countDown();
            }
        }, (now / 1000) * 1000 + 1000 - now, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void countDown() {
        final long now = System.currentTimeMillis();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Shows whole seconds left with one second added, so with the start 2500 ms away
                // the text reads 3; once the start has passed the result is 0, and the toast
                // appears.
                long timeLeft = (gameStartTime + 1000 - now) / 1000;
                if (timeLeft < 0) timeLeft = 0;
                ((TextView) findViewById(R.id.textCountDown)).setText("" + timeLeft);
                if (timeLeft == 0) {
                    Toast.makeText(WaitingActivity.this, "Arranging the tiles", Toast.LENGTH_LONG).show();
                }
            }
        };
        mHandler.post(r);
        // Uses the same now as the display, so on the tick after the start time the text shows 0
        // just as the game opens and this activity leaves the back stack.
        if (now > gameStartTime) {
            countDownTimer.cancel();
            startActivity(gameIntent);
            finish();
        }
    }
}
