/*
 * Shows the details of one room service item fetched from a URL passed in the intent, and, when
 * room requests are enabled, lets the guest choose a quantity and send the item to checkout.
 * onCreate reads labels, intent extras and the request toggle, binds views through initView, then
 * starts GetItemDetail, which loads the item off the UI thread and fills the views when done.
 * setOverlay shows or hides the purchase bar based on pre-demo login, web check-in and the toggle;
 * setPreDemo reruns it after a successful load whenever the pre-demo state changes. Returning from
 * checkout with RESULT_ROOM_REQUEST may show the app rating prompt.
 */
package my.altetia.altetia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.core.AltetiaApplication;
import my.altetia.altetia.model.RoomServiceItemModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;
import my.altetia.altetia.utils.spinnerwheel.AbstractWheel;
import my.altetia.altetia.utils.spinnerwheel.OnWheelChangedListener;
import my.altetia.altetia.utils.spinnerwheel.OnWheelClickedListener;
import my.altetia.altetia.utils.spinnerwheel.adapters.AbstractWheelTextAdapter;
import my.altetia.altetia.utils.spinnerwheel.adapters.NumericWheelAdapter;

public class RoomRequestActivity extends CoreActivity {

    public static final String BUNDLE_URL = "BUNDLE_URL";
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    /**
     * Serves as both the request code for checkout and the result code expected back from it.
     */
    public static final int RESULT_ROOM_REQUEST = 2;
    TextViewPlus desTextView;

    RoomServiceItemModel itemModel;

    LinearLayout linearLayout;
    RelativeLayout detailLayout;
    LinearLayout suggestionLists;
    LinearLayout optionLists;
    ProgressBar progressBar;
    AbstractWheel horizontalPicker;
    String url;
    Animation slide = null;
    RelativeLayout topImageRelative;
    TextView feeTV;
    TextView currencyTV;
    ImageView onSale;
    LinearLayout priceView;
    LinearLayout purchaseBarTopLayout;
    TextView purchaseButton;
    ImageView titleImage;
    TextView titleTextView;
    /**
     * Set from the "NOTIF" extra; hides the altetia view in onResume and is forwarded to checkout.
     */
    boolean fromNotif;
    CoreActivity activity;
    int marginBT;
    CharSequence[] charSequences;
    List<Pair<Integer, Boolean>> quantity;
    /**
     * False on the first onResume, which follows onCreate while the load is still running, so
     * setPreDemo is skipped that once.
     */
    boolean executeOnResume;
    TimeLineApiModel.LangModel labels;
    /**
     * Read from the timeline model in onCreate before initView; gates the quantity picker, the
     * request button and the purchase bar.
     */
    boolean toggleRequest = false;


    /**
     * Hides the bar if the login is pre-demo, web check-in is on, or requests are off; otherwise
     * it shows the bottom line, price view and button and slides them in, so slide must already be
     * loaded.
     */
    private void setOverlay() {
        if (Core.getInstance().getDataHolder().getLoginData().isPreDemo() ||
                Core.getInstance().getDataHolder().getIsHotelApiModel().isWeb_check_in() ||
                !toggleRequest) {
            shareInvisible();
        } else {
            View view = findViewById(R.id.activity_item_detail_bottom_line);
            view.setVisibility(View.VISIBLE);

            priceView.setVisibility(View.VISIBLE);
            purchaseButton.setVisibility(View.VISIBLE);
            priceView.startAnimation(slide);
            view.startAnimation(slide);
        }
    }

    /**
     * Acts only after one successful load and only when the login's pre-demo flag differs from
     * pagePreDemo. For example, with pagePreDemo false and the login now pre-demo, pagePreDemo
     * becomes true and setOverlay hides the bar.
     */
    private void setPreDemo() {
                if (successAPIOnce &&
                    Core.getInstance().getDataHolder().getLoginData().isPreDemo() !=
                            pagePreDemo) {
                pagePreDemo = !pagePreDemo;
                setOverlay();
            }
    }

    /**
     * Must run after setContentView and after labels and toggleRequest are set, because it reads
     * both.
     */
    void initView() {
        progressBar = (ProgressBar) findViewById(R.id.activity_item_detail_progress_bar);
        detailLayout = (RelativeLayout) findViewById(R.id.activity_item_detail_main_detail);
        linearLayout = (LinearLayout) findViewById(R.id.activity_item_detail_main_LinearLayout);
        topImageRelative = (RelativeLayout) findViewById(R.id.item_detail_backImage_relative);
        purchaseButton = (TextView) findViewById(R.id.purchase_bar_button);
        priceView = (LinearLayout) findViewById(R.id.purchase_bar_view);
        purchaseBarTopLayout = (LinearLayout) findViewById(R.id.purchase_bar_top_layout);
        priceView.setVisibility(View.GONE);
        feeTV = (TextView) findViewById(R.id.purchase_bar_fee);
        currencyTV = (TextView) findViewById(R.id.purchase_bar_currency);
        titleImage = (ImageView) findViewById(R.id.item_detail_backImage);
        titleTextView = (TextView) findViewById(R.id.item_detail_title);
        desTextView = (TextViewPlus) findViewById(R.id.item_detail_description_textView);
        horizontalPicker = (AbstractWheel) findViewById(R.id.quantity_card_horizontalPicker);

        if (!toggleRequest) {
            ((CardView) findViewById(R.id.quantity_bar)).setVisibility(View.GONE);
            horizontalPicker.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);
        } else {
            purchaseButton.setText(labels.getButtons().getRequest());
        }


        // The top part of the purchase bar stays hidden whether or not requests are enabled.
        purchaseBarTopLayout.setVisibility(View.GONE);

        optionLists = (LinearLayout) findViewById(R.id.item_detail_option_linearList);
        onSale = (ImageView) findViewById(R.id.item_detail_on_sale);
        chatLy.setVisibility(View.VISIBLE);

    }

    void makeQuantity(final AbstractWheel horizontalPicker){
        // Wheel values run from 1 to 10, shown as "01" to "10"; position 0 holds 1, so the chosen
        // quantity is the current item plus one.
        AbstractWheelTextAdapter adapter = new NumericWheelAdapter(activity,1,10,"%02d");
        adapter.setItemResource(R.layout.wheel_text_centered);
        adapter.setItemTextResource(R.id.text);
        horizontalPicker.setViewAdapter(adapter);
        horizontalPicker.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(AbstractWheel mwheel, int item) {
                // Tapping an item scrolls the wheel to it with animation.
                horizontalPicker.setCurrentItem(item,true);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1:
                // A result of 1 from request 1 registers a listener, so setPreDemo runs once the
                // menu login completes.
                if (resultCode == 1) {
                    setMenuLoginListener(new ShareActivity.MenuLoginListener() {
                        @Override
                        public void onMenuLoginCompleted() {
                            setPreDemo();
                        }
                    });
                }
                break;
            case RESULT_ROOM_REQUEST:
                if (resultCode == RESULT_ROOM_REQUEST) {
                    // Only when the rating prompt has not yet been shown: any pending rating timer
                    // is cancelled so the prompt shows now rather than again later.
                    if (!Core.getInstance().getDataHolder().isRateMeShowed()) {
                        if(AltetiaApplication.getInstance().getRateMeTimer() != null)
                            AltetiaApplication.getInstance().getRateMeTimer().cancel();

                        new my.altetia.altetia.utils.Utils().rateMyApps(this);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_request);
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        TextViewPlus titleDescription = (TextViewPlus) findViewById(R.id.item_detail_desc_title);
        titleDescription.setText(labels.getTitles().getDescription());
        TextViewPlus quantityTitle = (TextViewPlus) findViewById(R.id.quantity_title);
        quantityTitle.setText(labels.getTitles().getQuantity());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Defaults to false when the extra is absent.
            fromNotif = bundle.getBoolean("NOTIF", false);
        }

        // The item URL defaults to an empty string when the extra is missing.
        url=bundle.getString(BUNDLE_URL,"");

        setTitle(bundle.getString(BUNDLE_NAME));
        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        activity = this;

        BlurBehind.getInstance().setBackground(this);

        // Read before initView, which branches on it.
        toggleRequest = Core.getInstance().getDataHolder().getTimeLineApiModel().getToggleRequest();

        initView();

        marginBT = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginCardBT);
        slide = AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_in);
        // The slide-in runs for 800 ms, and fill-after keeps the views at their end position.
        slide.setDuration(800);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        // Starts the item load; the progress bar stays visible until onPostExecute hides it.
        new GetItemDetail().execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views opened from a notification hide the altetia view.
        if (fromNotif)
            altetia.setVisibility(View.GONE);

        setupChatIndicator();

        // Later resumes recheck the pre-demo state, for example after returning from a login
        // screen.
        if ((executeOnResume)) {
            setPreDemo();
        } else executeOnResume = true;

    }

    /**
     * doInBackground fetches the item off the UI thread into resultPair, an item model paired with
     * a status code; onPostExecute, on the UI thread, acts on that code.
     */
    class GetItemDetail extends AsyncTask<Void, Void, Void> {

        private Pair<RoomServiceItemModel, Integer> resultPair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            resultPair = Core.getInstance().getAppService().getRoomServiceItemDetail(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {

            progressBar.setVisibility(View.INVISIBLE);

            // 200 fills the views. 107 shows a refresh dialog, 108 refreshes to home mode, 117
            // closes the screen, and any other code shows a snackbar.
            if (resultPair.second ==200) {

                itemModel = resultPair.first;

                currencyTV.setText(itemModel.getItem_details().getCurrency());
                // A failed image load is caught so the rest of the details still appear.
                try {
                    Picasso.get().load(itemModel.getItem_details().getImage()).into(titleImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                titleTextView.setText(itemModel.getItem_details().getName());
                desTextView.setText(itemModel.getItem_details().getDescription());
                desTextView.postHyperLink(desTextView);

                if (!itemModel.getItem_details().isOnSale()) {
                    onSale.setVisibility(View.INVISIBLE);
                } else {
                    onSale.setVisibility(View.VISIBLE);
                }

                if(toggleRequest) {
                    makeQuantity(horizontalPicker);
                    horizontalPicker.addChangingListener(new OnWheelChangedListener() {
                        @Override
                        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                            // Position 0 stores quantity 1 and position 9 stores 10; the value is
                            // kept on the item details that the request button later adds to the
                            // room request list.
                            itemModel.getItem_details().setQuantity(horizontalPicker.getCurrentItem() + 1);
                        }
                    });
                }




                detailLayout.setVisibility(View.VISIBLE);

            if(toggleRequest) {
                purchaseButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The screen is blurred first; only when the blur completes is the item
                        // added to the room request list and checkout opened with checkOutType 1.
                        // If the blur fails, nothing happens.
                        BlurBehind.getInstance().execute(activity,
                                new OnBlurCompleteListener() {
                                    @Override
                                    public void onBlurComplete() {

                                        Core.getInstance().getDataHolder().addRoomRequestItem(itemModel.getItem_details());

                                        Intent intent = new Intent(activity, CheckOutActivity.class);
                                        intent.putExtra("NOTIF", fromNotif);
                                        intent.putExtra("checkOutType",1);
                                        startChildActivityForResult( intent,  RESULT_ROOM_REQUEST);

                                    }

                                    @Override
                                    public void onBlurError() {

                                    }
                                });
                    }
                });
                }
                // Marks a successful load so setPreDemo can act later; setOverlay then decides
                // whether the bar appears.
                successAPIOnce = true;
                setOverlay();
            } else if ( resultPair.second == 107) {
                AppService.showRefreshDialog();
            } else if ( resultPair.second == 108) {
                AppService.refreshToHomeMode();
            } else if ( resultPair.second == 117) {
                finish();
            } else {
                String snackMessage;
                // 102 shows the no-internet label; any other unhandled code shows the generic
                // error label.
                if (resultPair.second == 102) {
                    snackMessage = labels.getMessages().getNo_internet_found();
                } else {
                    snackMessage = labels.getMessages().getError();
                }

                Snackbar.make(activityContainer, snackMessage, Snackbar.LENGTH_SHORT).show();
            }
            super.onPostExecute(s);
        }

    }

    /**
     * Hides the bottom line, price view and button, and clears the slide animations that
     * setOverlay started on them.
     */
    void shareInvisible() {
        View view = findViewById(R.id.activity_item_detail_bottom_line);
        view.setVisibility(View.GONE);
        view.clearAnimation();
        priceView.setVisibility(View.GONE);
        priceView.clearAnimation();
        purchaseButton.setVisibility(View.GONE);
    }

}
