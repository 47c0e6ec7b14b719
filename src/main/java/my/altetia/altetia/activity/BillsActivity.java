/*
 * Shows a bill list loaded from the URL given in the launching intent, with the screen title also
 * taken from the intent. onCreate reads labels, colours the toolbar and starts a BiilsAPI task.
 * The task fetches off the main thread and, back on it, removes the progress bar and either fills
 * the list and slides in a total bar or shows an error message. The task reaches the activity only
 * through a weak reference, so a result that arrives after the activity is gone is dropped.
 */
package my.altetia.altetia.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.lang.ref.WeakReference;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.BillsAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.core.RecyclerSectionItemDecoration;
import my.altetia.altetia.model.BillsModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.BlurBehind;

public class BillsActivity extends CoreActivity {

    /**
     * Intent extra keys: BUNDLE_URL holds the address the bills are fetched from and BUNDLE_NAME
     * the title; both default to an empty string when absent.
     */
    public static final String BUNDLE_URL = "BUNDLE_URL";
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    String url;

    TimeLineApiModel.LangModel lgm;
    TimeLineApiModel.Hotels lgmHotel;

    RelativeLayout layout;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    /**
     * Handed to the background task so a pending fetch does not keep this activity alive once it
     * is destroyed.
     */
    WeakReference<BillsActivity> weakAct = new WeakReference<>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bills);

        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        lgmHotel = Core.getInstance().getDataHolder().getTimeLineApiModel().getHotels();


        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
        } else {
            url = extras.getString(BUNDLE_URL, "");
            String activityTitle = extras.getString(BUNDLE_NAME, "");
            setTitle(activityTitle);

            getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
            BlurBehind.getInstance().setBackground(BillsActivity.this);

        }

        layout = (RelativeLayout) findViewById(R.id.activity_bills_main_layout);

        progressBar = (ProgressBar) findViewById(R.id.activity_bills_progress_bar);


        chatLy.setVisibility(View.VISIBLE);

        // The fetch starts on every onCreate, so a recreated activity loads the bills again.
        BiilsAPI bApi = new BiilsAPI(url, weakAct);
        bApi.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
    }

    /**
     * Only configures the list; the task attaches the adapter afterwards. The currency is passed
     * to the section decoration along with the header height.
     */
    private void displayBillsList(String currency) {
        recyclerView = (RecyclerView) findViewById(R.id.activity_bills_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // section header shown above the first item
        RecyclerSectionItemDecoration sectionItemDecoration =
                new RecyclerSectionItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_section_header_height),
                        true,
                        new RecyclerSectionItemDecoration.SectionCallback() {
                            // Exactly one header is drawn, above the first row, and its text is
                            // the same label for any position.
                            @Override
                            public boolean isSection(int position) {
                                return position == 0;
                            }

                            @Override
                            public CharSequence getSectionHeader(int position) {
                                return lgm.getTitles().getNoo();
                            }
                        }, -1, currency);


        recyclerView.addItemDecoration(sectionItemDecoration);


        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Change animations are switched off so rows updated in place are redrawn without the
        // default cross-fade.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }


    private void displayErr() {
        TextViewPlus textViewPlus = (TextViewPlus) findViewById(R.id.activity_bills_err_msg);
        textViewPlus.setVisibility(View.VISIBLE);
        textViewPlus.setText(lgm.getTitles().getUnable_to_locate_your_bill_information_please_contact_front_office_for_more_info());
    }

    /**
     * Shows or hides the bottom bar with the total and disclaimer. When shown, the total is
     * formatted from the bills_total_price string with the label, currency and amount in that
     * order; when hidden, both the bar and its line become GONE.
     */
    void setOverlay(boolean isLoaded, String totalPrice, String currency, String tos) {

        LinearLayout un_bar = (LinearLayout) findViewById(R.id.bills_bar_view);
        View un_bar_line = findViewById(R.id.bills_overlay_bottom_line);

        if (isLoaded) {
            TextViewPlus txtTotalPrice = (TextViewPlus) findViewById(R.id.bills_overlay_total_price);
            txtTotalPrice.setText(String.format(getResources().getString(R.string.bills_total_price), lgm.getTitles().getPms_total(), currency, totalPrice));

            TextViewPlus txtTos = (TextViewPlus) findViewById(R.id.bills_overlay_tos);
            txtTos.setText(tos);

            un_bar.setVisibility(View.VISIBLE);
            un_bar_line.setVisibility(View.VISIBLE);

            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.slide_bottom_in);
            // One animation object drives both the bar and its line so they slide in together over
            // 800 ms, and fill-after keeps them at the end position instead of snapping back.
            bottomUp.setDuration(800);
            bottomUp.setFillAfter(true);
            bottomUp.setFillEnabled(true);

            un_bar.startAnimation(bottomUp);
            un_bar_line.startAnimation(bottomUp);
        } else {

            un_bar.setVisibility(View.GONE);
            // Clearing the animation drops any fill-after transform left from an earlier slide-in
            // before the views are laid out again.
            un_bar.clearAnimation();
            un_bar.requestLayout();

            un_bar_line.setVisibility(View.GONE);
            un_bar_line.clearAnimation();
            un_bar_line.requestLayout();
        }
    }

    /**
     * Static so it holds no implicit reference to the activity; only the weak reference connects
     * them.
     */
    static class BiilsAPI extends AsyncTask<Void, Void, Void> {

        private String url;
        private WeakReference<BillsActivity> weakAct;
        /**
         * Bills model paired with a status code; written in doInBackground and read in
         * onPostExecute, which runs after it on the main thread.
         */
        private Pair<BillsModel, Integer> resultPair;

        BiilsAPI(String url, WeakReference<BillsActivity> weakAct) {
            this.url = url;
            this.weakAct = weakAct;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            resultPair = Core.getInstance().getAppService().getBills(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            final BillsActivity act = weakAct.get();

            if (act != null) {
                // The spinner is removed for every outcome, as long as the activity still exists.
                act.layout.removeView(act.progressBar);
                // Only status 200 with at least one revenue item shows the list: a 200 response
                // with three items gives three rows plus the total bar, while a 200 with an empty
                // list or a status such as 404 shows the error text instead.
                if (resultPair.second == 200) {
                    BillsModel.Data data = resultPair.first.getData();
                    List<BillsModel.Revenue> itemList = data.getRevenue();
                    BillsModel.Labels labels = resultPair.first.getLabels();

                    if (itemList.size() > 0) {
                        // Must run before the adapter is set and the overlay started, because
                        // recyclerView is only assigned inside displayBillsList.
                        act.displayBillsList(data.getCurrency());
                        act.recyclerView.setVisibility(View.VISIBLE);

                        BillsAdapter adapter = new BillsAdapter(act, itemList);
                        act.recyclerView.setAdapter(adapter);
                        act.setOverlay(true, data.getTotalPrice(), data.getCurrency(), labels.getPms_bills_disclaimer());
                    } else {
                        act.displayErr();
                    }
                } else {
                    act.displayErr();
                }
            }
            super.onPostExecute(aVoid);
        }
    }
}
