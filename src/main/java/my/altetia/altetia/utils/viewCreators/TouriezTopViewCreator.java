/*
 * Builds promotion cards and appends them to a vertical container. It first draws a header and a
 * separator line, then inflates one layout per promotion according to its size string. Each card
 * gets its image, icon, title, a view label, a description and a sale badge. A quick-add button
 * fetches item details on a background task and adds them to the cart. Small cards are paired two
 * per horizontal row through the smallLayout and smallCount fields, and tapping a card blurs the
 * screen before opening a list activity for that promotion.
 */
package my.altetia.altetia.utils.viewCreators;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.MovieListActivity;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.TouriezCoreActivity;
import my.altetia.altetia.model.HotelPromotionModel;
import my.altetia.altetia.model.ItemOptionsModel;
import my.altetia.altetia.model.RoomServiceItemModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;

/**
 * Holds state on the instance, so the pairing of small cards carries over between loop iterations
 * of drawPromos.
 */
public class TouriezTopViewCreator {
    /**
     * Overwritten for every card, so after drawPromos it refers only to the last card's background
     * image view.
     */
    ImageView imageBg;
    /**
     * Root layout of the first small card of a pair, kept until a second small card arrives or the
     * loop ends.
     */
    LinearLayout smallLayout;
    TimeLineApiModel.LangModel labels;
    /**
     * Number of small cards waiting for a partner: 1 means one is held in smallLayout, and it is
     * set back to 0 once a pair row is added.
     */
    int smallCount;
    /**
     * Refreshed from the timeline model at each drawPromos call, before any card is built.
     */
    boolean togglePurchased = false;


    public TouriezTopViewCreator() {
        // Labels are fetched once here and later supply the price button text and the snackbar
        // messages of the quick-add task.
        labels = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);
    }

    /**
     * Returns a listener that blurs the screen first and opens MovieListActivity only in the
     * completion callback, passing the promotion's url, name and module icon as extras; on a blur
     * error nothing is opened.
     */
    private View.OnClickListener promoOnClick(final Activity activity, final HotelPromotionModel promotion) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlurBehind.getInstance().execute(activity, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        try {
                            Intent intent = new Intent(activity, MovieListActivity.class);
                            intent.putExtra("BUNDLE_URL", promotion.getUrl());
                            intent.putExtra("BUNDLE_NAME", promotion.getName());
                            intent.putExtra("ICON_URL", promotion.getModuleIcon());
                            activity.startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void onBlurError() {

                    }
                });
            }
        };
    }


    /**
     * Appends, in order, a header text, a separator and one card per item in list order. bgColor
     * fills each card's image area and textColor styles the header and separator.
     */
    public void drawPromos(final TouriezCoreActivity activity, int bgColor, int textColor, List<HotelPromotionModel> ITEMS,
                           final LinearLayout bodyContainer, String header) {

        // Resource dimensions are returned already converted to pixels, so they can go straight
        // into margins and sizes.
        int dpPromotionShadow = activity.getResources().getDimensionPixelSize(R.dimen.promoShadow);
        int smallW = activity.getResources().getDimensionPixelSize(R.dimen.cardW);
        int dpPromoTitleMarginTop = activity.getResources().getDimensionPixelSize(R.dimen.promotionTitleMargin);
        int dpPromoTitleMarginLeft = activity.getResources().getDimensionPixelSize(R.dimen.promotionTitleMarginLeft);
        int dpPromoPriceMargin = activity.getResources().getDimensionPixelSize(R.dimen.promotionPriceMargin);
        int dpPromoPriceMarginRight = activity.getResources().getDimensionPixelSize(R.dimen.promotionPriceMarginRight);
        int dpPromoDescriptionMarginTop = activity.getResources().getDimensionPixelSize(R.dimen.promotionDesMarginTop);
        int lineSeparationH = activity.getResources().getDimensionPixelSize(R.dimen.lineSeparator);
        int lineSeparationMargin = activity.getResources().getDimensionPixelSize(R.dimen.promotionDesMargin);

        int margin = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginCardSides);

        int marginBt = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginCardBT);
        int marginSmall = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginBTCardSmall);


        // The medium face is used for the header, titles and price label, and the light face for
        // large-card descriptions.
        Typeface tf = Typeface.
                createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Medium.otf");
        Typeface tfLight = Typeface.
                createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Light.otf");
        Typeface tfSerif = Typeface.
                createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Semi_Bold.otf");


        TextView text = new TextView(activity);
        text.setGravity(Gravity.LEFT);
        text.setText(header);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, 0, margin, marginBt);
        text.setTypeface(tf);
        text.setTextColor(textColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setLayoutParams(lp);
        bodyContainer.addView(text);


        LinearLayout lineSeparation = new LinearLayout(activity);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineSeparationH);
        lineSeparation.setBackgroundColor(textColor);
        lps.setMargins(margin, 0, margin, marginBt);
        lineSeparation.setLayoutParams(lps);
        bodyContainer.addView(lineSeparation);
        togglePurchased = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getTogglePurchased();
        for (final HotelPromotionModel item : ITEMS) {
            boolean isStandard = false, isSmall = false, isLarge = false;
            // Promo Item layout
            View view;
            // The size is lowercased, so "Small" or "SMALL" also match. Any other value, including
            // an empty one, falls through to the standard layout.
            if (item.getSize().toLowerCase().equals("small")) {
                view = LayoutInflater.from(activity).inflate(R.layout.promotions_item_small, null);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                TextViewPlus title = (TextViewPlus) view.findViewById(R.id.promotions_title);
                // Half the screen width minus 20dp, with widthPixels/2 done in integers. For
                // example, at 1080px and density 3: 540 - 60 = 480px.
                title.setWidth(Math.round(displayMetrics.widthPixels / 2 - Utils.convertDpToPixel(20F, activity)));

                CardView cardView = (CardView) view.findViewById(R.id.promotions_small_cardView);
                // The card gets the same width as the title, so two small cards fit side by side
                // in one row.
                cardView.getLayoutParams().width = Math.round(displayMetrics.widthPixels / 2 - Utils.convertDpToPixel(20F, activity));

                // Only counted here; whether the card waits or completes a pair is decided at the
                // end of the loop body.
                smallCount++;
                isSmall = true;
            } else if (item.getSize().toLowerCase().equals("medium")) {
                view = LayoutInflater.from(activity).inflate(R.layout.promotions_item_medium, null);
            } else if (item.getSize().toLowerCase().equals("large")) {
                view = LayoutInflater.from(activity).inflate(R.layout.promotions_item_large, null);
                isLarge = true;
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.promotions_item_standard, null);
                isStandard = true;
            }
            // This root layout is what gets added to the container and what receives the card
            // click listener.
            LinearLayout linearLayout = view.findViewById(R.id.promotions_item_linear);
            // Set background color
            imageBg = (ImageView) view.findViewById(R.id.promotions_background_image);
            // The colour stays visible behind the image while Picasso loads, or if the load fails.
            imageBg.setBackgroundColor(bgColor);

            // Set Background Image
            try {
                Picasso.get().load(item.getImage()).into(imageBg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Only non-standard layouts look up a module icon view.
            if (!isStandard) {
                // Module icon
                final ImageView icon = (ImageView) view.findViewById(R.id.promotions_module_icon);
                try {
                    Picasso.get().load(item.getModuleIcon()).into(icon);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Title
            TextView title = (TextView) view.findViewById(R.id.promotions_title);
            // A failure while setting the name leaves the title empty instead of aborting the
            // card.
            try {
                title.setText(item.getName());
            } catch (Exception ex) {
                title.setText("");
                ex.printStackTrace();

            }
            title.setTypeface(tf);
            title.setEllipsize(TextUtils.TruncateAt.END);
            // Small cards keep their layout's price view untouched. The other sizes show the
            // localized view-button label in place of a price and hide the currency.
            if (!isSmall) {
                try {
                    TextView price = (TextView) view.findViewById(R.id.promotions_price);

                    price.setVisibility(View.VISIBLE);
                    price.setText(labels.getButtons(true).getView());
                    price.setTypeface(tf);

                    TextView currency = (TextView) view.findViewById(R.id.promotions_currency);
                    currency.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Large cards show the blur overlay only when there is a non-null, non-empty
            // description; otherwise the overlay is removed from the layout.
            if (isLarge) {
                if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                    view.findViewById(R.id.promotions_large_blur).setVisibility(View.VISIBLE);
                    TextView description = (TextView) view.findViewById(R.id.promotions_description);
                    description.setText(item.getDescription());
                    description.setTypeface(tfLight);


                    // Adds 1px of extra line spacing with a multiplier of 1.
                    description.setLineSpacing(1F, 1F);
                } else
                    view.findViewById(R.id.promotions_large_blur).setVisibility(View.GONE);
            }
            try {


                ImageView promoB = (ImageView) view.findViewById(R.id.promotions_sale);
                // INVISIBLE, unlike GONE, keeps the badge's space so the layout does not shift
                // between sale and non-sale cards.
                if (item.isOnSale())
                    promoB.setVisibility(View.VISIBLE);
                else
                    promoB.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                final ImageView fastBuy = view.findViewById(R.id.promotions_fastBuy_icon);
                LinearLayout minLayout = view.findViewById(R.id.promotions_price_background);

                // When the user is not in pre-demo and togglePurchased is set, generic, movies and
                // promotions modules hide the quick-add button and give the price background a
                // 13dp right margin. Room request hides both views, and any other module keeps the
                // button as the layout defines it. Otherwise the button is always hidden.
                if (!Core.getInstance(true).getDataHolder().getLoginData().isPreDemo() && togglePurchased) {

                    if (item.getModule().equalsIgnoreCase("generic") || item.getModule().equalsIgnoreCase("movies")
                            || item.getModule().equalsIgnoreCase("promotions")) {
                        fastBuy.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) minLayout.getLayoutParams();
                        lp2.setMargins(lp2.leftMargin, lp2.topMargin, Math.round(Utils.convertDpToPixel(13F, activity)), lp2.bottomMargin);
                    } else if (item.getModule().equalsIgnoreCase("room request")) {
                        fastBuy.setVisibility(View.GONE);
                        minLayout.setVisibility(View.GONE);
                    }
                } else {
                    fastBuy.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) minLayout.getLayoutParams();
                    lp2.setMargins(lp2.leftMargin, lp2.topMargin, Math.round(Utils.convertDpToPixel(13F, activity)), lp2.bottomMargin);



                }
                // Attached whether or not the button is visible; it can only be tapped where the
                // module rules above left it shown.
                fastBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The network call runs in doInBackground off the main thread. Its result
                        // is kept in resultPair and read in onPostExecute on the UI thread.
                        new AsyncTask<Void, Void, Void>() {
                            Pair<RoomServiceItemModel, Integer> resultPair;


                            @Override
                            protected Void doInBackground(Void... params) {
                                AppService appService = Core.getInstance(true).getAppService();
                                resultPair = appService.getRoomServiceItemDetail(item.getUrl());

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);

                                // Result codes: 200 adds the item to the cart, 107 shows the
                                // refresh dialog, 108 calls refreshToHomeModeT, 117 shows the
                                // server's own message, 102 shows the no-internet label, and
                                // anything else shows the generic error label.
                                if (resultPair.second == 200) {
                                    for (ItemOptionsModel itemOptionsModel : resultPair.first.getItem_details().getOptions()) {
                                        // Before adding to the cart, the first attribute of every
                                        // option is marked selected. Each option must therefore
                                        // have at least one attribute.
                                        itemOptionsModel.getAttributes().get(0).setSelected(true);
                                    }
                                    Core.getInstance(true).getDataHolder().addCartItem(resultPair.first.getItem_details());
                                    Snackbar.make(activity.activityContainer, labels.getMessages(true).getAdded_to_cart(), Snackbar.LENGTH_SHORT).show();
                                } else if (resultPair.second == 107) {
                                    AppService.showRefreshDialog();
                                } else if(resultPair.second == 108){
                                    AppService.refreshToHomeModeT();
                                } else if (resultPair.second == 117) {
                                    Snackbar.make(activity.activityContainer, resultPair.first.getMessage(), Snackbar.LENGTH_SHORT).show();
                                } else {

                                    String message;
                                    if (resultPair.second == 102)
                                        message = labels.getMessages(true).getNo_internet_found();
                                    else
                                        message = labels.getMessages(true).getError();
                                    Snackbar.make(activity.activityContainer, message, Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        }.execute();

                    }
                });
            } catch (Exception ex) {

            }

            // A small card is either held or paired. For the sequence small, large, small, the
            // first small is held, the large is added directly, and then the third item is paired
            // with the first, so that row appears after the large card.
            if (isSmall) {
                if (smallCount == 1)
                    smallLayout = linearLayout;
                else {
                    LinearLayout horizontalLayout = new LinearLayout(activity);
                    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    horizontalLayout.setLayoutParams(layoutParams);
                    horizontalLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                    // The padding is asymmetric: the left card gets the outer margin on its left
                    // and marginSmall on its right, and the right card the reverse. The gap
                    // between the two cards is therefore twice marginSmall.
                    smallLayout.setPadding(margin, 0, marginSmall, marginBt);
                    linearLayout.setPadding(marginSmall, 0, margin, marginBt);
                    horizontalLayout.addView(smallLayout);
                    horizontalLayout.addView(linearLayout);
                    bodyContainer.addView(horizontalLayout);
                    smallCount = 0;
                }
            } else {
                bodyContainer.addView(linearLayout);
            }
            // The click listener goes on the root layout, so a tap anywhere on the card opens the
            // promotion list.
            linearLayout.setOnClickListener(promoOnClick(activity, item));
        }
        // With an odd number of small cards, the leftover one is added alone and without the
        // padding a pair would receive.
        if (smallCount == 1)
            bodyContainer.addView(smallLayout);
    }
}
