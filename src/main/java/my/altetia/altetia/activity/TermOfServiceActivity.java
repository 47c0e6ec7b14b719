package my.altetia.altetia.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.TermOfService;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;

/**
 * This class shows term of service, it is showing content which are being
 * retrieved by APIs.
 */
public class TermOfServiceActivity extends CoreActivity {

    private RelativeLayout parentLayout;
    private ProgressBar progressBar;

    private TextViewPlus txtTermOfService;

    private TimeLineApiModel.LangModel labels;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayTopIcon = false;
        setContentView(R.layout.activity_term_of_service);

        parentLayout = (RelativeLayout) findViewById(R.id.activity_term_of_services_main_layout);
        progressBar = (ProgressBar) findViewById(R.id.activity_term_of_service_progress_bar);
        txtTermOfService = (TextViewPlus) findViewById(R.id.txt_term_of_service);

        // Neither the chat entry nor the altetia view is shown on this screen.
        chatLy.setVisibility(View.GONE);
        altetia.setVisibility(View.GONE);

        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        setTitle(labels.getTitles().getTerms_of_service_title());

        new TermOfServiceApi().execute();
    }

    /**
     * This AsyncTask fetches term of service data.
     */
    private class TermOfServiceApi extends AsyncTask<Void, Void, Void> {

        /**
         * second holds the status code; first is read only when that code is 200.
         */
        private Pair<TermOfService, Integer> termOfServicePair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The language id comes from "quickSettings" and is passed as "" when nothing is
            // stored.
            SharedPreferences sp = getSharedPreferences("quickSettings", MODE_PRIVATE);
            String langId = sp.getString("langIdStr", "");

            termOfServicePair = Core.getInstance().getAppService().termOfService(langId);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The spinner is removed whatever the outcome.
            parentLayout.removeView(progressBar);

            // displays Term Of Service on TextView
            if (termOfServicePair.second == 200) {
                // The text view stays hidden unless the load returns 200.
                txtTermOfService.setText(termOfServicePair.first.getData());
                txtTermOfService.setVisibility(View.VISIBLE);
            }
            // shows an error message in case of no internet or any other error.
            else {
                // this string holds error message
                String errorMessage = "";
                // 102 means no connection; any other non-200 code shows the generic error.
                if (termOfServicePair.second == 102)
                    errorMessage = labels.getMessages().getNo_internet_found();
                else
                    errorMessage = labels.getMessages().getError();

                // error message will show on snackbar
                Snackbar.make(parentLayout, errorMessage, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

}
