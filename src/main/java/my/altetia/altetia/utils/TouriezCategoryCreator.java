/*
 * Turns promotion models and menu categories into card views inside a caller-supplied
 * LinearLayout. drawPromos writes an optional heading and a separator line. It then inflates one
 * card per promotion, picking the layout from its size string, and drawTouriezCategory appends one
 * image tile per category. Small promotion cards are held back until a second one arrives, then
 * both go side by side in a new horizontal row, with the waiting card and the count kept in fields
 * across loop iterations. Each card and tile gets a click listener that first runs BlurBehind and,
 * only when the blur completes, opens TouriezMenuLevelOneActivity with the item's URL, name and
 * icon as extras.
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
import my.altetia.altetia.activity.TouriezMenuLevelOneActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.HotelPromotionModel;
import my.altetia.altetia.model.MenuLevelOneApiModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;

/**
 * Builds promotion cards and category tiles and appends them to a caller-supplied LinearLayout.
 * smallCount and smallLayout live on the instance; the small-card pairing count is cleared at
 * the end of each drawPromos call.
 */
public class TouriezCategoryCreator {
    /**
     * Number of small cards waiting to be paired: it is 0 or 1 between iterations and reaches 2
     * only for the moment a pair is emitted, after which it drops back to 0.
     */
    int smallCount;
    /**
     * First card of a pending small pair, kept out of the layout until its partner arrives or the
     * loop ends.
     */
    LinearLayout smallLayout;
    /**
     * Reassigned for every card and tile, so after a draw call it refers to the last image view
     * built.
     */
    ImageView imageBg;
    /**
     * Labels are read from the shared Core data holder once, when the instance is created.
     */
    TimeLineApiModel.LangModel lgm = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);

    //push the category detail page
    private View.OnClickListener categoryOnClick(final Activity activity, final MenuLevelOneApiModel.TouriezLists category, final String icon) {
        // The intent is built inside onBlurComplete, so opening waits for the blur, and if
        // BlurBehind reports an error the click opens nothing.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BlurBehind.getInstance().execute(activity, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(activity, TouriezMenuLevelOneActivity.class);
                        intent.putExtra("BUNDLE_URL", category.getUrl());
                        intent.putExtra("BUNDLE_NAME", category.getName());
                        intent.putExtra("ICON_URL", icon);
                        // Request code 0 plus overridePendingTransition(0, 0) starts the category
                        // screen with no window animation.
                        activity.startActivityForResult(intent, 0);
                        activity.overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onBlurError() {

                    }
                });
            }
        };
    }


    //push promotion pages
    private View.OnClickListener relatedOnClick(final Activity activity, final HotelPromotionModel promotion, final String moduleName) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BlurBehind.getInstance().execute(activity, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        // Any exception while building or starting the intent is printed and
                        // swallowed, so the click then simply does nothing.
                        try {
                            Intent intent = new Intent(activity, TouriezMenuLevelOneActivity.class);
                            intent.putExtra("BUNDLE_URL", promotion.getUrl());
                            intent.putExtra("BUNDLE_NAME", promotion.getName());
                            intent.putExtra("ICON_URL", promotion.getModuleIcon());
                            // MODULE_NAME is added only for the exact lowercase value "survey";
                            // any other module name, including "Survey", sends no such extra.
                            if (moduleName != null && "survey".equals(moduleName)) {
                                intent.putExtra("MODULE_NAME", "survey");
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
     * Appends to layout and never clears it. highlightedColor fills each card behind its image,
     * textColor paints the heading and separator, and module is handed to every card's click
     * listener.
     */
    public void drawPromos(final Activity activity, int highlightedColor, int textColor, List<HotelPromotionModel> promotionservices, LinearLayout layout, String category, final String module) {
        View itemView;

        // getDimensionPixelSize turns the dimension resources into whole pixels, used below for
        // margins and padding.
        int mLineSeparatorHeight = activity.getResources().getDimensionPixelSize(R.dimen.lineSeparator);

        int mPromotionMarginSides = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginCardSides);
        int mPromotionMarginBT = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginCardBT);
        int mPromotionMarginBTSmall = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginBTCardSmall);

        Typeface type = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Semi_Bold.otf");

        // The heading appears only for a non-null, non-empty category, but the separator line
        // below is always added.
        if (category != null && !category.isEmpty()) {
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
        }

        LinearLayout mLineSeparatorView = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLineSeparatorHeight);
        mLineSeparatorView.setBackgroundColor(textColor);
        layoutParams.setMargins(mPromotionMarginSides, 0, mPromotionMarginSides, mPromotionMarginBT);
        mLineSeparatorView.setLayoutParams(layoutParams);
        layout.addView(mLineSeparatorView);


        // Each card's layout comes from its lowercased size: "small", "medium" or "large", and any
        // other value falls to the standard layout.
        for (final HotelPromotionModel promotionservice : promotionservices) {
            boolean isStandard = false;
            boolean isLarge = false;
            boolean isSmall = false;

            if (promotionservice.getSize().toLowerCase().equals("small")) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.promotions_item_small, null);
                isSmall = true;

                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                TextViewPlus t = (TextViewPlus) itemView.findViewById(R.id.promotions_title);
                // Half the screen width less a 20dp gap, using integer division first; with
                // widthPixels 1080 and a 60-pixel gap this gives 540 - 60 = 480 for both title and
                // card.
                t.setWidth(Math.round((displaymetrics.widthPixels / 2) - Utils.convertDpToPixel(20, activity)));
                CardView cardView = (CardView) itemView.findViewById(R.id.promotions_small_cardView);
                cardView.setPreventCornerOverlap(false);
                cardView.getLayoutParams().width = Math.round((displaymetrics.widthPixels / 2) - Utils.convertDpToPixel(20, activity));
                // Only counted here; whether this card starts or completes a pair is decided after
                // the card is filled in.
                smallCount++;


            } else if (promotionservice.getSize().toLowerCase().equals("medium")) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.promotions_item_medium, null);
            } else if (promotionservice.getSize().toLowerCase().equals("large")) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.promotions_item_large, null);
                isLarge = true;
            } else {
                itemView = LayoutInflater.from(activity).inflate(R.layout.promotions_item_standard, null);
                isStandard = true;

            }

            LinearLayout mLinearLayout = (LinearLayout) itemView.findViewById(R.id.promotions_item_linear);
            imageBg = (ImageView) itemView.findViewById(R.id.promotions_background_image);
            // The highlighted colour shows behind the image until Picasso fills it, and stays if
            // the load fails.
            imageBg.setBackgroundColor(highlightedColor);
            try {
                // The catch keeps one bad image path from stopping the remaining cards from being
                // built.
                Picasso.get().load(promotionservice.getImage()).into(imageBg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Small, medium and large cards get the module icon; the standard layout is left
            // without one.
            if (isStandard == false) {
                ImageView imageIcon = itemView.findViewById(R.id.promotions_module_icon);
                try {
                    Picasso.get().load(promotionservice.getModuleIcon()).into(imageIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            TextView mNeme = (TextView) itemView.findViewById(R.id.promotions_title);

            // Falls back to the text "no text" if reading or setting the name throws.
            try {
                mNeme.setText(promotionservice.getName());
            } catch (Exception e) {
                mNeme.setText("no text");
                e.printStackTrace();
            }
            mNeme.setTypeface(type);
            mNeme.setEllipsize(TextUtils.TruncateAt.END);


            LinearLayout priceBackground = (LinearLayout) itemView.findViewById(R.id.promotions_price_background);
            // Prices are never shown by this creator, so the price area is hidden on every card.
            priceBackground.setVisibility(View.GONE);

            // Large cards show the description overlay only when a non-empty description exists,
            // otherwise the overlay is hidden.
            if (isLarge) {
                if (promotionservice.getDescription() != null && !promotionservice.getDescription().isEmpty()) {
                    RelativeLayout blurDescription = (RelativeLayout) itemView.findViewById(R.id.promotions_large_blur);
                    blurDescription.setVisibility(View.VISIBLE);
                    TextView mDescription = (TextView) itemView.findViewById(R.id.promotions_description);
                    mDescription.setText(promotionservice.getDescription());
                    mDescription.setTypeface(type);
                    mDescription.setLineSpacing(1.0f, 1.0f);

                } else {
                    itemView.findViewById(R.id.promotions_large_blur).setVisibility(View.GONE);
                }
            }


            try {
                ImageView mSale = (ImageView) itemView.findViewById(R.id.promotions_sale);

                // The badge shows for items that are on sale or related; INVISIBLE rather than
                // GONE keeps its space so the card layout does not shift.
                if (promotionservice.isOnSale() || promotionservice.isRelated_item()) {
                    mSale.setVisibility(View.VISIBLE);
                } else {
                    mSale.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Pairing trace: small A, large B, small C gives B added directly, then A is joined by
            // C in one row, so a held small card can land after cards that followed it.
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
                    // The left card gets the outer side margin on its left and the smaller gap on
                    // its right, and the right card mirrors it, so the pair sits symmetrically.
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


            // The listener goes on the card's own container, which is also what was added to the
            // layout or the paired row.
            mLinearLayout.setOnClickListener(relatedOnClick(activity, promotionservice, module));
        }
        // A last unpaired small card is added on its own without the paired padding, and the count
        // is cleared so the next call starts with nothing pending.
        if (smallCount == 1) layout.addView(smallLayout);
        smallCount = 0;

    }


    /**
     * index is the tile's position and order the total tile count; only these two affect spacing.
     */
    public void drawTouriezCategory(final Activity activity, int highlightedColor, int textColor,
                                    MenuLevelOneApiModel.TouriezLists category, LinearLayout layout, String icon,
                                    View Promotionsview, int index, int order, boolean isFavorite) {
        Typeface type = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Semi_Bold.otf");
        View itemView = LayoutInflater.from(activity).inflate(R.layout.touriez_category_item_large, null);
        LinearLayout categoryLinear = (LinearLayout) itemView.findViewById(R.id.touriez_category_item_ly);

        // The first tile gets extra top padding from touriezCategoryTopPadding, cast from a float
        // dimension to whole pixels.
        if (index == 0) {
            categoryLinear.setPadding(categoryLinear.getPaddingLeft(), (int) activity.getResources().getDimension(R.dimen.touriezCategoryTopPadding), categoryLinear.getPaddingRight(), categoryLinear.getPaddingBottom());
        }
        // The last tile has its bottom padding reduced by menusMarginSizeBT; with order 5 that is
        // index 4, and with order 1 the single tile gets both adjustments.
        if (index == order - 1) {
            categoryLinear.setPadding(categoryLinear.getPaddingLeft(), categoryLinear.getPaddingTop(),
                    categoryLinear.getPaddingRight(), categoryLinear.getPaddingBottom() - (int) activity.getResources().getDimensionPixelSize(R.dimen.menusMarginSizeBT));
        }

        imageBg = (ImageView) itemView.findViewById(R.id.touriez_category_background_image);
        imageBg.setBackgroundColor(highlightedColor);
        try {
            Picasso.get().load(category.getImage()).into(imageBg);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The name overlay is made visible only for a non-empty name; otherwise it keeps whatever
        // visibility the layout gives it.
        if (category.getName() != null && !category.getName().isEmpty()) {
            RelativeLayout blurDescription = (RelativeLayout) itemView.findViewById(R.id.touriez_category_large_blur);
            blurDescription.setVisibility(View.VISIBLE);
            TextView mDescription = (TextView) itemView.findViewById(R.id.touriez_category_name);
            mDescription.setText(category.getName());
            mDescription.setTypeface(type);
            mDescription.setLineSpacing(1.0f, 1.0f);

        }


        layout.addView(categoryLinear);
        // Each tile opens its category with the caller's icon, not one taken from the category
        // itself.
        categoryLinear.setOnClickListener(categoryOnClick(activity, category, icon));

    }


}
