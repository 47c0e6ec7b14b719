/*
 * Shows one room-service item fetched from the app service by URL and lets the user choose option
 * attributes, a quantity and add-on suggestions while a running total is kept. onCreate binds the
 * views, reads the stored purchase toggle and starts GetItemDetail, whose background step fetches
 * the item and whose main-thread step builds the option cards, suggestion cards and quantity
 * wheel. Each attribute tap, wheel move or add-on toggle writes into the shared item model and
 * calls calculatePrice, which recomputes the total from that model and the main wheel. setOverlay
 * shows or hides the purchase bar from the toggle and login state, and setPreDemo rechecks this on
 * later resumes and after a menu login.
 */
package my.altetia.altetia.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.ItemOptionListAdapter;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.ItemDetailModel;
import my.altetia.altetia.model.ItemOptionsModel;
import my.altetia.altetia.model.RoomServiceItemModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.SizingUtils;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.spinnerwheel.AbstractWheel;
import my.altetia.altetia.utils.spinnerwheel.OnWheelChangedListener;
import my.altetia.altetia.utils.spinnerwheel.OnWheelClickedListener;
import my.altetia.altetia.utils.spinnerwheel.adapters.AbstractWheelTextAdapter;
import my.altetia.altetia.utils.spinnerwheel.adapters.NumericWheelAdapter;

public class ItemDetailActivity extends CoreActivity {

    /**
     * Filled only when the fetch returns status 200; calculatePrice and every listener built from
     * it read this model, so none of them may run before the item has loaded.
     */
    RoomServiceItemModel itemModel;
    LinearLayout linearLayout, detailLayout, suggestionLists, optionLists;
    RelativeLayout topImageRelative;
    ImageView titleImage, onSale;
    TextViewPlus desTextView;
    TextView titleTextView, purchaseButton, feeTV, currencyTV;
    AbstractWheel horizontalPicker;
    TimeLineApiModel.LangModel langModel;
    CharSequence[] charSequences;
    CoreActivity activity;
    int marginBT;
    /**
     * Loaded in onCreate as an 800 ms slide-in that keeps its end state, and shared by the price
     * bar and the line above it.
     */
    Animation slide = null;
    LinearLayout priceView;
    /**
     * Item address taken from the BUNDLE_URL extra, empty when the extra is absent, and passed to
     * the detail request.
     */
    String url;
    public static final String BUNDLE_URL = "BUNDLE_URL";
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    /**
     * Set from the "NOTIF" extra; when true, onResume hides the altetia view.
     */
    boolean fromNotif;
    List<Pair<Integer, Boolean>> quantity;
    /**
     * False for the first onResume, which follows onCreate straight away, so setPreDemo runs only
     * on later resumes.
     */
    boolean executeOnResume;
    /**
     * Whether purchasing is enabled: seeded from the timeline model in onCreate, then replaced by
     * the server's isMobile_purchased value once the item loads.
     */
    boolean togglePurchased = false;


    /**
     * Loads the item off the main thread and then builds the whole detail screen from it; onCreate
     * creates and executes one instance.
     */
    class GetItemDetail extends AsyncTask<Void, Void, Void> {

        ProgressBar progressBar;

        @Override
        protected void onPreExecute() {
            // The spinner is tinted with progressbar_color through SRC_IN and added to the main
            // layout; both the success and the error paths remove it again.
            progressBar = new ProgressBar(activity);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.progressbar_color), PorterDuff.Mode.SRC_IN);
            linearLayout.addView(progressBar);
            super.onPreExecute();
        }

        /**
         * Holds the parsed item and the status code that onPostExecute compares against 200 and
         * the error codes.
         */
        private Pair<RoomServiceItemModel, Integer> resultPair;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread, so it only stores the result and leaves all view work to
            // onPostExecute.
            resultPair = Core.getInstance().getAppService().getRoomServiceItemDetail(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (resultPair.second == 200) {
                itemModel = resultPair.first;
                currencyTV.setText(itemModel.getItem_details().getCurrency());
                try {
                    // Image loading errors are caught and logged so that a bad image address does
                    // not stop the rest of the screen from being built.
                    Picasso.get().load(itemModel.getItem_details().getImage()).into(titleImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                titleTextView.setText(itemModel.getItem_details().getName());
                desTextView.setText(itemModel.getItem_details().getDescription());
                desTextView.postHyperLink(desTextView);
                // Written back to the shared timeline model so that the next opening of this
                // screen starts initView with the same value.
                togglePurchased = resultPair.first.isMobile_purchased();
                Core.getInstance().getDataHolder().getTimeLineApiModel().setTogglePurchased(togglePurchased);
                // An option with an empty attribute list makes optionCreator throw at get(0); the
                // catch then skips that option and any after it, but the rest of the screen still
                // loads.
                try {
                    for (ItemOptionsModel itemOptionsModel : itemModel.getItem_details().getOptions()) {
                        optionCreator(itemOptionsModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!itemModel.getItem_details().isOnSale()) {
                    onSale.setVisibility(View.INVISIBLE);
                } else {
                    onSale.setVisibility(View.VISIBLE);
                }

                // The heading and its separator line are added only when there is at least one
                // suggestion, and they sit above the suggestion cards added next.
                if (itemModel.getItem_details().getSuggestions() != null) {
                    if (itemModel.getItem_details().getSuggestions().size() > 0) {
                        TextView suggestionTitle = new TextView(activity);
                        suggestionTitle.setGravity(Gravity.LEFT);
                        suggestionTitle.setText(langModel.getTitles().getSuggested_combination());

                        LinearLayout.LayoutParams lp =
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);

                        int marginBottom = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginCardBT);
                        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Semi_Bold.otf");
                        lp.setMargins(0, 0, 0, marginBottom);
                        suggestionTitle.setTypeface(typeface);
                        suggestionTitle.setTextColor(Core.getInstance().getDataHolder().getBaseColorDark());
                        suggestionTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                        suggestionTitle.setLayoutParams(lp);
                        optionLists.addView(suggestionTitle);

                        LinearLayout separation = new LinearLayout(activity);
                        int spaceLine = activity.getResources().getDimensionPixelSize(R.dimen.lineSeparator);
                        LinearLayout.LayoutParams lp2 =
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spaceLine);

                        separation.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColorDark());
                        lp2.setMargins(0, 0, 0, 0);
                        separation.setLayoutParams(lp2);
                        optionLists.addView(separation);
                    }
                }

                for (int a = 0; a < itemModel.getItem_details().getSuggestions().size(); a++) {
                    suggestionCreator(a);
                }

                // The quantity wheel is wired only when purchasing is enabled; wheel index i
                // stands for quantity i + 1, which is stored on the item and priced at once.
                if (togglePurchased) {
                    makeQuantity(horizontalPicker);

                    horizontalPicker.addChangingListener(new OnWheelChangedListener() {
                        @Override
                        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                            itemModel.getItem_details().setQuantity(horizontalPicker.getCurrentItem() + 1);
                            calculatePrice();
                        }
                    });

                } else {
                    hidePurchase();
                }

                // Shows the starting total, with each option's first attribute preselected and the
                // quantity taken from the wheel's current item.
                calculatePrice();

                detailLayout.setVisibility(View.VISIBLE);
                linearLayout.removeView(progressBar);

                // Slides in the price bar and its line; setOverlay below may hide them again,
                // depending on login state.
                View line = findViewById(R.id.activity_item_detail_bottom_line);
                priceView.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                priceView.startAnimation(slide);
                line.startAnimation(slide);

                priceView.setClickable(false);

                if (togglePurchased) {
                    // Adds the main item and each add-on whose card is expanded to the data
                    // holder's cart, returns result 2001 to the caller and closes the screen.
                    purchaseButton.setOnClickListener(v -> {
                        Core.getInstance().getDataHolder().addCartItem(itemModel.getItem_details());
                        for (ItemDetailModel s : itemModel.getItem_details().getSuggestions()) {
                            if (s.isExpand()) {
                                Core.getInstance().getDataHolder().addCartItem(s);
                            }
                        }
                        setResult(2001);
                        finish();
                    });
                }

                // Marks that the item loaded, which lets setPreDemo refresh the overlay later.
                successAPIOnce = true;
                setOverlay();
            } else {
                // On failure the spinner is removed and the detail layout stays hidden. Code 107
                // opens the refresh dialog, 108 switches to home mode and 117 closes the screen.
                // Code 102 shows the no-internet message in a short snackbar, and any other code
                // shows the generic error the same way.
                linearLayout.removeView(progressBar);
                if (resultPair.second == 107) {
                    AppService.showRefreshDialog();
                } else if (resultPair.second == 108) {
                    AppService.refreshToHomeMode();
                } else if (resultPair.second == 117) {
                    finish();
                } else {
                    String text = "";
                    if (resultPair.second == 102) {
                        text = langModel.getMessages().getNo_internet_found();
                    } else {
                        text = langModel.getMessages().getError();
                    }
                    Snackbar snackbar = Snackbar.make(activityContainer, text, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Shows the purchase bar, its line and the button only when the login data is not pre-demo,
     * the hotel model is not web check-in and purchasing is enabled; in any other case
     * shareInvisible hides them.
     */
    private void setOverlay() {
        if (!Core.getInstance().getDataHolder().getLoginData().isPreDemo() && !Core.getInstance().getDataHolder().getIsHotelApiModel().isWeb_check_in()) {
            if (togglePurchased) {
                View line = findViewById(R.id.activity_item_detail_bottom_line);
                line.setVisibility(View.VISIBLE);
                priceView.setVisibility(View.VISIBLE);
                purchaseButton.setVisibility(View.VISIBLE);
                priceView.startAnimation(slide);
                line.startAnimation(slide);
                return;
            }
        }
        shareInvisible();
    }

    // Refreshes the purchase overlay when the pre-demo login state has changed since the last update.
    private void setPreDemo() {
        // Does nothing until the item has loaded once; flipping pagePreDemo keeps it equal to the
        // current state, so the overlay is redrawn only on a real change.
        if (successAPIOnce) {
            boolean preDemo = Core.getInstance().getDataHolder().getLoginData().isPreDemo();
            if (preDemo != pagePreDemo) {
                pagePreDemo = !pagePreDemo;
                setOverlay();
            }
        }
    }

    /**
     * Example: price "1,250.00" with a selected attribute of "5" gives 1255; wheel index 1 doubles
     * it to 2510. An expanded add-on priced "10" with a selected attribute of "2" and quantity 3
     * adds 36, so the bar shows 2546 in Utils.priceWithDecimal form.
     */
    void calculatePrice() {
        Double fee = 0d;
        // Commas are removed before parsing because parseDouble rejects "1,250.00"; a price that
        // is still not numeric throws NumberFormatException here.
        Double priceDouble = Double.parseDouble(itemModel.getItem_details().getPrice().replace(",", ""));
        fee += priceDouble;

        for (ItemOptionsModel itemOptionsModel : itemModel.getItem_details().getOptions()) {
            for (ItemOptionsModel.AttributesModel attribute : itemOptionsModel.getAttributes()) {
                if (attribute.isSelected()) {
                    fee += Double.parseDouble(attribute.getPrice().replace(",", ""));
                }
            }
        }

        // Only the main item's base price and selected attributes are multiplied, by the wheel
        // index plus one, so index 0 means one unit.
        fee *= (horizontalPicker.getCurrentItem() + 1);

        // An add-on counts only while its card is expanded. Its price plus its selected attributes
        // is multiplied by its own quantity, which its own wheel sets.
        for (ItemDetailModel s : itemModel.getItem_details().getSuggestions()) {
            if (s.isExpand()) {
                Double suggestionsPrice = Double.parseDouble(s.getPrice().replace(",", ""));

                for (ItemOptionsModel itemOptionsModel : s.getOptions()) {
                    for (ItemOptionsModel.AttributesModel attribute : itemOptionsModel.getAttributes()) {
                        if (attribute.isSelected()) {
                            suggestionsPrice += Double.parseDouble(attribute.getPrice().replace(",", ""));
                        }
                    }
                }
                fee += suggestionsPrice * s.getQuantity();
            }
        }
        feeTV.setText(Utils.priceWithDecimal(fee));
    }

    /**
     * Binds views and hides the detail layout and price bar until the item arrives; it reads
     * togglePurchased, so onCreate must set that field first.
     */
    void initView() {

        linearLayout = findViewById(R.id.activity_item_detail_main_LinearLayout);
        detailLayout = findViewById(R.id.activity_item_detail_main_detail);
        topImageRelative = findViewById(R.id.item_detail_backImage_relative);

        purchaseButton = findViewById(R.id.purchase_bar_button);
        purchaseButton.setText(langModel.getButtons().getAdd_to_cart());
        priceView = findViewById(R.id.purchase_bar_view);
        priceView.setVisibility(View.GONE);
        feeTV = findViewById(R.id.purchase_bar_fee);
        currencyTV = findViewById(R.id.purchase_bar_currency);
        detailLayout.setVisibility(View.GONE);
        titleImage = findViewById(R.id.item_detail_backImage);
        titleTextView = findViewById(R.id.item_detail_title);
        desTextView = findViewById(R.id.item_detail_description_textView);
        horizontalPicker = findViewById(R.id.quantity_card_horizontalPicker);
        optionLists = findViewById(R.id.item_detail_option_linearList);
        onSale = findViewById(R.id.item_detail_on_sale);

        if (togglePurchased) {
            ((androidx.cardview.widget.CardView) findViewById(R.id.quantity_bar)).setVisibility(View.VISIBLE);
            purchaseButton.setVisibility(View.VISIBLE);
            horizontalPicker.setVisibility(View.VISIBLE);
        } else {
            hidePurchase();
        }
    }

    /**
     * Uses GONE rather than INVISIBLE so the quantity card, button and wheel take no space in the
     * layout.
     */
    private void hidePurchase() {
        ((androidx.cardview.widget.CardView) findViewById(R.id.quantity_bar)).setVisibility(View.GONE);
        purchaseButton.setVisibility(View.GONE);
        horizontalPicker.setVisibility(View.GONE);
    }

    /**
     * Fills a wheel with the values 1 to 10, shown with two digits as "01" to "10", and makes a
     * tapped item the current one; callers add their own change listeners.
     */
    void makeQuantity(final AbstractWheel horizontalPicker) {
        AbstractWheelTextAdapter adapter = new NumericWheelAdapter(activity, 1, 10, "%02d");
        adapter.setItemResource(R.layout.wheel_text_centered);
        adapter.setItemTextResource(R.id.text);
        horizontalPicker.setViewAdapter(adapter);

        horizontalPicker.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                horizontalPicker.setCurrentItem(itemIndex, true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with result code 1 registers the menu-login listener, which rechecks
        // the pre-demo state once login completes.
        if (requestCode == 1 && resultCode == 1) {
            setMenuLoginListener(new ShareActivity.MenuLoginListener() {
                @Override
                public void onMenuLoginCompleted() {
                    setPreDemo();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        // The labels are read first because the titles below and initView take their text from
        // them.
        langModel = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        TextViewPlus descriptionTitle = findViewById(R.id.item_detail_desc_title);
        descriptionTitle.setText(langModel.getTitles().getDescription());

        TextViewPlus quantityTitle = findViewById(R.id.quantity_title);
        quantityTitle.setText(langModel.getTitles().getQuantity());

        chatLy.setVisibility(View.VISIBLE);

        // The NOTIF flag defaults to false, and the URL and name extras fill the request address
        // and the toolbar title.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            fromNotif = bundle.getBoolean("NOTIF", false);

        url = bundle.getString(ItemDetailActivity.BUNDLE_URL, "");
        setTitle(bundle.getString(ItemDetailActivity.BUNDLE_NAME));

        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        // activity must be set before the task starts, because the spinner and every inflated card
        // use it as their context.
        activity = ItemDetailActivity.this;
        BlurBehind.getInstance().setBackground(activity);
        // Read before initView, which shows or hides the purchase controls from this value until
        // the server answer replaces it.
        togglePurchased = Core.getInstance().getDataHolder().getTimeLineApiModel().getTogglePurchased();
        initView();

        marginBT = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginCardBT);

        slide = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        slide.setDuration(800);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);

        // Started last, so that the views, labels and slide animation used by onPostExecute are
        // ready.
        GetItemDetail getItemDetail = new GetItemDetail();
        getItemDetail.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fromNotif) {
            altetia.setVisibility(View.GONE);
        }
        setupChatIndicator();

        // Later resumes, for example after returning from another screen, recheck whether the
        // pre-demo state has changed.
        if (executeOnResume) {
            setPreDemo();
        } else {
            executeOnResume = true;
        }
    }

    /**
     * Builds one option card and appends it to optionLists. The first attribute is preselected, so
     * each option always has exactly one selected attribute for calculatePrice to add, and the
     * attribute list must not be empty.
     */
    void optionCreator(final ItemOptionsModel itemOptionsModel) {
        // Inflated with no parent, so the layout_ attributes on the card's XML root are not
        // applied.
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.item_detail_option_card, null);
        TextView title = layout.findViewById(R.id.item_detail_option_card_title);
        final ListView listView = layout.findViewById(R.id.item_detail_option_card_listView);

        title.setText(itemOptionsModel.getName().toUpperCase());
        itemOptionsModel.getAttributes().get(0).setSelected(true);

        final ItemOptionListAdapter itemOptionListAdapter = new ItemOptionListAdapter(activity, itemOptionsModel.getAttributes());
        listView.setAdapter(itemOptionListAdapter);
        SizingUtils.setListViewHeightBasedOnChildren(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every attribute before selecting the tapped one keeps the choice
                // single. The adapter is then notified so the list redraws the new selection, and
                // the total is recomputed.
                for (int a = 0; a < itemOptionsModel.getAttributes().size(); a++) {
                    itemOptionsModel.getAttributes().get(a).setSelected(false);
                }

                itemOptionsModel.getAttributes().get(position).setSelected(true);
                ((ItemOptionListAdapter) parent.getAdapter()).notifyDataSetChanged();
                calculatePrice();
            }
        });

        optionLists.addView(layout);

    }

    /**
     * Hides the bottom line, price bar and purchase button, and also clears the slide-in
     * animation, which was set to keep its end state.
     */
    void shareInvisible() {
        View line = findViewById(R.id.activity_item_detail_bottom_line);
        line.setVisibility(View.GONE);
        line.clearAnimation();

        priceView.setVisibility(View.GONE);
        priceView.clearAnimation();

        purchaseButton.setVisibility(View.GONE);
    }

    /**
     * Builds the card for one suggestion: image, title, price and an add/remove toggle, plus a
     * hidden panel with its description, quantity wheel and option cards. Its expanded flag
     * controls both its price in calculatePrice and whether it goes into the cart.
     */
    void suggestionCreator(int position) {
        final ItemDetailModel tempModel;
        tempModel = itemModel.getItem_details().getSuggestions().get(position);

        LinearLayout removeLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_detail_image_card, null);
        final LinearLayout chooseLinear = removeLayout.findViewById(R.id.item_detail_remove_background);
        ImageView imageView = removeLayout.findViewById(R.id.item_detail_backImage);
        TextView textTitle = removeLayout.findViewById(R.id.item_detail_title);
        TextView price = removeLayout.findViewById(R.id.item_detail_image_price);
        TextView currency = removeLayout.findViewById(R.id.item_detail_image_currency);
        final TextView removeText = removeLayout.findViewById(R.id.item_detail_remove_text);
        removeText.setText(langModel.getButtons().getAddon());
        final ImageView removeIcon = removeLayout.findViewById(R.id.item_detail_remove_icon);

        textTitle.setText(tempModel.getName());
        price.setText(tempModel.getPrice());
        currency.setText(tempModel.getCurrency());
        try {
            Picasso.get().load(tempModel.getImage()).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shows dividers before the first child and between children but not after the last one;
        // the panel starts GONE and only expand reveals it.
        final LinearLayout finalChildLayout = new LinearLayout(activity);
        finalChildLayout.setOrientation(LinearLayout.VERTICAL);
        finalChildLayout.setDividerDrawable(ContextCompat.getDrawable(activity, R.drawable.linear_divider));
        finalChildLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE);

        CardView description = (CardView) LayoutInflater.from(activity).inflate(R.layout.item_detail_description_card, null);
        TextViewPlus title = description.findViewById(R.id.item_detail_desc_title);
        title.setText(langModel.getTitles().getDescription());
        TextViewPlus desc = description.findViewById(R.id.item_detail_description_textView);
        desc.setText(tempModel.getDescription());
        desc.postHyperLink(desc);

        CardView quantity = (CardView) LayoutInflater.from(activity).inflate(R.layout.quantity_card, null);
        TextViewPlus quantityTitle = quantity.findViewById(R.id.quantity_title);
        quantityTitle.setText(langModel.getTitles().getQuantity());
        final AbstractWheel horizontalPickerSuggestions = quantity.findViewById(R.id.quantity_card_horizontalPicker);
        // Each suggestion gets its own wheel, whose index plus one goes into that suggestion's
        // quantity for calculatePrice.
        makeQuantity(horizontalPickerSuggestions);

        horizontalPickerSuggestions.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                tempModel.setQuantity(horizontalPickerSuggestions.getCurrentItem() + 1);
                calculatePrice();
            }
        });

        finalChildLayout.addView(description);
        finalChildLayout.addView(quantity);

        for (ItemOptionsModel optionsModel : tempModel.getOptions()) {
            suggestionOptionCreator(optionsModel, finalChildLayout);
        }

        finalChildLayout.setVisibility(View.GONE);
        removeLayout.addView(finalChildLayout);

        // The toggle is wired only when purchasing is enabled; otherwise it is hidden, so the
        // suggestion never expands and never counts in the total or the cart.
        if (togglePurchased) {
            chooseLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding expands the panel, sets the red background and the remove label, and
                    // rotates the icon to 0. Removing collapses it, restores the altetia
                    // background and addon label, and rotates the icon to 45. Both recompute the
                    // total.
                    if (!tempModel.isExpand()) {
                        expand(finalChildLayout);
                        tempModel.setExpand(true);

                        // setBackground exists only from API 16; older devices use the deprecated
                        // setBackgroundDrawable with the same drawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            chooseLinear.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_red_background));
                        } else {
                            chooseLinear.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.rounded_red_background));
                        }
                        removeText.setText(langModel.getButtons().getRemove_addon());
                        removeIcon.setRotation(0);
                        calculatePrice();
                    } else {
                        collapse(finalChildLayout);
                        tempModel.setExpand(false);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            chooseLinear.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_altetia_background));
                        } else {
                            chooseLinear.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.rounded_altetia_background));
                        }
                        removeText.setText(langModel.getButtons().getAddon());
                        removeIcon.setRotation(45);
                        calculatePrice();
                    }
                }
            });
        } else {
            chooseLinear.setVisibility(View.GONE);
        }

        optionLists.addView(removeLayout);
    }

    /**
     * Works like optionCreator, but it appends the card to the given panel instead of optionLists
     * and returns that same panel.
     */
    LinearLayout suggestionOptionCreator(final ItemOptionsModel itemOptionsModel, LinearLayout layout) {
        final RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.item_detail_option_card, null);
        TextView title = relativeLayout.findViewById(R.id.item_detail_option_card_title);
        final ListView listView = relativeLayout.findViewById(R.id.item_detail_option_card_listView);

        title.setText(itemOptionsModel.getName().toUpperCase());
        // Preselects the first attribute so the add-on always has one choice priced; this needs at
        // least one attribute.
        itemOptionsModel.getAttributes().get(0).setSelected(true);

        final ItemOptionListAdapter itemOptionListAdapter = new ItemOptionListAdapter(activity, itemOptionsModel.getAttributes());
        listView.setAdapter(itemOptionListAdapter);
        SizingUtils.setListViewHeightBasedOnChildren(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int a = 0; a < itemOptionsModel.getAttributes().size(); a++) {
                    itemOptionsModel.getAttributes().get(a).setSelected(false);
                }

                itemOptionsModel.getAttributes().get(position).setSelected(true);
                ((ItemOptionListAdapter) parent.getAdapter()).notifyDataSetChanged();
                calculatePrice();
            }
        });
        layout.addView(relativeLayout);
        return layout;
    }

    /**
     * Shrinks the view linearly from its current measured height to 0 and sets it GONE on the last
     * frame. The duration is one millisecond per dp, so 300 px at density 2 takes 150 ms.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1f) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Measures the full height first, then makes the view visible at 1 px and grows it linearly.
     * On the last frame it switches to WRAP_CONTENT so the panel can still resize later. For
     * example, a 600 px target at density 3 runs for 200 ms.
     */
    public static void expand(final View v) {
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

}
