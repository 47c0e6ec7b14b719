/*
 * Shows a list of entries loaded from a URL passed in the launching intent, and offers to dial an
 * entry's number. onCreate reads the extras, sets up the toolbar and RecyclerView, then starts
 * GetMenuLevelOne. GetMenuLevelOne calls AppService.getUsefulNumbers off the main thread. Back on
 * the main thread it removes the progress bar and either installs a UsefulNumbersDetailListAdapter
 * or reports the status code. SendUsefulNoApi handles one chosen item: it calls
 * getSendUsefulNumbers with the item's URL behind a loading dialog, reports the status the same
 * way, then asks in a bottom sheet whether to call the item and opens the dialer on confirmation.
 * Both tasks rely on the labels and url fields set in onCreate.
 */
package my.altetia.altetia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.UsefulNumbersDetailListAdapter;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.core.AltetiaDialogs;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.UsefulNumbersDetailApiModel;
import my.altetia.altetia.utils.DividerItemDecoration;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

public class UsefulNumbersDetailActivity extends CoreActivity {
    /**
     * Extra keys: BUNDLE_NAME becomes the screen title, and BUNDLE_URL is the address the list is
     * loaded from.
     */
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    public static final String BUNDLE_URL = "BUNDLE_URL";
    /**
     * Localized strings taken once in onCreate; both tasks read messages and button texts from it,
     * so it must be set before either task runs.
     */
    TimeLineApiModel.LangModel labels;
    RelativeLayout layout;
    /**
     * Shown while the list loads; GetMenuLevelOne removes it from layout rather than hiding it.
     */
    ProgressBar progressBar;
    /**
     * Falls back to an empty string when the extra is absent, and is read later by GetMenuLevelOne
     * on a worker thread.
     */
    String url;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useful_numbers_detail);
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        Bundle bundle = getIntent().getExtras();
        url = bundle.getString(BUNDLE_URL, "");

        setTitle(bundle.getString(BUNDLE_NAME));
        // The toolbar color comes from the shared data holder, not from the theme.
        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        BlurBehind.getInstance().setBackground(this);

        layout = findViewById(R.id.activity_useful_numbers_detail_main_layout);
        progressBar = findViewById(R.id.activity_useful_numbers_detail_progress_bar);

        recyclerView = findViewById(R.id.activity_useful_numbers_detail_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The 13 dp value is converted to pixels and rounded to an int before
        // DividerItemDecoration receives it.
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), Math.round(my.altetia.altetia.utils.Utils.convertDpToPixel(13.0F, getApplicationContext())), R.drawable.recycler_view_list_divider));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // chatLy is inherited from CoreActivity; its indicator is refreshed in onResume.
        chatLy.setVisibility(View.VISIBLE);
        // Loading starts only after the views are found, because onPostExecute uses layout,
        // progressBar and recyclerView.
        new GetMenuLevelOne().execute();
    }

    public class SendUsefulNoApi extends AsyncTask<Void, Void, Void> {
        UsefulNumbersDetailApiModel.ItemDetails details;
        private ProgressDialog progressDialog;
        /**
         * first holds the response body and second the status code; only the code is read here.
         */
        private Pair<UsefulNumbersDetailApiModel.ItemDetails, Integer> resultPair;

        public SendUsefulNoApi(UsefulNumbersDetailApiModel.ItemDetails details) {
            this.details = details;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the request starts; onPostExecute dismisses it.
            progressDialog = ProgressDialogUtil.setupLoadingDialog(UsefulNumbersDetailActivity.this, labels.getMessages().getLoading(), true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread, so it must not touch views; the result waits in resultPair
            // for onPostExecute.
            resultPair = Core.getInstance().getAppService().getSendUsefulNumbers(details.getUrl());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The check keeps dismiss from running on a dialog that is not showing.
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Status handling: 200 does nothing, 107 calls AppService.showRefreshDialog, and 108
            // calls AppService.refreshToHomeMode. 102 shows the no-internet message, and any other
            // code shows the generic error, both as a short Snackbar on activityContainer.
            if (resultPair.second == 200) { // successful call
            } else {
                String text;
                if (resultPair.second == 107) {
                    AppService.showRefreshDialog();
                } else if (resultPair.second == 108) {
                    AppService.refreshToHomeMode();
                } else {
                    if (resultPair.second == 102) { // no internet
                        text = labels.getMessages().getNo_internet_found();
                    } else {
                        text = labels.getMessages().getError();
                    }
                    Snackbar.make(activityContainer, text, Snackbar.LENGTH_SHORT).show();
                }
            }

            // The call prompt is built after the status branch, whatever the code was. For an item
            // named Police the message is the call label, a space, then Police?. Both context
            // arguments are the activity stored in the data holder, not this instance.
            BottomSheetDialog dialog = Core.getInstance().getAltetiaDialogs().bottomDialog(
                    Core.getInstance().getDataHolder().getActivity(),
                    Core.getInstance().getDataHolder().getActivity(),
                    labels.getButtons().getOk(),
                    labels.getButtons().getCancel(),
                    null,
                    labels.getButtons().getCall() + " " + details.getName() + "?",
                    null,
                    0,
                    new AltetiaDialogs.BottomSheetListener() {
                        @Override
                        public void onButton1Clicked(BottomSheetDialog dialog) {
                            dialog.dismiss();
                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // user still places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + details.getNumber()));
                            startActivity(intent);
                        }

                        @Override
                        public void onButton2Clicked(BottomSheetDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onButton3Clicked(BottomSheetDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onDismiss(BottomSheetDialog dialog) {

                        }
                    });

            // The null check skips the prompt if bottomDialog returned no dialog.
            if (dialog != null) {
                // Touching outside does not close the sheet; only its buttons or Back do.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the chat indicator each time the screen comes back to the foreground.
        setupChatIndicator();
    }

    /**
     * Loads the list once per launch; in this file it is started only from onCreate.
     */
    class GetMenuLevelOne extends AsyncTask<Void, Void, Void> {
        private Pair<UsefulNumbersDetailApiModel, Integer> resultPair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Uses the url read in onCreate.
            resultPair = Core.getInstance().getAppService().getUsefulNumbers(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Removed before the status check, so the spinner goes away on success and on every
            // failure.
            layout.removeView(progressBar);

            if (resultPair.second == 200) { // successful call
                // The items list is passed to the adapter as is.
                List<UsefulNumbersDetailApiModel.ItemDetails> data = resultPair.first.getItems();
                UsefulNumbersDetailListAdapter adapter = new UsefulNumbersDetailListAdapter(UsefulNumbersDetailActivity.this, data);
                recyclerView.setAdapter(adapter);
            } else {
                String text;
                // Same status dispatch as in SendUsefulNoApi.onPostExecute.
                if (resultPair.second == 107) {
                    AppService.showRefreshDialog();
                } else if (resultPair.second == 108) {
                    AppService.refreshToHomeMode();
                } else {
                    if (resultPair.second == 102) { // no internet
                        text = labels.getMessages().getNo_internet_found();
                    } else {
                        text = labels.getMessages().getError();
                    }
                    Snackbar.make(activityContainer, text, Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }
}
