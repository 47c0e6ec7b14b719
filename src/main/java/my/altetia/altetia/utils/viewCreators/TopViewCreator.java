/*
 * Builds the promotions section of a screen by appending a heading, a colored separator line and
 * one inflated card per promotion to a vertical container that the caller supplies, picking the
 * card layout from each promotion's size string. Each card loads its images with Picasso and shows
 * a sale badge and, for some modules, a quick-add icon that fetches item details on an AsyncTask
 * and adds them to the cart. Tapping a card first runs BlurBehind and then opens MovieListActivity
 * with the promotion's URL, name and icon. Small cards are paired two per row through the
 * smallCount and smallLayout fields, which carry state from one loop iteration to the next.
 */
package my.altetia.altetia.utils.viewCreators;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.MovieListActivity;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.HotelPromotionModel;
import my.altetia.altetia.model.ItemOptionsModel;
import my.altetia.altetia.model.RoomServiceItemModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;

/**
 * The label model is read once in the constructor, and the other fields are instance state reused
 * by every drawPromos call on the same object.
 */
public class TopViewCreator {
    /**
     * Overwritten for every card, so after drawPromos returns it refers only to the last card's
     * background image.
     */
    ImageView imageBg;
    /**
     * smallCount and smallLayout are fields, not locals. smallCount is cleared at the end of each
     * drawPromos call and is never reset at the start of a call.
     */
    int smallCount;
    /**
     * Holds the first card of a pending small pair until its partner arrives or the loop ends.
     */
    LinearLayout smallLayout;
    /**
     * Refreshed from the timeline model at the start of each drawPromos call, and false hides
     * every fast-buy icon.
     */
    boolean togglePurchased = false;

    /**
     * Supplies the price label and the snackbar texts; because it is captured once, labels
     * replaced later in the data holder are not seen by this instance.
     */
    TimeLineApiModel.LangModel lgm;

    public TopViewCreator() {
        // Requires the Core data holder to already hold a timeline model, since each getter in the
        // chain is dereferenced.
        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
    }

    /**
     * Navigation happens only inside onBlurComplete, so the activity starts only after the blur
     * has finished.
     */
    private View.OnClickListener promoOnClick(final Activity activity, final HotelPromotionModel promotion) {
        return new View.OnClickListener() {
            public void onClick(final View v) {
                BlurBehind.getInstance().execute(activity, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        // Any exception while building or starting the intent is printed and
                        // dropped, so the tap ends with no visible result.
                        try {
                            Intent intent = new Intent(activity,
                                    MovieListActivity.class);
                            intent.putExtra("BUNDLE_URL", promotion.getUrl());
                            intent.putExtra("BUNDLE_NAME", promotion.getName());
                            intent.putExtra("ICON_URL", promotion.getModuleIcon());
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // Left empty, so a blur failure keeps the user on the current screen with no
                    // message.
                    @Override
                    public void onBlurError() {

                    }
                });

            }
        };
    }

    /**
     * Appends to promotionsView without clearing it, so calling this twice adds a second heading
     * and set of cards. headerColor fills image backgrounds until they load, and primColor colors
     * the heading and separator.
     */
    public void drawPromos(final CoreActivity activity, int headerColor, int primColor, List<HotelPromotionModel> promoList,
                           LinearLayout promotionsView, String promotionHeading, String param) {
        Resources resources = activity.getResources();
        resources.getDimensionPixelSize(R.dimen.promoShadow);
        resources.getDimensionPixelSize(R.dimen.cardW);
        resources.getDimensionPixelSize(R.dimen.promotionTitleMargin);

        resources.getDimensionPixelSize(R.dimen.promotionTitleMarginLeft);
        resources.getDimensionPixelSize(R.dimen.promotionPriceMargin);
        resources.getDimensionPixelSize(R.dimen.promotionPriceMarginRight);
        resources.getDimensionPixelSize(R.dimen.promotionDesMarginTop);
        int lineSeparatorSize = resources.getDimensionPixelSize(R.dimen.lineSeparator);
        resources.getDimensionPixelSize(R.dimen.promotionDesMargin);
        int cardSideMargin = resources.getDimensionPixelSize(R.dimen.promoMarginCardSides);
        int cardBottomMargin = resources.getDimensionPixelSize(R.dimen.promoMarginCardBT);
        int smallCardMargin = resources.getDimensionPixelSize(R.dimen.promoMarginBTCardSmall);
        // The assets are loaded again on every call. The medium face is used for the heading,
        // titles and price label, and the light face for large-card descriptions.
        Typeface mediumTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Medium.otf");
        Typeface lightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Light.otf");
        Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Semi_Bold.otf");
        TextView headingView = new TextView(activity);
        headingView.setGravity(Gravity.LEFT);
        headingView.setText(promotionHeading);
        LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headingParams.setMargins(cardSideMargin, 0, cardSideMargin, cardBottomMargin);
        headingView.setTypeface(mediumTypeface);
        headingView.setTextColor(primColor);
        headingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        headingView.setLayoutParams(headingParams);
        promotionsView.addView(headingView);
        // First used as the separator line, then reassigned later as the horizontal row that holds
        // each pair of small cards.
        LinearLayout linearLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineSeparatorSize);
        linearLayout.setBackgroundColor(primColor);
        separatorParams.setMargins(cardSideMargin, 0, cardSideMargin, cardBottomMargin);
        linearLayout.setLayoutParams(separatorParams);
        promotionsView.addView(linearLayout);
        this.togglePurchased = Core.getInstance().getDataHolder().getTimeLineApiModel().getTogglePurchased();
        for (final HotelPromotionModel promotion : promoList) {
            View view;
            boolean isStandard = false;
            boolean isLarge = false;
            boolean isSmall = false;
            // getSize() must not be null or this throws; any size other than small, medium or
            // large, such as "xl", falls through to the standard layout.
            if (promotion.getSize().toLowerCase().equals("small")) {
                view = LayoutInflater.from(activity).inflate(R.layout.promotions_item_small, null);
                // A small card gets half the screen width minus 20dp: on a 1080px-wide screen at
                // density 3, 1080 / 2 = 540 and 20dp = 60px, so title and card are 480px wide.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                ((TextViewPlus) view.findViewById(R.id.promotions_title)).setWidth(Math.round(displayMetrics.widthPixels / 2 - Utils.convertDpToPixel(20.0f, activity)));
                ((CardView) view.findViewById(R.id.promotions_small_cardView)).getLayoutParams().width = Math.round(displayMetrics.widthPixels / 2 - Utils.convertDpToPixel(20.0f, activity));
                isSmall = true;
                // Counts the small cards in the current unpaired run, where 1 means a card is
                // waiting for a partner.
                ++this.smallCount;
            } else if (promotion.getSize().toLowerCase().equals("medium")) {
                view = LayoutInflater.from(activity).inflate(R.layout.promotions_item_medium, null);
            } else if (promotion.getSize().toLowerCase().equals("large")) {
                view = LayoutInflater.from(activity).inflate(R.layout.promotions_item_large, null);
                isLarge = true;
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.promotions_item_standard, null);
                isStandard = true;
            }
            LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.promotions_item_linear);
            imageBg = (ImageView) view.findViewById(R.id.promotions_background_image);
            // The header color shows until Picasso fills the image; load errors are printed rather
            // than thrown.
            imageBg.setBackgroundColor(headerColor);
            try {
                Picasso instance = Picasso.get();
                instance.load(promotion.getImage()).into(imageBg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Standard cards skip the module icon, while small, medium and large cards load it.
            if (!isStandard) {
                ImageView moduleIcon = (ImageView) view.findViewById(R.id.promotions_module_icon);
                try {
                    Picasso instance2 = Picasso.get();
                    instance2.load(promotion.getModuleIcon()).into(moduleIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TextView titleView = (TextView) view.findViewById(R.id.promotions_title);
            try {
                titleView.setText(promotion.getName());
            } catch (Exception e) {
                titleView.setText("");
                e.printStackTrace();
            }
            titleView.setTypeface(mediumTypeface);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            // Small cards have no price block. Other sizes show the label from
            // getButtons().getView() in place of a price and hide the currency view.
            if (!isSmall) {
                try {
                    TextView priceView = (TextView) view.findViewById(R.id.promotions_price);
                    priceView.setVisibility(View.VISIBLE);
                    priceView.setText(lgm.getButtons().getView());
                    priceView.setTypeface(mediumTypeface);
                    ((TextView) view.findViewById(R.id.promotions_currency)).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The description overlay on large cards is shown only when the text is non-null and
            // non-empty.
            if (isLarge) {
                if (promotion.getDescription() != null && !promotion.getDescription().isEmpty()) {
                    ((RelativeLayout) view.findViewById(R.id.promotions_large_blur)).setVisibility(View.VISIBLE);
                    TextView descriptionView = (TextView) view.findViewById(R.id.promotions_description);
                    descriptionView.setText(promotion.getDescription());
                    descriptionView.setTypeface(lightTypeface);
                    descriptionView.setLineSpacing(1.0f, 1.0f);
                } else {
                    view.findViewById(R.id.promotions_large_blur).setVisibility(View.GONE);
                }
            }
            try {
                ImageView saleBadge = (ImageView) view.findViewById(R.id.promotions_sale);
                if (promotion.isOnSale()) {
                    saleBadge.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space, so the layout stays the
                    // same whether or not the item is on sale.
                    saleBadge.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception here, such as a missing view or a null module, is discarded, which
            // also skips attaching the fast-buy listener.
            try {
                final ImageView fastBuyIcon = (ImageView) view.findViewById(R.id.promotions_fastBuy_icon);
                LinearLayout priceBackground = (LinearLayout) view.findViewById(R.id.promotions_price_background);
                // The icon is hidden for pre-demo logins, when purchases are toggled off, or for
                // the generic, movies and promotions modules, and the price background's right
                // margin is then set to 13dp. For room request, both the icon and the price
                // background are hidden. Every other module keeps the icon visibility set in the
                // layout.
                if (Core.getInstance().getDataHolder().getLoginData().isPreDemo() || !togglePurchased || promotion.getModule().equalsIgnoreCase("generic") || promotion.getModule().equalsIgnoreCase("movies") || promotion.getModule().equalsIgnoreCase("promotions")) {
                    fastBuyIcon.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams priceParams = (RelativeLayout.LayoutParams) priceBackground.getLayoutParams();
                    priceParams.setMargins(priceParams.leftMargin, priceParams.topMargin, Math.round(Utils.convertDpToPixel(13.0f, activity)), priceParams.bottomMargin);
                } else if (promotion.getModule().equalsIgnoreCase("room request")) {
                    fastBuyIcon.setVisibility(View.GONE);
                    priceBackground.setVisibility(View.GONE);
                }
                // Attached even when the icon was hidden; a GONE view receives no taps, so the
                // handler only runs where the icon shows.
                fastBuyIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        new AsyncTask<Void, Void, Void>() {
                            Pair<RoomServiceItemModel, Integer> resultPair;

                            protected Void doInBackground(Void... params) {
                                // Runs the detail request off the main thread; the pair holds the
                                // item model first and a status code second.
                                resultPair = Core.getInstance().getAppService().getRoomServiceItemDetail(promotion.getUrl());
                                return null;
                            }

                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // Status 200 adds the item to the cart, 107 shows the refresh
                                // dialog, 108 returns to home mode, 117 shows the server's
                                // message, 102 shows the no-internet text, and any other code
                                // shows the generic error.
                                if (resultPair.second == 200) {
                                    Iterator<ItemOptionsModel> it = resultPair.first.getItem_details().getOptions().iterator();
                                    while (it.hasNext()) {
                                        // Preselects the first attribute of every option as the
                                        // default choice, so each option must have at least one
                                        // attribute or get(0) throws on the main thread.
                                        it.next().getAttributes().get(0).setSelected(true);
                                    }
                                    Core.getInstance().getDataHolder().addCartItem(resultPair.first.getItem_details());
                                    Snackbar.make(activity.activityContainer, lgm.getMessages().getAdded_to_cart(), Snackbar.LENGTH_SHORT).show();
                                } else if (resultPair.second == 107) {
                                    AppService.showRefreshDialog();
                                } else if (resultPair.second == 108) {
                                    AppService.refreshToHomeMode();
                                } else if (resultPair.second == 117) {
                                    Snackbar.make(activity.activityContainer, resultPair.first.getMessage(), Snackbar.LENGTH_SHORT).show();
                                } else {
                                    Snackbar.make(activity.activityContainer, resultPair.second == 102 ? lgm.getMessages().getNo_internet_found() : lgm.getMessages().getError(), Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        }.execute(new Void[0]);
                    }
                });
            } catch (Exception ignored) {
            }
            // Small promotions are placed two per row
            if (!isSmall) {
                // Non-small cards are appended at once at full width, even while a small card
                // waits: for sizes small, large, small, the large card appears first, followed by
                // one row holding both small cards.
                promotionsView.addView(itemLayout);
            } else if (this.smallCount != 1) {
                // The second small card closes the pair. The first card gets the side margin on
                // its left and the small margin on its right, and the second is mirrored, so the
                // gap between them is twice smallCardMargin.
                linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowParams.gravity = Gravity.CENTER_HORIZONTAL;
                linearLayout.setLayoutParams(rowParams);
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                this.smallLayout.setPadding(cardSideMargin, 0, smallCardMargin, cardBottomMargin);
                itemLayout.setPadding(smallCardMargin, 0, cardSideMargin, cardBottomMargin);
                linearLayout.addView(this.smallLayout);
                linearLayout.addView(itemLayout);
                promotionsView.addView(linearLayout);
                this.smallCount = 0;
            } else {
                // The first small card of a pair is stored but not yet added; its click listener
                // is still set below.
                this.smallLayout = itemLayout;
            }
            // Set on the card's layout, so a tap anywhere on the card opens the promotion, while
            // the fast-buy icon keeps its own listener.
            itemLayout.setOnClickListener(promoOnClick(activity, promotion));
        }

        // An odd final small card is added alone, without a row wrapper or padding, and keeps its
        // half-screen width. smallCount is then reset to 0.
        if (this.smallCount == 1) {
            promotionsView.addView(this.smallLayout);
            this.smallCount = 0;
        }
    }
}
