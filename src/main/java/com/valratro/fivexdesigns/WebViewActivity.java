/*
 * Shows the page named by the web_url extra in an in-app WebView, with a progress bar visible
 * while a page loads. A button opens the same address in an outside app. Back first walks the
 * WebView's own history before leaving the activity. reloadRunnable reloads the original url one
 * second after a result for request 212 arrives.
 */
package com.valratro.fivexdesigns;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.valratro.fivexdesigns.dialog.DialogHelper;
import com.valratro.fivexdesigns.util.ErrorLogger;
import com.valratro.fivexdesigns.util.AppUtils2;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

public class WebViewActivity extends AppCompatActivity{

    private String tag = WebViewActivity.class.getSimpleName();
    private ProgressBar progressBar;
    public Handler handler = new Handler();
    private WebView webView;
    /**
     * The address from the launch intent. Both the reload and the open-outside button use it, not
     * the page currently shown.
     */
    private String url;

    /**
     * Drives progressBar: visible when a page starts, gone when it finishes.
     */
    private class PageLoadClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, final String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            ErrorLogger.logDebug(tag, "onPageFinished url:" + url);
        }

        @Override
        public void onPageStarted(WebView view, final String url, final Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for 212 triggers the reload. The pending one is removed first, so only
        // one is ever queued.
        if (requestCode == 212) {
            handler.removeCallbacks(reloadRunnable);
            handler.postDelayed(reloadRunnable, 1000L);
        }

    }

    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("web_url")) {
            url = getIntent().getExtras().getString("web_url");
        } else {
            finish();
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView = (WebView) findViewById(R.id.webview);
        // JavaScript, image loading, content access and file access are all turned on before the
        // first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageLoadClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        ErrorLogger.logDebug(tag, "web_url:" + url);
        // When offline, no page is loaded and the connection alert is shown instead.
        if (AppUtils2.isNetworkAvailable(getActivity())) {
            webView.loadUrl(url);
        } else {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
        }

        ImageView imgOpenExternal = (ImageView)findViewById(R.id.img_buy);
        imgOpenExternal.setOnClickListener(view -> {
            try {
                // A missing or empty url makes the button do nothing.
                if (url == null || url.length() == 0) return;
                // ACTION_VIEW lets any app registered for the address handle it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivityForResult(i, 108);
            }catch(Exception e){
                ErrorLogger.logException(e);
            }
        });

    }


    @Override
    public void onBackPressed() {
        // For example, after following two links, two back presses return to the first page and a
        // third closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes its own pending copy, so a repeated post cannot stack reloads.
            WebViewActivity.this.handler.removeCallbacks(WebViewActivity.this.reloadRunnable);
            WebViewActivity.this.webView.loadUrl(WebViewActivity.this.url);
        }
    };

}
