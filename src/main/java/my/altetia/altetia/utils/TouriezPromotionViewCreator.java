/*
 * Builds a titled list of promotion cards from ListModel items inside a caller-supplied
 * LinearLayout, adding prices, a currency code and a rule tied to the purchase toggle. drawPromos
 * always adds a heading and separator. It then, per item, inflates a layout by its size string and
 * fills in the image, icon, title, price, description and sale badge. Small cards are paired into
 * horizontal rows through the smallCount and smallLayout fields, and smallCount is cleared only
 * when a pair is emitted, so its value carries into the instance's next drawPromos call. Clicking
 * a card runs BlurBehind, then opens TouriezDetailsActivity for related items or
 * TouriezPromoImageActivity for the rest.
 */
package my.altetia.altetia.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.TouriezDetailsActivity;
import my.altetia.altetia.activity.promo.TouriezPromoImageActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.ListModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;

public class TouriezPromotionViewCreator {
    /**
     * Small cards waiting for a partner; set back to 0 only when a pair is added, not at the end
     * of drawPromos.
     */
    int smallCount;
    /**
     * First card of a pending small pair, held out of the layout until a partner arrives or the
     * loop ends.
     */
    LinearLayout smallLayout;
    ImageView imageBg;
    /**
     * Labels are read from the shared Core data holder once, when the instance is created.
     */
    TimeLineApiModel.LangModel lgm = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);


    //push promotion pages
    private View.OnClickListener promoOnckick(final Activity activity, final ListModel promotion) {
        // Nothing is opened unless the blur completes; onBlurError leaves the click without
        // effect.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BlurBehind.getInstance().execute(activity, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        try {
                            Intent intent;
                            // Related items open the details screen and the rest open the image
                            // screen; both receive the same three extras.
                            if (promotion.isRelated_item()) {
                                intent = new Intent(activity, TouriezDetailsActivity.class);
                                intent.putExtra("BUNDLE_URL", promotion.getUrl());
                                intent.putExtra("BUNDLE_NAME", promotion.getName());
                                intent.putExtra("ICON_URL", promotion.getModuleIcon());
                            } else {
                                intent = new Intent(activity, TouriezPromoImageActivity.class);
                                intent.putExtra("BUNDLE_URL", promotion.getUrl());
                                intent.putExtra("BUNDLE_NAME", promotion.getName());
                                intent.putExtra("ICON_URL", promotion.getModuleIcon());
                            }
                            activity.startActivityForResult(intent, 0);
                            activity.overridePendingTransition(0, 0);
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
     * The heading TextView is added on every call, even for a null or empty category, followed by
     * the separator line.
     */
    public void drawPromos(final Activity activity, int highlightedColor, int textColor, List<ListModel> promotionservices, LinearLayout layout, String category, View Promotionsview) {
        View itemView;

        int mLineSeparatorHeight = activity.getResources().getDimensionPixelSize(R.dimen.lineSeparator);

        int mPromotionMarginSides = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginCardSides);
        int mPromotionMarginBT = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginCardBT);
        int mPromotionMarginBTSmall = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginBTCardSmall);

        // The medium face is used for the heading, title, price and currency, the light face only
        // for large-card descriptions.
        Typeface type = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Medium.otf");
        Typeface typeLight = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Light.otf");

        TextView mCategory = new TextView(activity);
        mCategory.setGravity(Gravity.LEFT);
        mCategory.setText(category);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(mPromotionMarginSides, 0, mPromotionMarginSides, mPromotionMarginBT);
        mCategory.setTypeface(type);
        mCategory.setTextColor(textColor);
        mCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mCategory.setLayoutParams(layoutParams);
        layout.addView(mCategory);

        LinearLayout mLineSeparatorView = new LinearLayout(activity);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLineSeparatorHeight);
        mLineSeparatorView.setBackgroundColor(textColor);
        layoutParams.setMargins(mPromotionMarginSides, 0, mPromotionMarginSides, mPromotionMarginBT);
        mLineSeparatorView.setLayoutParams(layoutParams);
        layout.addView(mLineSeparatorView);

        // The purchase toggle is read once before the loop and applies to every card in this call.
        boolean isToggle = Core.getInstance(true).getDataHolder().getTimeLineApiModel(true).getTogglePurchased();

        for (final ListModel promotionservice : promotionservices) {
            boolean isStandard = false;
            boolean isLarge = false;
            boolean isMedium = false;
            boolean isSmall = false;

            if (promotionservice.getSize().toLowerCase().equals("small")) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.promotions_item_small, null);
                isSmall = true;

                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                TextViewPlus t = (TextViewPlus) itemView.findViewById(R.id.promotions_title);
                // Unlike the card width below, this rounds half the width as a double: for
                // widthPixels 1081 the title starts from 541 while the card starts from 540, each
                // less the 20dp gap.
                t.setWidth((int) (Math.round(displaymetrics.widthPixels / 2.0) - Utils.convertDpToPixel(20, activity)));
                CardView cardView = (CardView) itemView.findViewById(R.id.promotions_small_cardView);
                cardView.setPreventCornerOverlap(false);
                cardView.getLayoutParams().width = Math.round((displaymetrics.widthPixels / 2) - Utils.convertDpToPixel(20, activity));
                smallCount++;


            } else if (promotionservice.getSize().toLowerCase().equals("medium")) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.promotions_item_medium, null);
                // Medium is tracked here because medium and large cards are the ones that can show
                // a price.
                isMedium = true;

            } else if (promotionservice.getSize().toLowerCase().equals("large")) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.promotions_item_large, null);
                isLarge = true;
            } else {
                itemView = LayoutInflater.from(activity).inflate(R.layout.promotions_item_standard, null);
                isStandard = true;

            }


            LinearLayout mLinearLayout = (LinearLayout) itemView.findViewById(R.id.promotions_item_linear);
            imageBg = (ImageView) itemView.findViewById(R.id.promotions_background_image);
            imageBg.setBackgroundColor(highlightedColor);
            try {
                Picasso.get().load(promotionservice.getImage()).into(imageBg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isStandard == false) {
                ImageView imageIcon = itemView.findViewById(R.id.promotions_module_icon);
                try {
                    Picasso.get().load(promotionservice.getModuleIcon()).into(imageIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            TextView mNeme = (TextView) itemView.findViewById(R.id.promotions_title);

            try {
                mNeme.setText(promotionservice.getName());
            } catch (Exception e) {
                mNeme.setText("no text");
                e.printStackTrace();
            }
            mNeme.setTypeface(type);
            // Title size is forced to 14dip on every card, whatever the inflated layout specifies.
            mNeme.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mNeme.setEllipsize(TextUtils.TruncateAt.END);


            try {
                LinearLayout priceBackground = (LinearLayout) itemView.findViewById(R.id.promotions_price_background);
                // Layouts without a price area are skipped. Large and medium cards with a
                // non-empty price show it with the currency code; every other case hides the area.
                if (priceBackground != null) {
                    if (isLarge || isMedium) {
                        if (promotionservice.getPrice() != null && !promotionservice.getPrice().isEmpty()) {
                            TextView mPrice = (TextView) itemView.findViewById(R.id.promotions_price);
                            mPrice.setVisibility(View.VISIBLE);
                            mPrice.setText(promotionservice.getPrice());
                            mPrice.setTypeface(type);

                            TextView mCurrency = (TextView) itemView.findViewById(R.id.promotions_currency);
                            mCurrency.setText(promotionservice.getCurrencyCode());
                            mCurrency.setTypeface(type);


                        } else {

                            priceBackground.setVisibility(View.GONE);
                        }


                    } else {
                        priceBackground.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            if (isLarge) {
                if (promotionservice.getDescription() != null && !promotionservice.getDescription().isEmpty()) {
                    RelativeLayout blurDescription = (RelativeLayout) itemView.findViewById(R.id.promotions_large_blur);
                    blurDescription.setVisibility(View.VISIBLE);
                    TextView mDescription = (TextView) itemView.findViewById(R.id.promotions_description);
                    mDescription.setText(promotionservice.getDescription());
                    // Descriptions use the light face, which sets them apart from the
                    // medium-weight title.
                    mDescription.setTypeface(typeLight);
                    mDescription.setLineSpacing(1.0f, 1.0f);

                } else {
                    itemView.findViewById(R.id.promotions_large_blur).setVisibility(View.GONE);
                }
            }


            try {
                ImageView mSale = (ImageView) itemView.findViewById(R.id.promotions_sale);

                if (promotionservice.isOnSale() || promotionservice.isRelated_item()) {
                    mSale.setVisibility(View.VISIBLE);
                } else {
                    mSale.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // The fast-buy icon is hidden on every card.
                ImageView mFastBuy = (ImageView) itemView.findViewById(R.id.promotions_fastBuy_icon);
                mFastBuy.setVisibility(View.GONE);

                LinearLayout priceBackground = (LinearLayout) itemView
                        .findViewById(R.id.promotions_price_background);

                // With the toggle off, the price area gets a 13dp right margin and keeps its
                // earlier visibility. With it on, a "room request" module in any letter case hides
                // the area even if a price was shown above.
                if (!isToggle) {
                    RelativeLayout.LayoutParams layoutParamsPrice = (RelativeLayout.LayoutParams) priceBackground.getLayoutParams();
                    layoutParamsPrice.setMargins(layoutParamsPrice.leftMargin, layoutParamsPrice.topMargin, Math.round((Utils.convertDpToPixel(13f, activity))), layoutParamsPrice.bottomMargin);
                } else if (promotionservice.getModule().equalsIgnoreCase("room request")) {
                    priceBackground.setVisibility(View.GONE);
                }

            } catch (Exception e) {

            }

            // Pairing trace: small A, medium B, small C gives B added directly, then A and C
            // placed together in one horizontal row.
            if (isSmall) {
                if (smallCount == 1) {
                    smallLayout = mLinearLayout;
                } else {
                    LinearLayout smallLinear = new LinearLayout(activity);
                    smallLinear.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams smallParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    smallParams.gravity = Gravity.CENTER_HORIZONTAL;
                    smallLinear.setLayoutParams(smallParams);
                    smallLinear.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Outer side margin on the left card's left and the right card's right, with
                    // the smaller gap between them.
                    smallLayout.setPadding(mPromotionMarginSides, 0, mPromotionMarginBTSmall, mPromotionMarginBT);
                    mLinearLayout.setPadding(mPromotionMarginBTSmall, 0, mPromotionMarginSides, mPromotionMarginBT);
                    smallLinear.addView(smallLayout);
                    smallLinear.addView(mLinearLayout);
                    layout.addView(smallLinear);
                    smallCount = 0;
                }

            } else {
                layout.addView(mLinearLayout);
            }


            // Each card's container gets a listener bound to its own model item.
            mLinearLayout.setOnClickListener(promoOnckick(activity, promotionservice));
        }
        // A trailing lone small card is added by itself without pair padding, and smallCount stays
        // 1 after this call.
        if (smallCount == 1) layout.addView(smallLayout);

    }
}
