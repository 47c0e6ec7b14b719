/*
 * Shows one web page in a WebView, chosen by the int in the BROWSE_WEB extra, and sets the toolbar
 * title and icon for that page type. URLs come either from models held by Core's data holder or
 * from string extras on the intent. A WebViewClient hides the page behind the progress bar while
 * loading and reveals it when loading finishes. On a load error it shows a short message and
 * clears the history after the next load, so back then leaves the activity. The back key steps
 * through web history before closing.
 */
package my.altetia.altetia.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.TimeLineApiModel;

public class HelpActivity extends CoreActivity {


    /**
     * Page type ids; a caller puts one of them under BROWSE_WEB.
     */
    public static final int FAQ = 1, TNC = 2, TRIP_ADVISOR = 3, TNU = 4, SOCIAL_MEDIA_FACEBOOK = 5, SOCIAL_MEDIA_TRIPADVISOR = 6, QR_OPEN_URL_WEBVIEW = 7;
    public static final String BROWSE_WEB = "BROWSE_WEB";


    TimeLineApiModel.LangModel lgm;
    WebView webView;
    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(my.altetia.altetia.R.layout.activity_help);


        // The label model supplies the localized titles for the terms and FAQ pages.
        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        // The chat layout is visible by default; every page type except FAQ hides it again below.
        chatLy.setVisibility(View.VISIBLE);

        webView = (WebView) findViewById(my.altetia.altetia.R.id.activity_help_webView);
        progressBar = (ProgressBar) findViewById(my.altetia.altetia.R.id.activity_help_progress);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // The WebView stays invisible until onPageFinished reveals it, which that method does only
        // while the progress bar is visible.
        webView.setVisibility(View.INVISIBLE);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());

        // The chrome client overrides onJsAlert only to call the default behaviour.
        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Without extras nothing is loaded and the title and icon are never set.
        if (getIntent().getExtras() != null) {
            String url = "";
            String title = "TripAdvisor";
            int icon = 0;
            // getInt gives 0 when the key is missing; 0 matches no case and falls to default.
            int id = getIntent().getExtras().getInt(BROWSE_WEB);

            switch (id) {

                // Every case except FAQ hides the altetia and chat views. FAQ keeps the chat layout
                // made visible above.
                case TNC:
                    altetia.setVisibility(View.GONE);
                    chatLy.setVisibility(View.GONE);

                    url = Core.getInstance().getDataHolder().getTimeLineApiModel().getTnc_url();
                    title = lgm.getTitles().getTerms_and_conditions();


                    icon = my.altetia.altetia.R.drawable.info_toolbar;

                    break;

                case TRIP_ADVISOR:
                    altetia.setVisibility(View.GONE);
                    chatLy.setVisibility(View.GONE);

                    url = getIntent().getExtras().getString("TRIP_URL");

                    title = "TripAdvisor";

                    icon = my.altetia.altetia.R.drawable.faq_toolbar;

                    break;

                case SOCIAL_MEDIA_FACEBOOK:
                    altetia.setVisibility(View.GONE);
                    chatLy.setVisibility(View.GONE);
                    title = "Facebook";
                    url = getIntent().getExtras().getString("SM_FB_URL");
                    icon = my.altetia.altetia.R.drawable.faq_toolbar;
                    break;

                case SOCIAL_MEDIA_TRIPADVISOR:
                    altetia.setVisibility(View.GONE);
                    chatLy.setVisibility(View.GONE);
                    title = "TripAdvisor";
                    url = getIntent().getExtras().getString("SM_TRIP_URL");
                    icon = my.altetia.altetia.R.drawable.faq_toolbar;
                    break;
                case TNU:

                    altetia.setVisibility(View.GONE);
                    chatLy.setVisibility(View.GONE);

                    url = Core.getInstance().getDataHolder().getIsHotelApiModel().getPassport_tnc_url();
                    title = Core.getInstance().getDataHolder().getIsHotelApiModel().getLabels().getTitles().getPs_terms_of_use();

                    icon = my.altetia.altetia.R.drawable.info_toolbar;

                    break;

                case QR_OPEN_URL_WEBVIEW:
                    altetia.setVisibility(View.GONE);
                    chatLy.setVisibility(View.GONE);

                    url = getIntent().getExtras().getString("QR_URL");
                    title = "Info";

                    icon = my.altetia.altetia.R.drawable.info_toolbar;

                    break;

                case FAQ:

                    url = Core.getInstance().getDataHolder().getTimeLineApiModel().getFaq_url();
                    title = lgm.getTitles().getFaq(false);


                    icon = my.altetia.altetia.R.drawable.faq_toolbar;

                    break;

                default:
                    // An unknown id leaves url empty and icon 0, and the title is cleared.
                    title = "";
                    break;
            }
            setTitle(title);
            setIcon(icon);

            webView.loadUrl(url);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed on ACTION_DOWN whether it goes back in web history or leaves;
        // other keys go to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        onBackPressed();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set by onReceivedError and consumed by the next onPageFinished, which wipes the whole
     * history so back exits instead of returning to the failed page.
     */
    Boolean clearHistory = false;

    /**
     * An inner class, so it drives the activity's progressBar, webView and clearHistory directly.
     */
    class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleURL(view, url);
        }

        /**
         * The API 24 overload sends the request URL to the same handler as the string overload.
         */
        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            return handleURL(view, request.getUrl().toString());

        }

        /**
         * Returning false lets the WebView load every URL itself; the handler only switches to the
         * loading state if it is not already showing.
         */
        private boolean handleURL(WebView view, String url) {
            if (progressBar.getVisibility() != View.VISIBLE) {

                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);

            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The page is revealed only when the loading state is active, so a finish event
            // outside a tracked load changes nothing.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            if (clearHistory) {
                clearHistory = false;
                view.clearHistory();
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            clearHistory = true;
            // The message load fires onPageFinished, which then clears the history because of the
            // flag set just above.
            view.loadData("Your Internet Connection May not be active ", "text/html; charset=UTF-8", null);


        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();



        webView.scrollBy(0,1);
    }
}
