/*
 * Shows an FAQ web page whose title and URL come from the core data holder's timeline model. The
 * WebView stays hidden behind a progress bar until a page finishes loading. The Back key walks
 * back through the WebView's history before it leaves the activity. When a main-frame load fails,
 * the page is replaced with a short offline message, and a flag makes the next finished page clear
 * the history.
 */
package my.altetia.altetia.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.TouriezCoreActivity;

public class TouriezHelpActivity extends TouriezCoreActivity {

    WebView webView;
    ProgressBar progressBar;
    /**
     * Written by both error callbacks and read and reset only in onPageFinished, so it links a
     * failure to the load of the message page that follows it.
     */
    Boolean clearHistory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        setTitle(Core.getInstance(true).getDataHolder().getTimeLineApiModel().getFaq().getLabel(false));
        setIcon(R.drawable.helpicon);
        chatLy.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.activity_help_webView);
        progressBar = (ProgressBar) findViewById(R.id.activity_help_progress);
        webView.getSettings().setJavaScriptEnabled(true);
        // Kept hidden until onPageFinished shows it and hides the progress bar at the same moment.
        webView.setVisibility(View.INVISIBLE);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Every navigation inside the page goes through this client, so each new link shows the
        // progress bar again.
        webView.setWebViewClient(new CustomWebViewClient());
        webView.loadUrl(Core.getInstance(true).getDataHolder().getTimeLineApiModel().getFaq().getUrl());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of Back is handled. Returning true consumes it, so one press moves
        // one page back and does not also close the activity.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
        webView.scrollBy(0, 1);
    }

    class CustomWebViewClient extends WebViewClient {

        /**
         * The views are swapped only when the bar is not already visible, so a chain of redirects
         * does not switch them back and forth.
         */
        private boolean handleURL(WebView view, String url) {
            // Let the WebView load the url itself
            // Reset progress bar for new view
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The check keeps a later finish with no new navigation from changing the views again.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
            // After an error, the next finished page wipes the history once and the flag is
            // reset, so later pages keep their history.
            if (clearHistory) {
                clearHistory = false;
                view.clearHistory();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The flag is set before loadData because the message page's own onPageFinished is
            // what clears the history, including the failed URL.
            clearHistory = true;
            view.loadData("Your Internet Connection May not be active ", "text/html; charset=UTF-8", null);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleURL(view, url);
        }

        /**
         * This overload is used on API 24 and later; the older String overload covers earlier
         * devices, and both share handleURL.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleURL(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failures of subresources such as images or scripts are ignored; only a failed main
            // document replaces the page.
            if (!request.isForMainFrame()) {
                return;
            }
            clearHistory = true;
            view.loadData("Your Internet Connection May not be active ", "text/html; charset=UTF-8", null);
        }
    }
}
