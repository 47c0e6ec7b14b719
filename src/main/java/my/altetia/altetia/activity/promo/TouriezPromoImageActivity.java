/*
 * Shows one promotion whose address arrives in the intent extras, fetched on a background task and
 * then shown as price, image, name and description. onCreate loads the label set, binds the views
 * and starts GetMenuLevelOne. Its doInBackground stores a (model, status) pair in resultPair,
 * which onPostExecute reads on the UI thread to pick an outcome. When the promotion is unavailable
 * (status 117, or status 200 with a false flag), the screen closes if it was opened from a
 * notification, or otherwise restarts the app at the splash screen through refreshPromo.
 */
package my.altetia.altetia.activity.promo;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.TouriezSplash;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.TouriezCoreActivity;
import my.altetia.altetia.model.LatestUpdatesModel;
import my.altetia.altetia.model.ListModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.DividerItemDecoration;
import my.altetia.altetia.utils.JustifyCustomTextView;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.BlurBehind;

public class TouriezPromoImageActivity extends TouriezCoreActivity {

    JustifyCustomTextView description;
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    public static final String BUNDLE_URL = "BUNDLE_URL";
    /**
     * Promotion address handed to the service; it is empty when the extras have no BUNDLE_URL
     * entry.
     */
    String url;
    TextView details;
    TextView name;
    /**
     * Label set that supplies the section titles here and the snackbar messages in onPostExecute.
     */
    TimeLineApiModel.LangModel lgm;
    RelativeLayout layout;
    NestedScrollView scrollView;
    ProgressBar progressBar;
    ImageView image;
    ListModel detail;
    RecyclerView recyclerViewAdsImg;
    RelativeLayout contentLayout;
    /**
     * True when the intent carried NOTIF; on failure it decides between closing this screen and
     * restarting the app.
     */
    boolean fromNotif;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needDisplayTopIcon = false;
        setContentView(R.layout.activity_promo_ads_image);
        // Loaded before any view text is set, because both section titles and every later error
        // message read from it.
        lgm = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);
        TextViewPlus textViewPlus = findViewById(R.id.promo_img_desc_title);
        textViewPlus.setTextColor(Color.BLACK);
        textViewPlus.setText(lgm.getTitles(true).getDescription());
        chatLy.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras();


        // NOTIF defaults to false, so a plain launch takes the refreshPromo and snackbar branches
        // on failure.
        if (bundle != null) {
            fromNotif = bundle.getBoolean("NOTIF", false);
        }
        url = bundle.getString(BUNDLE_URL, "");
        setTitle(bundle.getString(BUNDLE_NAME));
        getToolbar().setBackgroundColor(Core.getInstance(true).getDataHolder().getBaseColor());

        BlurBehind.getInstance().setBackground(this);
        layout = findViewById(R.id.promo_img_main_layout);
        progressBar = findViewById(R.id.promo_img_progress_bar);
        contentLayout = findViewById(R.id.promo_img_content_layout);
        scrollView = findViewById(R.id.promo_img_scroll_view);
        image = findViewById(R.id.promo_img_image);
        name = findViewById(R.id.promo_img_name);
        description = findViewById(R.id.promo_img_description);
        details = findViewById(R.id.promo_img_details);
        textViewPlus = findViewById(R.id.prom_img_title);
        textViewPlus.setTextColor(Color.BLACK);
        textViewPlus.setText(lgm.getTitles(true).getDetails());

        recyclerViewAdsImg = findViewById(R.id.promo_img_recycler_view_ads_img);
        // The list gets a divider spaced 13 dp (converted to pixels) and has nested scrolling
        // turned off, so the outer NestedScrollView does the scrolling.
        recyclerViewAdsImg.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerViewAdsImg.addItemDecoration(new DividerItemDecoration(getApplicationContext(), Math.round(Utils.convertDpToPixel(13, getApplicationContext())), R.drawable.recycler_view_list_divider));
        recyclerViewAdsImg.setItemAnimator(new DefaultItemAnimator());
        recyclerViewAdsImg.setNestedScrollingEnabled(false);
        // Started last because doInBackground reads url and fromNotif, which must already be set.
        new GetMenuLevelOne().execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
    }

    /**
     * Relaunches the splash screen with FORCE_HOME and KEEP_LOGIN in a cleared new task, then
     * finishAffinity ends this activity and the ones below it in the same affinity.
     */
    void refreshPromo() {
        Intent intent = new Intent(Core.getInstance(true).getDataHolder().getCurrentActivity(),
                TouriezSplash.class);
        intent.putExtra("FORCE_HOME", true);
        intent.putExtra("KEEP_LOGIN", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startChildActivity(intent);
        ActivityCompat.finishAffinity(this);
    }

    /**
     * Fetches the promotion detail off the main thread and applies the result to the views in
     * onPostExecute.
     */
    class GetMenuLevelOne extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute; first is the response model, second
         * the status code that picks the branch.
         */
        private Pair<LatestUpdatesModel, Integer> resultPair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            AppService service = Core.getInstance(true).getAppService();
            resultPair = service.getTouriezPromoMovieDetail(url, fromNotif, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The spinner is removed before every branch, including the error ones.
            layout.removeView(progressBar);
            if (resultPair.second == 200) {
                try {

                    // A status of 200 with a false flag takes the same path as status 117.
                    if (!resultPair.first.isFlag()) {
                        if (fromNotif) {
                            finish();
                        } else {
                            refreshPromo();
                        }
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        detail = resultPair.first.getLatestUpdate();
                        String price = detail.getPrice();
                        String discountPrice = detail.getDiscount_price();
                        // Example: price "100" and discount "80" show a struck-out "code 100", the
                        // sale badge and "code 80". A discount alone shows only the new price, a
                        // price alone uses the price-only label, and neither shows no price.
                        if (!(discountPrice == null || discountPrice.isEmpty())) {
                            if (!(price == null || price.isEmpty())) {
                                TextViewPlus oldprice = findViewById(R.id.promo_img_on_sale_old_price);
                                oldprice.setText(detail.getCurrencyCode() + " " + price);
                                // The strike flag is set and then invalidate is called so the view
                                // redraws with the line through the old price.
                                oldprice.addStrike = true;
                                oldprice.invalidate();
                                oldprice.setVisibility(View.VISIBLE);
                                ImageView onSale = findViewById(R.id.promo_img_on_sale);
                                onSale.setVisibility(View.VISIBLE);
                            }
                            LinearLayout onSaleNewPriceLy = findViewById(R.id.promo_img_on_sale_new_price_ly);
                            TextViewPlus onSaleNewPrice = findViewById(R.id.promo_img_on_sale_new_price);
                            onSaleNewPrice.setText(detail.getCurrencyCode() + " " + discountPrice);
                            onSaleNewPriceLy.setVisibility(View.VISIBLE);
                        } else if (!(price == null || price.isEmpty())) {
                            TextViewPlus mprice = findViewById(R.id.promo_img_price_only);
                            mprice.setText(detail.getCurrencyCode() + " " + price);
                            mprice.setVisibility(View.VISIBLE);
                        }
                        // An empty image string skips loading and leaves the image view as the
                        // layout defines it.
                        if (!detail.getImage().isEmpty())
                            Picasso.get().load(detail.getImage()).into(image);

                        String titleName = detail.getName();
                        String descriptionName = detail.getDescription();
                        // The summary card is filled only when both name and description are
                        // non-empty; if either is missing, the whole card is hidden.
                        if (!(titleName == null || titleName.isEmpty()) && !(descriptionName == null || descriptionName.isEmpty())) {
                            name.setText(detail.getName());
                            description.setText(detail.getDescription());
                            description.postHyperLink(description);
                        } else {
                            findViewById(R.id.touriez_promo_summary_card).setVisibility(View.GONE);
                        }

                        // On the success path the details card and the ads list are always hidden.
                        findViewById(R.id.promo_img_details_card).setVisibility(View.GONE);
                        recyclerViewAdsImg.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    String msg = lgm.getMessages(true).getError();
                    Snackbar.make(activityContainer, msg, Snackbar.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (resultPair.second == 117) {
                if (fromNotif) {
                    finish();
                } else {
                    refreshPromo();
                }
            } else {
                String msg;
                // Status 102 picks the no-internet text and any other status the generic error.
                // Opened from a notification, the screen closes without showing the message.
                if (resultPair.second == 102) {
                    msg = lgm.getMessages(true).getNo_internet_found();
                } else {
                    msg = lgm.getMessages(true).getError();
                }
                if (fromNotif) {
                    finish();
                } else {
                    Snackbar.make(activityContainer, msg, Snackbar.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(result);
        }
    }

}
