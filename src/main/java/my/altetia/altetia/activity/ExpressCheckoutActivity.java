/*
 * Asks the user to confirm an express checkout, performs it against a URL passed in the intent and
 * reports the outcome. onCreate reads the URL and title, shows the hotel name and room, registers
 * the dialog-close listener and opens the yes/no dialog. Yes starts ExpressCheckoutAPI, which
 * shows a progress dialog, fetches the result off the main thread and then shows a success or
 * failure dialog, or hands a refresh or home-mode switch to AppService based on the status code.
 * The task reaches the activity only through a weak reference and checks it for null at each step.
 */
package my.altetia.altetia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.ExpressCheckoutModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

public class ExpressCheckoutActivity extends CoreActivity {

    private ProgressDialog progressDialog;
    /**
     * Weak reference handed to the background task so the task does not keep a closed activity
     * alive; every use checks for null.
     */
    private WeakReference<ExpressCheckoutActivity> weakAct = new WeakReference<>(this);

    public static final String BUNDLE_URL = "BUNDLE_URL";
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    String url;
    LinearLayout linearLayout;

    TimeLineApiModel.LangModel labels;


    /**
     * The success dialog always uses the successful-checkout title; the failure title, and the
     * button text for both, depend on whether pms_integration equals 1.
     */
    void doOkDialog(boolean flag) {
        String title;
        String button;
        if (Core.getInstance().getDataHolder().getTimeLineApiModel().getPms_integration() == 1) {
            title = labels.getTitles().getPms_oops();
            button = labels.getTitles().getPms_ok();
        } else {
            title = labels.getTitles().getOops();
            button = labels.getButtons().getOk();
        }

        // 18: checkout succeeded, 19: checkout failed
        if (flag)
            doGeneralDialog(this, labels.getTitles().getSuccessful_checked_out(), button, null, 18);
        else
            doGeneralDialog(this, title, button, null, 19);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_checkout);
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        BlurBehind.getInstance().setBackground(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            finish();
        else {
            // A missing URL or name extra becomes an empty string.
            url = bundle.getString(BUNDLE_URL, "");
            setTitle(bundle.getString(BUNDLE_NAME, ""));
        }
        chatLy.setVisibility(View.VISIBLE);
        TextViewPlus compaireList = findViewById(R.id.checkout_hotel_name_and_roomno);
        // The hotel name and room number are formatted into a string resource and rendered with
        // Html.fromHtml, so markup in that resource is shown as styling.
        compaireList.setText(Html.fromHtml(String.format(getResources().getString(R.string.express_checkout_hotel_name_roomno),
                Core.getInstance().getDataHolder().getTimeLineApiModel().getHotels().getName(),
                Core.getInstance().getDataHolder().getLoginData().getPms_room())));

        setExpressCheckoutDialogCloseListener(new ShareActivity.ExpressCheckoutDialogListener() {
            @Override
            public void onExpresscheckoutDialogOkClose(boolean ok) {
                // An OK close with ok true switches the app to home mode; otherwise this screen is
                // closed.
                if (ok)
                    AppService.refreshToHomeMode();
                else {
                    Activity activity = weakAct.get();
                    if (activity != null)
                        activity.finish();
                }
            }


            @Override
            public void onExpresscheckoutDialogYesNoClose(boolean Yes) {
                if (Yes) {
                    // A new task is created for each confirmation, sharing the same weak
                    // reference.
                    new ExpressCheckoutAPI(url, weakAct).execute();
                } else {
                    Activity activity = weakAct.get();
                    if (activity != null)
                        activity.finish();
                }
            }


        });
        String title = labels.getTitles().getAre_you_sure_you_want_to_express_check_out();
        String yes = labels.getTitles().getPms_yes();
        String no = labels.getTitles().getPms_no();
        // 17: ask whether to express check out
        doGeneralDialog(this, title, yes, no, 17);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity, only the weak one
     * passed in.
     */
    static class ExpressCheckoutAPI extends AsyncTask<Void, Void, Void> {
        private String url;
        private WeakReference<ExpressCheckoutActivity> weakAct;
        private Pair<ExpressCheckoutModel, Integer> resultPair;

        ExpressCheckoutAPI(String u, WeakReference<ExpressCheckoutActivity> w) {
            url = u;
            weakAct = w;
        }

        @Override
        protected void onPreExecute() {
            ExpressCheckoutActivity activity = weakAct.get();
            if (activity != null) {
                activity.progressDialog = ProgressDialogUtil.setupLoadingDialog(activity, activity.labels.getMessages().getLoading(), false);
                // The dialog is built even when the activity is finishing, but it is only shown
                // while the activity is still open.
                if (!activity.isFinishing())
                    activity.progressDialog.show();
            }
            super.onPreExecute();
        }

        /**
         * Start time of the request, recorded at the top of doInBackground and used in
         * onPostExecute to enforce a minimum display time for the progress dialog.
         */
        long mLastClickTime;


        @Override
        protected Void doInBackground(Void... voids) {
            mLastClickTime = SystemClock.elapsedRealtime();
            resultPair = Core.getInstance().getAppService().getExpressCheckout(url);
            return null;
        }

        /**
         * Fetches the activity again because it may have closed during the delay. Status 200 shows
         * success, 107 shows the refresh dialog, 108 switches to home mode, and any other code
         * shows the failure dialog.
         */
        private void doStuff() {
            ExpressCheckoutActivity activity = weakAct.get();
            if (activity != null) {
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                if (resultPair.second == 200)
                    activity.doOkDialog(true);
                else if (resultPair.second == 107)
                    AppService.showRefreshDialog();
                else if (resultPair.second == 108)
                    AppService.refreshToHomeMode();
                else
                    activity.doOkDialog(false);
            }
        }

        @Override
        protected void onPostExecute(Void voids) {
            ExpressCheckoutActivity activity = weakAct.get();
            if (activity != null) {
                // If the request returned within 500 ms, handling is delayed a further 500 ms so
                // the loading dialog does not just flash. Example: a 200 ms response is handled
                // about 700 ms after the start. The Handler is created on the main thread, where
                // onPostExecute runs, so doStuff also runs there.
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doStuff();
                        }
                    }, 500);
                } else {
                    doStuff();
                }
            }

            super.onPostExecute(voids);
        }

    }
}
