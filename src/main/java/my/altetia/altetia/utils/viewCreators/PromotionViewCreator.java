/*
 * Builds an on-screen list of promotions and wires up their taps. drawPromos adds a provider
 * header and a separator line to the given container. It then inflates one card per promotion,
 * choosing the layout by the promotion's size, and fills in image, icon, title, price,
 * description, sale badge and a fast-buy button. Small cards are held back and placed in pairs in
 * a horizontal row. Tapping a card goes through promoOnckick, which blurs the screen and then
 * opens a detail activity chosen by module and type, while fast buy fetches the item in the
 * background and adds it to the cart.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.GenericDetailActivity;
import my.altetia.altetia.activity.ItemDetailActivity;
import my.altetia.altetia.activity.MenuLevelOneActivity;
import my.altetia.altetia.activity.MovieBuffetActivity;
import my.altetia.altetia.activity.MovieDetailActivity;
import my.altetia.altetia.activity.PromotionDetailActivity;
import my.altetia.altetia.activity.RoomRequestActivity;
import my.altetia.altetia.activity.promo.PromoImageActivity;
import my.altetia.altetia.activity.promo.PromoVideoActivity;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.HotelPromotionModel;
import my.altetia.altetia.model.ItemOptionsModel;
import my.altetia.altetia.model.RoomServiceItemModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;

/**
 * The fields smallLayout and smallCount carry pairing state between loop iterations; a drawPromos
 * call that starts with smallCount at zero also leaves it at zero on return.
 */
public class PromotionViewCreator {

    /**
     * Message labels object fetched once, in the constructor; the fast-buy callback uses it for
     * its snackbar texts.
     */
    TimeLineApiModel.LangModel labels;
    /**
     * First small card of a pending pair, waiting for a second small card to share its row; if
     * none comes, it is added alone at the end of drawPromos.
     */
    LinearLayout smallLayout;
    /**
     * Reassigned to each card's background image in turn, so after drawPromos it refers to the
     * last card's image.
     */
    ImageView imageBg;
    /**
     * Small cards seen since the last row was completed: 1 means smallLayout holds a card waiting
     * for a partner, and 2 builds the row and resets the count to 0.
     */
    int smallCount;

    public PromotionViewCreator() {
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
    }


    /**
     * Returns a listener that first blurs the activity through BlurBehind and navigates only once
     * the blur completes; onBlurError is empty, so a failed blur leaves the tap without effect.
     */
    private View.OnClickListener promoOnckick(final Activity activity, final HotelPromotionModel promotion) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlurBehind.getInstance().execute(activity, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        int requestCode = 0;
                        Intent intent;

                        // The module is lowercased, so matching ignores case; any module not
                        // listed below opens GenericDetailActivity.
                        switch (promotion.getModule().toLowerCase()) {

                            case "movies":

                                // A movie promotion of type "buffet" opens the buffet screen; any
                                // other type, or no type, opens the movie detail.
                                if (promotion.getType() != null)
                                    switch (promotion.getType().toLowerCase()){
                                        case "buffet":
                                            intent = new Intent(activity, MovieBuffetActivity.class);
                                            break;
                                        default:
                                            intent = new Intent(activity, MovieDetailActivity.class);
                                            break;
                                    }
                                else {
                                    intent = new Intent(activity, MovieDetailActivity.class);
                                }

                                break;

                            case "promotions":

                                intent = new Intent(activity, PromotionDetailActivity.class);

                                break;

                            case "promoads":

                                // For promo ads only type "promo_video" opens the video screen;
                                // any other or missing type falls back to the image screen.
                                if (promotion.getType() != null)
                                    switch (promotion.getType().toLowerCase()){
                                        case "promo_video":
                                            intent = new Intent(activity, PromoVideoActivity.class);
                                            break;
                                        default:
                                            intent = new Intent(activity, PromoImageActivity.class);
                                    }
                                else {
                                    intent = new Intent(activity, PromoImageActivity.class);
                                }

                                break;

                            case "room request":

                                intent = new Intent(activity, RoomRequestActivity.class);

                                break;

                            case "room service":

                                intent = new Intent(activity, ItemDetailActivity.class);
                                // Room service is the only case started with a non-zero request
                                // code, which lets the calling activity tell this result apart
                                // from the others.
                                requestCode = 1001;

                                break;

                            default:
                                intent = new Intent(activity, GenericDetailActivity.class);


                        }

                        // Every target gets the same four extras: the promotion URL, name and
                        // module icon, plus FROM_PROMO set to true. A failure while starting the
                        // activity is printed and otherwise ignored.
                        try {

                            intent.putExtra("BUNDLE_URL", promotion.getUrl());
                            intent.putExtra("BUNDLE_NAME", promotion.getName());
                            intent.putExtra("ICON_URL", promotion.getModuleIcon());
                            intent.putExtra("FROM_PROMO", true);

                            activity.startActivityForResult(intent, requestCode);
                        } catch (Exception e) {
                            e.printStackTrace();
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
     * Adds the header, the separator and one view per promotion to layoutContainer, in list order
     * except for small cards, which are placed in pairs. widgetColor is set as each card's image
     * background, textColor colours the header and the line, and mainActivityView anchors the
     * fast-buy snackbars.
     */
    public void drawPromos(final Activity activity,
                           int widgetColor,
                           int textColor,
                           List<HotelPromotionModel> promotionsList,
                           LinearLayout layoutContainer,
                           String promoProvidor,
                           final View mainActivityView) {

        activity.getResources().getDimensionPixelSize(R.dimen.promoShadow);
        activity.getResources().getDimensionPixelSize(R.dimen.cardW);
        activity.getResources().getDimensionPixelSize(R.dimen.promotionTitleMargin);
        activity.getResources().getDimensionPixelSize(R.dimen.promotionTitleMarginLeft);
        activity.getResources().getDimensionPixelSize(R.dimen.promotionPriceMargin);
        activity.getResources().getDimensionPixelSize(R.dimen.promotionPriceMarginRight);
        activity.getResources().getDimensionPixelSize(R.dimen.promotionDesMarginTop);
        // Separator height and card margins, in pixels, used by the header, the line and the
        // paired small cards.
        int linesSeparatorsHeight = activity.getResources().getDimensionPixelSize(R.dimen.lineSeparator);
        activity.getResources().getDimensionPixelSize(R.dimen.promotionDesMargin);
        int marginLeft = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginCardSides);
        int marginBottom = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginCardBT);
        int marginCardSmall = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginBTCardSmall);

        Typeface sofiaLight = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Light.otf");
        Typeface sofiaMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Medium.otf");
        Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Semi_Bold.otf");

        // Header with the provider name: left aligned, 14dp text, the same side margins as the
        // cards, and a bottom gap.
        TextView promoProvidorHDR = new TextView(activity);
        promoProvidorHDR.setGravity(Gravity.LEFT);
        promoProvidorHDR.setText(promoProvidor);
        LinearLayout.LayoutParams lllPromoProviderHDR = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lllPromoProviderHDR.setMargins(marginLeft, 0, marginLeft, marginBottom);
        promoProvidorHDR.setTypeface(sofiaMedium);
        promoProvidorHDR.setTextColor(textColor);
        promoProvidorHDR.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        promoProvidorHDR.setLayoutParams(lllPromoProviderHDR);
        layoutContainer.addView(promoProvidorHDR);


        // Full-width separator line in the text colour, inset by the same side margins as the
        // header.
        LinearLayout line3 = new LinearLayout(activity);
        LinearLayout.LayoutParams lineLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, linesSeparatorsHeight);
        line3.setBackgroundColor(textColor);
        lineLayout.setMargins(marginLeft, 0, marginLeft, marginBottom);

        line3.setLayoutParams(lineLayout);


        layoutContainer.addView(line3);

        // Read once before the loop; when false, every card hides its fast-buy button.
        boolean togglePurchased = Core.getInstance().getDataHolder().getTimeLineApiModel().getTogglePurchased();

        for (HotelPromotionModel promotion : promotionsList) {
            boolean isRenderingSmall = false, isRenderingMedium = false, isRenderingLarge = false;
            View itemView;
            // Size is matched case-insensitively against small, medium and large, and any other
            // value gets the standard layout. Medium cards leave all three flags false, and the
            // flag named isRenderingMedium is set only for the standard layout.
            if (promotion.getSize().toLowerCase().equals("small")) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.promotions_item_small, null);

                // Title and card each take half the screen width minus 20dp
                DisplayMetrics metrics2 = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics2);
                int screenSize = metrics2.widthPixels / 2;
                // Half the display width minus 20dp. For example, a 1080px-wide display gives 540,
                // and if 20dp converts to 60px the title and card become 480px wide, so two fit
                // side by side.
                int resizeCard = Math.round(screenSize - Utils.convertDpToPixel(20f, activity));

                TextViewPlus promoTitel = itemView.findViewById(R.id.promotions_title);
                promoTitel.setWidth(resizeCard);


                CardView cardview = (CardView) itemView.findViewById(R.id.promotions_small_cardView);
                cardview.setPreventCornerOverlap(false);
                cardview.getLayoutParams().width = resizeCard;
                isRenderingSmall = true;
                // Counts this card toward the current pair; the pairing itself happens after the
                // card is filled in.
                smallCount++;

            } else if (promotion.getSize().toLowerCase().equals("medium")) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.promotions_item_medium, null);

            } else if (promotion.getSize().toLowerCase().equals("large")) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.promotions_item_large, null);
                isRenderingLarge = true;
            } else {
                itemView = LayoutInflater.from(activity).inflate(R.layout.promotions_item_standard, null);
                isRenderingMedium = true;
            }

            // mainLinear is the part of the inflated item that is added to the container and made
            // clickable.
            LinearLayout mainLinear = itemView.findViewById(R.id.promotions_item_linear);
            imageBg = itemView.findViewById(R.id.promotions_background_image);
            imageBg.setBackgroundColor(widgetColor);

            // Exceptions raised when starting the image load are printed, so one bad image does
            // not stop the remaining cards.
            try {
                Picasso.get().load(promotion.getImage()).into(imageBg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The standard layout, flagged by isRenderingMedium, is the only one whose module icon
            // is not loaded.
            if (!isRenderingMedium) {

                ImageView imageViewIcon = itemView.findViewById(R.id.promotions_module_icon);

                try {
                    Picasso.get().load(promotion.getModuleIcon()).into(imageViewIcon);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            TextView promotionTitle = (TextView) itemView.findViewById(R.id.promotions_title);
            // If reading or setting the name throws, the title shows the placeholder "no text"
            // instead.
            try {
                promotionTitle.setText(promotion.getName());
            } catch (Exception ex) {
                promotionTitle.setText("no text");
                ex.printStackTrace();
            }
            promotionTitle.setTypeface(sofiaMedium);
            promotionTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);

            promotionTitle.setEllipsize(TextUtils.TruncateAt.END);

            try {

                final LinearLayout priceLL = itemView.findViewById(R.id.promotions_price_background);
                if (priceLL != null) {


                    // In MenuLevelOneActivity the price row is kept only for large cards;
                    // elsewhere it is kept for every card except small ones. A kept row is still
                    // hidden for an empty price or a movies module, and if the price is null the
                    // catch below leaves the row as inflated.
                    if (!(activity instanceof MenuLevelOneActivity && isRenderingLarge ||
                            !(activity instanceof MenuLevelOneActivity) && !isRenderingSmall))
                        priceLL.setVisibility(View.GONE);
                    else if (promotion.getPrice().isEmpty() || promotion.getModule().equalsIgnoreCase("movies")) {
                        priceLL.setVisibility(View.GONE);
                    } else {

                        TextView promotionPrice = itemView.findViewById(R.id.promotions_price);
                        promotionPrice.setVisibility(View.VISIBLE);
                        promotionPrice.setText(promotion.getPrice());
                        promotionPrice.setTypeface(sofiaMedium);
                        TextView promotionPriceCurrency = itemView.findViewById(R.id.promotions_currency);
                        promotionPriceCurrency.setText(promotion.getCurrency());
                        promotionPriceCurrency.setTypeface(sofiaMedium);

                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Large cards show the blurred description panel only when the description is non-null
            // and non-empty.
            if (isRenderingLarge) {
                if (promotion.getDescription() != null && !promotion.getDescription().isEmpty()) {
                    RelativeLayout layout = itemView.findViewById(R.id.promotions_large_blur);
                    layout.setVisibility(View.VISIBLE);
                    TextView promotionDes = itemView.findViewById(R.id.promotions_description);
                    promotionDes.setText(promotion.getDescription());
                    promotionDes.setTypeface(sofiaLight);
                    promotionDes.setLineSpacing(1f, 1f);
                } else {
                    itemView.findViewById(R.id.promotions_large_blur).setVisibility(View.GONE);
                }

            }

            try {

                ImageView promoSaleImageView = itemView.findViewById(R.id.promotions_sale);

                // INVISIBLE rather than GONE keeps the badge's space, so cards without a sale keep
                // the same layout as those with one.
                if (promotion.isOnSale() || promotion.isRelated_item())
                    promoSaleImageView.setVisibility(View.VISIBLE);
                else
                    promoSaleImageView.setVisibility(View.INVISIBLE);

            } catch (Exception ex) {
                ex.printStackTrace();
            }


            try {
                final ImageView fastBuy = itemView.findViewById(R.id.promotions_fastBuy_icon);

                final LinearLayout priceLL = itemView.findViewById(R.id.promotions_price_background);
                // Fast buy is hidden for pre-demo logins, for hotels with web check-in, when
                // purchasing is toggled off, and for the generic, movies and promotions modules;
                // in those cases the price row's right margin becomes 13dp. A room request hides
                // both the button and the price. In all other cases the button keeps its inflated
                // visibility.
                if (Core.getInstance().getDataHolder().getLoginData().isPreDemo() || Core.getInstance().getDataHolder().getIsHotelApiModel().isWeb_check_in()
                        || !togglePurchased || promotion.getModule().equalsIgnoreCase("generic")
                        || promotion.getModule().equalsIgnoreCase("movies")
                        || promotion.getModule().equalsIgnoreCase("promotions")) {
                    fastBuy.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) priceLL.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, Math.round(Utils.convertDpToPixel(13f, activity)), layoutParams.bottomMargin);
                } else if (promotion.getModule().equalsIgnoreCase("room request")) {

                    fastBuy.setVisibility(View.GONE);
                    priceLL.setVisibility(View.GONE);
                }


                // The listener is attached in every case, but a GONE button receives no taps. Any
                // exception in this block, for example from a layout without these views, is
                // ignored and the card is still added.
                fastBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Fast Buy the same room service item

                        new AsyncTask<Void, Void, Void>() {

                            Pair<RoomServiceItemModel, Integer> resultPair;

                            @Override
                            protected Void doInBackground(Void... voids) {
                                // Runs off the main thread and stores a pair of item model and
                                // status code. onPostExecute then handles that pair on the main
                                // thread.
                                resultPair = Core.getInstance().getAppService().getRoomServiceItemDetail(promotion.getUrl());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // On status 200 the first attribute of every option is selected
                                // before the item is added to the cart, so each option needs at
                                // least one attribute or get(0) throws.
                                if (resultPair.second == 200) {

                                    for (ItemOptionsModel optionsModel : resultPair.first.getItem_details().getOptions()) {
                                        optionsModel.getAttributes().get(0).setSelected(true);
                                    }
                                    //Add Item To Cart

                                    Core.getInstance().getDataHolder().addCartItem(resultPair.first.getItem_details());
                                    Snackbar.make(mainActivityView, labels.getMessages().getAdded_to_cart(), Snackbar.LENGTH_SHORT).show();

                                } else {
                                    // Status 107 shows a refresh dialog, 108 returns to home mode,
                                    // and 117 shows the server's own message. 102 shows the
                                    // no-internet label, and any other code shows the generic
                                    // error label.
                                    if (resultPair.second == 107) {
                                        AppService.showRefreshDialog();

                                    } else if (resultPair.second == 108) {
                                        AppService.refreshToHomeMode();
                                    } else if (resultPair.second == 117) {
                                        Snackbar.make(mainActivityView, resultPair.first.getMessage(), Snackbar.LENGTH_SHORT).show();
                                    } else {
                                        String message = resultPair.second == 102 ? labels.getMessages().getNo_internet_found() : labels.getMessages().getError();
                                        Snackbar.make(mainActivityView, message, Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }.execute();
                    }
                });
            } catch (Exception ex) {
            }

            // The first small card is parked in smallLayout. The second builds a centred
            // horizontal row, pads the left card with marginLeft outside and marginCardSmall
            // inside and the right card the other way round, then adds both and resets the count.
            // Cards of other sizes that come between them are added directly, so small, large,
            // small puts the large card first and the pair after it.
            if (isRenderingSmall) {
                if (smallCount == 1)
                    smallLayout = mainLinear;
                else {
                    LinearLayout smallContainer = new LinearLayout(activity);
                    smallContainer.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    containerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    smallContainer.setLayoutParams(containerLayoutParams);
                    smallContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                    smallLayout.setPadding(marginLeft, 0, marginCardSmall, marginBottom);
                    mainLinear.setPadding(marginCardSmall, 0, marginLeft, marginBottom);
                    smallContainer.addView(smallLayout);
                    smallContainer.addView(mainLinear);
                    layoutContainer.addView(smallContainer);
                    smallCount = 0;
                }
            } else {
                layoutContainer.addView(mainLinear);
            }
            // Each card opens its promotion's detail screen through promoOnckick, whether it was
            // added alone or inside a row.
            mainLinear.setOnClickListener(promoOnckick(activity, promotion));
        }

        // An odd number of small cards leaves the last one parked; it is added alone, without the
        // padding that pairs get, and the count is reset for the next call.
        if (smallCount == 1) {
            layoutContainer.addView(smallLayout);
            smallCount = 0;
        }

    }
}
