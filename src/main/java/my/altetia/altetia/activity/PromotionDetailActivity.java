/*
 * Shows the details of one promotion, fetched by the address passed in the intent extras. onCreate
 * loads the localized labels and binds the views, then starts GetPromotionDetail. That task calls
 * AppService.getPromotionDetail in the background and keeps the returned model and status code in
 * a pair. onPostExecute then removes the progress bar and either fills the views or handles the
 * status code.
 */
package my.altetia.altetia.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.ItemDetailModel;
import my.altetia.altetia.model.PromotionItemModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.BlurBehind;

public class PromotionDetailActivity extends CoreActivity {

    /**
     * Extra holding the address that GetPromotionDetail passes to getPromotionDetail; it defaults
     * to an empty string when absent.
     */
    public static final String BUNDLE_URL = "BUNDLE_URL";
    /**
     * Extra whose value becomes the toolbar title.
     */
    public static final String BUNDLE_NAME = "BUNDLE_NAME";

    CoreActivity activity;
    TextViewPlus descriptionTV;
    ImageView titleImage;
    TextView titleTextView;
    ProgressBar progressBar;
    LinearLayout mainLayout;
    LinearLayout linearLayout;
    ImageView onSale;

    String url;

    /**
     * Read once in onCreate and reused by onPostExecute to pick the snackbar text.
     */
    TimeLineApiModel.LangModel labels;

    /**
     * Taken from the "NOTIF" extra, false unless the sender sets it.
     */
    boolean fromNotif;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_detail);

        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        TextViewPlus profileImageTV = findViewById(R.id.item_detail_desc_title);
        profileImageTV.setText(labels.getTitles().getDescription());

        chatLy.setVisibility(View.VISIBLE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            fromNotif = bundle.getBoolean("NOTIF", false);

        url = bundle.getString(BUNDLE_URL, "");
        setTitle(bundle.getString(BUNDLE_NAME));
        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        activity = this;
        BlurBehind.getInstance().setBackground(this);

        titleImage = findViewById(R.id.item_detail_backImage);
        titleTextView = findViewById(R.id.item_detail_title);
        onSale = findViewById(R.id.item_detail_on_sale);
        // The on-sale badge is hidden on this screen whatever the promotion holds.
        onSale.setVisibility(View.GONE);
        linearLayout = findViewById(R.id.activity_promotion_detail_linear);
        mainLayout = findViewById(R.id.activity_item_detail_main_LinearLayout);
        descriptionTV = findViewById(R.id.item_detail_description_textView);
        progressBar = findViewById(R.id.activity_promotion_detail_progress_bar);

        // Started last, so every view field is bound before onPostExecute touches it.
        new GetPromotionDetail().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so altetia stays hidden whenever the screen returns after being
        // opened with NOTIF true.
        if (fromNotif) {
            altetia.setVisibility(View.GONE);
        }
        setupChatIndicator();
    }

    class GetPromotionDetail extends AsyncTask<Void, Void, Void> {

        /**
         * first is the promotion model and second the status code; onPostExecute reads both.
         */
        Pair<PromotionItemModel, Integer> promoPair;

        @Override
        protected Void doInBackground(Void... voids) {

            AppService service = Core.getInstance().getAppService();
            // Runs off the main thread; the result is only read later in onPostExecute on the main
            // thread.
            promoPair = service.getPromotionDetail(url);


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The progress bar is removed before any branch, so it disappears on success and on
            // every error code.
            linearLayout.removeView(progressBar);

            // Only 200 fills the screen; 107 and 108 defer to AppService, and 117 closes the
            // activity without a message.
            if (promoPair.second == 200) {
                ItemDetailModel itemDetail = promoPair.first.getItem_details();
                mainLayout.setVisibility(View.VISIBLE);

                descriptionTV.setText(itemDetail.getDescription());
                descriptionTV.postHyperLink(descriptionTV);

                // A failed image load is only printed, so the name below is still set.
                try {
                    Picasso.get().load(itemDetail.getImage())
                            .into(titleImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                titleTextView.setText(itemDetail.getName());

            } else if (promoPair.second == 107) {
                AppService.showRefreshDialog();
            } else if (promoPair.second == 108) {
                AppService.refreshToHomeMode();
            } else if (promoPair.second == 117) {
                finish();
            } else {
                // 102 shows the no-internet text; any other unlisted code, such as 500, falls back
                // to the generic error.
                String errorString;
                if (promoPair.second == 102) {
                    errorString = labels.getMessages().getNo_internet_found();
                } else {
                    errorString = labels.getMessages().getError();
                }
                Snackbar.make(activityContainer, errorString, Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
