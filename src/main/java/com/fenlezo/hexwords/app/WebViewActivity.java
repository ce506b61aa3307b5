/*
 * Displays a web page in a WebView, taking its address and title from intent extras. onKeyDown
 * lets the Back key step through the page history before leaving, and the action bar's home item
 * acts as Back.
 */
package com.fenlezo.hexwords.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

/**
 * This activity shows the web page whose URL is passed in the intent.
 * */
public class WebViewActivity extends Activity {
    /**
     * Intent extra keys under which callers put the page address and the title.
     */
    public static String URL = "url";
    public static String TITLE = "title";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_web_view);

        setTitle(getIntent().getStringExtra(TITLE));

        String url = getIntent().getStringExtra(URL);
        // Without a URL extra, a fixed default page is loaded.
        if (url == null) {
            url = "http://www.reliply.org/tools/requestheaders.php";
        }

        WebView wv = (WebView) findViewById(R.id.web_view);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home in the action bar closes the screen like Back but skips the page history.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView wv = (WebView) findViewById(R.id.web_view);
        // Back first steps through pages visited in the WebView; only when there is no earlier
        // page does the key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            wv.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
