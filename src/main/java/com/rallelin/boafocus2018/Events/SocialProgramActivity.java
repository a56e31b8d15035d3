/*
 * Shows a fixed web page in a WebView below a toolbar with an up button. The toolbar title goes
 * through AppConstant.translate only when translation is enabled. The WebView runs JavaScript and
 * keeps an application cache of up to 25 MB in the app's cache directory. Links open inside the
 * WebView itself instead of another app. Both the home button and the back key close the screen.
 */
package com.rallelin.boafocus2018.Events;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;

public class SocialProgramActivity extends AppCompatActivity {

    LinearLayout rootLayout;
    WebView webView;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_program);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        webView = (WebView) findViewById(R.id.webview);
        // rootLayout is looked up here but not used again in this class.
        rootLayout = (LinearLayout) findViewById(R.id.activity_social_program);
        setupToolbar();
        setupWebView();
    }

    private void setupToolbar(){
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            if (AppConstant.isTranslationEnabled())
                getSupportActionBar().setTitle(AppConstant.translate("Things To Do At Banglore",SocialProgramActivity.this));
            else getSupportActionBar().setTitle("Things To Do At Banglore");
        }
    }

    private void setupWebView(){
        String url = "http://api.conference.example:1344/page/things-to-do";
        Log.d("Url: ", url);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 25); // 25MB
        // The cache lives under the app's own cache directory.
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load each clicked link itself instead of
                // handing it to another app.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finishScreen();
                // Returning true marks the home click as handled.
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishScreen();
    }

    public void finishScreen(){
        finish();
    }
}
