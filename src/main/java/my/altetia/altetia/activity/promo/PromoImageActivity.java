/*
 * Shows one promo item: its name, prices, top image, description, details and a list of extra
 * images. onCreate reads the URL, title and NOTIF flag from the intent extras and binds all views.
 * It then starts GetMenuLevelOne, which fetches the item off the main thread and fills the views
 * in onPostExecute, or reacts to the returned status code. The url and fromNotif fields are set
 * first and then read by the task. fromNotif decides whether an empty item or a failure closes the
 * screen or takes the normal path.
 */
package my.altetia.altetia.activity.promo;

import android.content.Intent;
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
import my.altetia.altetia.activity.Splash;
import my.altetia.altetia.adapter.GenericDetailListAdapter;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.MovieDetailApiModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.DividerItemDecoration;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.BlurBehind;

public class PromoImageActivity extends CoreActivity {

    /**
     * Intent extra keys: the name becomes the toolbar title and the URL is passed to
     * getMovieDetail.
     */
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    public static final String BUNDLE_URL = "BUNDLE_URL";

    TextViewPlus description;
    TextView details;
    TextView name;

    ImageView image;
    RelativeLayout layout;
    RelativeLayout contentLayout;
    ProgressBar progressBar;
    NestedScrollView scrollView;
    MovieDetailApiModel.ItemDetails detail;

    RecyclerView recyclerViewAdsImg;
    TimeLineApiModel.LangModel labels;

    String url;

    boolean fromNotif;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_ads_image);
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        ((TextViewPlus) findViewById(R.id.promo_img_desc_title)).setText(labels.getTitles().getDescription());
        chatLy.setVisibility(View.VISIBLE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The NOTIF extra makes failures and empty items close the screen instead of showing a
            // snackbar or restarting. It also hides the altetia view in onResume.
            fromNotif = bundle.getBoolean("NOTIF", false);
        }

        Bundle b = getIntent().getExtras();
        // If the extra is absent, url is "" and that value is still passed to the fetch.
        url = b.getString(BUNDLE_URL, "");

        setTitle(b.getString(BUNDLE_NAME));

        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());

        BlurBehind.getInstance().setBackground(PromoImageActivity.this);
        layout = findViewById(R.id.promo_img_main_layout);
        progressBar = findViewById(R.id.promo_img_progress_bar);
        contentLayout = findViewById(R.id.promo_img_content_layout);
        scrollView = findViewById(R.id.promo_img_scroll_view);
        image = findViewById(R.id.promo_img_image);
        name = findViewById(R.id.promo_img_name);
        description = findViewById(R.id.promo_img_description);
        details = findViewById(R.id.promo_img_details);

        ((TextViewPlus) findViewById(R.id.prom_img_title)).setText(labels.getTitles().getDetails());

        recyclerViewAdsImg = (RecyclerView) findViewById(R.id.promo_img_recycler_view_ads_img);
        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getApplicationContext());

        recyclerViewAdsImg.setLayoutManager(mLayoutManager1);
        // The divider spacing is 13 dp, converted to pixels and rounded to an int.
        recyclerViewAdsImg.addItemDecoration(new DividerItemDecoration(getApplicationContext(), Math.round(Utils.convertDpToPixel(13, getApplicationContext())), R.drawable.recycler_view_list_divider));
        recyclerViewAdsImg.setItemAnimator(new DefaultItemAnimator());
        // Turning off nested scrolling lets the list move with the enclosing NestedScrollView
        // instead of scrolling on its own.
        recyclerViewAdsImg.setNestedScrollingEnabled(false);

        // Started last because onPostExecute writes into the views bound above.
        new GetMenuLevelOne().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fromNotif) {
            altetia.setVisibility(View.GONE);
        }
        setupChatIndicator();
    }

    /**
     * Loads the promo item details in the background and fills the screen with them.
     */
    class GetMenuLevelOne extends AsyncTask<Void, Void, Void> {

        /**
         * first is the parsed detail model and second is the status code. It is written on the
         * worker thread and read in onPostExecute, which AsyncTask runs on the main thread after
         * doInBackground returns.
         */
        private Pair<MovieDetailApiModel, Integer> resultPair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            resultPair = Core.getInstance().getAppService().getMovieDetail(url, fromNotif, true);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // The spinner is removed whatever the outcome, before any branch runs.
            layout.removeView(progressBar);
            if (resultPair.second == 200) {
                try {
                    // When item_flag is false there is nothing to show. A notification launch just
                    // closes, and any other launch restarts the app through refreshPromo.
                    if(!resultPair.first.isItem_flag()) {
                        if(fromNotif)
                            finish();
                        else
                            refreshPromo();
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        detail = resultPair.first.getItem_details();

                        String oriPrice = detail.getOri_price();
                        String discPrice = detail.getDiscount_price();

                        // Price display. With discount 80 and original 100, the old price
                        // "<currency> 100" is struck through, the sale icon appears, and the new
                        // price shows "<currency> 80". With only a discount, only the new price
                        // shows. With only an original price, the plain price view is used, and
                        // with neither, no price is shown.
                        if(discPrice != null && !discPrice.isEmpty()) {
                            if(oriPrice != null && !oriPrice.isEmpty()) {
                                TextViewPlus oriPriceTxt = ((TextViewPlus) findViewById(R.id.promo_img_on_sale_old_price));
                                oriPriceTxt.setText(detail.getCurrency()+" "+oriPrice);
                                // invalidate() requests a redraw after the addStrike field is set
                                // on the view.
                                oriPriceTxt.addStrike = true;
                                oriPriceTxt.invalidate();
                                oriPriceTxt.setVisibility(View.VISIBLE);
                                ((ImageView)findViewById(R.id.promo_img_on_sale)).setVisibility(View.VISIBLE);
                            }
                            LinearLayout discPriceLy = (LinearLayout) findViewById(R.id.promo_img_on_sale_new_price_ly);
                            ((TextViewPlus) findViewById(R.id.promo_img_on_sale_new_price)).setText(detail.getCurrency()+" "+discPrice);
                            discPriceLy.setVisibility(View.VISIBLE);
                        } else if (oriPrice != null && !oriPrice.isEmpty()) {
                            TextViewPlus oriPriceTxt = ((TextViewPlus) findViewById(R.id.promo_img_price_only));
                            oriPriceTxt.setText(detail.getCurrency()+" "+oriPrice);
                            oriPriceTxt.setVisibility(View.VISIBLE);
                        }

                        // The image is loaded only for a non-empty top image URL, and Picasso
                        // fills the view once the download finishes.
                        if(!detail.getTop_image().isEmpty()) {
                            Picasso.get().load(detail.getTop_image()).into(image);
                        }


                        name.setText(detail.getName());
                        description.setText(detail.getDescription());
                        description.postHyperLink(description);
                        // The whole details card is hidden when the details text is null or empty.
                        if(detail.getDetails() != null && !detail.getDetails().equals(""))
                            details.setText(detail.getDetails());
                        else
                            findViewById(R.id.promo_img_details_card).setVisibility(View.GONE);

                        // The adapter is attached only for a non-empty image array; otherwise the
                        // list is hidden.
                        if(detail != null && detail.getImage_list() != null && detail.getImage_list().length > 0) {
                            RecyclerView.Adapter mAdapter1 = new GenericDetailListAdapter(PromoImageActivity.this, detail.getImage_list(), false);
                            recyclerViewAdsImg.setAdapter(mAdapter1);
                            mAdapter1.notifyDataSetChanged();
                        } else {
                            recyclerViewAdsImg.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while filling the views leaves the screen open and shows the
                    // generic error message.
                    String errMsg = labels.getMessages().getError();
                    Snackbar.make(activityContainer, errMsg, Snackbar.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            else if (resultPair.second == 107) {
                // Status 107 shows the refresh dialog, and status 117 closes the screen silently.
                AppService.showRefreshDialog();
            }
            else if (resultPair.second == 117) {
                finish();
            } else {
                String errMsg;
                // Status 102 selects the no-internet message, and every other code selects the
                // generic error. A notification launch closes instead of showing either message.
                if (resultPair.second == 102) {
                    errMsg = labels.getMessages().getNo_internet_found();
                }else
                    errMsg = labels.getMessages().getError();

                if(fromNotif)
                    finish();
                else
                    Snackbar.make(activityContainer, errMsg, Snackbar.LENGTH_SHORT).show();

            }
            super.onPostExecute(aVoid);
        }
    }

    // Restarts the app from the splash screen in a fresh task, keeping the user logged in.
    void refreshPromo() {
        // The intent is built from the data holder's current activity, not from this activity.
        Intent intent = new Intent(Core.getInstance().getDataHolder().getCurrentActivity(), Splash.class);
        intent.putExtra("FORCE_HOME", true);
        intent.putExtra("KEEP_LOGIN", true);
        // CLEAR_TASK together with NEW_TASK clears the existing task, so Splash starts as its
        // root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startChildActivity(intent);
        // finishAffinity finishes this activity and those below it in the same task that share its
        // affinity.
        ActivityCompat.finishAffinity(PromoImageActivity.this);
    }
}
