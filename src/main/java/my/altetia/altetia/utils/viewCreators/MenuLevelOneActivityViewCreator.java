/*
 * Builds the level-one menu screens at runtime by creating card views in code and appending them
 * to a caller-supplied vertical LinearLayout, then wires each card to open the next screen.
 * drawMenu is the entry point: in plain mode it lays out module menus, and in tour mode it lays
 * out states, items, related items and extra images through the three set* helpers. Half-width
 * cards go two per row. The fields smallCount, firstRelative and firstLinear hold one card that is
 * waiting for a partner across calls, so the helpers must be called in list order on the same
 * instance. Click listeners built by menuOnclick and menuTourOnclick send each card to an activity
 * with URL, name and icon extras.
 */
package my.altetia.altetia.utils.viewCreators;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.BillsActivity;
import my.altetia.altetia.activity.ExpressCheckoutActivity;
import my.altetia.altetia.activity.MenuLevelOneActivity;
import my.altetia.altetia.activity.MenuLevelTwoActivity;
import my.altetia.altetia.activity.TouriezDetailsActivity;
import my.altetia.altetia.activity.TouriezMenuLevelOneActivity;
import my.altetia.altetia.activity.UsefulNumbersDetailActivity;
import my.altetia.altetia.api.MenuLevelTwoAPI;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.ListModel;
import my.altetia.altetia.model.MenuLevelOneApiModel;
import my.altetia.altetia.model.TouriezDetailsModel;
import my.altetia.altetia.utils.Utils;

/**
 * Keeps pairing state in fields rather than locals, so a half-width card left waiting by one call
 * is still pending when the next call on the same instance begins.
 */
public class MenuLevelOneActivityViewCreator {

    /**
     * Either 0, meaning no half-width card is waiting, or 1, meaning one card is stored in
     * firstRelative or firstLinear and the next half-width card will be placed beside it in a
     * horizontal row.
     */
    int smallCount = 0;
    /**
     * Waiting wrapper for plain menu and state cards, whose CardView carries
     * RelativeLayout.LayoutParams; read only when smallCount is 1.
     */
    RelativeLayout firstRelative;
    /**
     * Waiting wrapper for item and image cards, whose CardView carries LinearLayout.LayoutParams;
     * kept apart from firstRelative because the pairing code casts the child's params to the
     * matching type.
     */
    LinearLayout firstLinear;

    /**
     * Builds the click handler for a plain menu card. Module names are lowercased before
     * comparison, so getModule must return non-null text, while parentModule is compared as given.
     * Under the pms_guest_info parent only bills, check out and unlock door are recognised.
     * Outside it, "useful numbers" opens the numbers screen, "movies" starts a level-two request
     * instead of an activity, and anything else opens MenuLevelTwoActivity. Example: module
     * "PMS_Bills" under parent "pms_guest_info" lowercases to "pms_bills" and opens BillsActivity.
     */
    private View.OnClickListener menuOnclick(final Activity activity, final MenuLevelOneApiModel.Menus menu, final String parentModule) {
        View.OnClickListener a = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;

                if ("pms_guest_info".equals(parentModule)) {
                    if ("pms_bills".equals(menu.getModule().toLowerCase())) {
                        intent = new Intent(activity, BillsActivity.class);
                    } else if ("pms_check_out".equals(menu.getModule().toLowerCase())) {
                        intent = new Intent(activity, ExpressCheckoutActivity.class);
                    } else if ("pms_unlock_door".equals(menu.getModule().toLowerCase())) {
                        // Unlock door opens nothing from here; drawMenu also skips creating a card
                        // for this module.
                        return;
                    }
                } else if ("useful numbers".equals(menu.getModule().toLowerCase())) {
                    intent = new Intent(activity, UsefulNumbersDetailActivity.class);

                } else if ("movies".equals(menu.getModule().toLowerCase())) {
                    // The cast requires the hosting activity to be a MenuLevelOneActivity; any
                    // other activity makes this click throw ClassCastException.
                    MenuLevelOneActivity mlai = (MenuLevelOneActivity) activity;
                    // The activity is passed through a WeakReference and the handler returns right
                    // away, so no intent extras are set for this module.
                    new MenuLevelTwoAPI(new WeakReference<>(mlai),
                            menu.getUrl(),
                            menu.getIcon(), menu.getName()).execute();
                    return;
                } else {
                    intent = new Intent(activity, MenuLevelTwoActivity.class);
                }
                // Unknown guest info module: nothing to open
                if (intent == null) {
                    return;
                }
                // Every screen opened here receives the same three extras under these keys.
                intent.putExtra("BUNDLE_URL", menu.getUrl());
                intent.putExtra("BUNDLE_NAME", menu.getName());
                intent.putExtra("ICON_URL", menu.getIcon());
                activity.startActivity(intent);
            }
        };

        return a;
    }

    /**
     * Builds the click handler for a tour card. Both branches attach identical extras and differ
     * only in the target: when touriezDetails is true the card opens TouriezDetailsActivity,
     * otherwise TouriezMenuLevelOneActivity. As drawMenu calls it, item and related item cards
     * pass true, while state cards pass false and so open another level-one tour list. The iconUrl
     * argument, not the element's own image, is sent as ICON_URL.
     */
    private View.OnClickListener menuTourOnclick(final Activity activity, final MenuLevelOneApiModel.TouriezLists menu, final boolean touriezDetails,
                                                 final String iconUrl) {
        View.OnClickListener a = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                if (touriezDetails) {
                    intent = new Intent(activity, TouriezDetailsActivity.class);
                    intent.putExtra("BUNDLE_URL", menu.getUrl());
                    intent.putExtra("BUNDLE_NAME", menu.getName());
                    intent.putExtra("ICON_URL", iconUrl);

                } else {
                    intent = new Intent(activity, TouriezMenuLevelOneActivity.class);
                    intent.putExtra("BUNDLE_URL", menu.getUrl());
                    intent.putExtra("BUNDLE_NAME", menu.getName());
                    intent.putExtra("ICON_URL", iconUrl);
                }
                // Started for a result with request code 0, so the calling activity's
                // onActivityResult receives this screen's result; overridePendingTransition(0, 0)
                // turns off the open animation.
                activity.startActivityForResult(intent, 0);
                activity.overridePendingTransition(0, 0);
            }
        };

        return a;
    }

    /**
     * Entry point that appends cards to menusLinearLayout. With touriezLevelOne true it ignores
     * menuList and draws, in this order, states, items, related items with a heading, then extra
     * images, skipping any section that is null. With it false it draws only menuList, which must
     * then be non-null. Cards keep list order, with half-width cards paired into rows and an
     * unmatched last card added alone.
     */
    public void drawMenu(final Activity activity, int menuColor, List<MenuLevelOneApiModel.Menus> menuList,
                         MenuLevelOneApiModel.States menuStates, MenuLevelOneApiModel.Items touriezItems,
                         TouriezDetailsModel.RelatedItems relatedItems, TouriezDetailsModel.ExtraImages extraImage,
                         ListModel.ExtraImages extraImages, LinearLayout menusLinearLayout, boolean touriezLevelOne, String iconUrl, String parentModule) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int height = activity.getResources().getDimensionPixelSize(R.dimen.levelOneCardSizeH);
        int touriezHeight = activity.getResources().getDimensionPixelSize(R.dimen.promotionCardSizeMediumH);
        // Half the screen width less 20 dp; screenWidth / 2 is integer division, so a 1081 px wide
        // screen gives 540 before the margin. If Utils.convertDpToPixel(20) yields 60, a 1080 px
        // screen gives 540 - 60 = 480 px per half-width card.
        int smallerWidthSize = Math.round((screenWidth / 2) - Utils.convertDpToPixel(20, activity));
        // Full-width cards and images use the same 20 dp reduction: 1080 - 60 = 1020 px in the
        // same example.
        int fullWidthSize = Math.round(screenWidth - Utils.convertDpToPixel(20, activity));
        // Same value as smallerWidthSize, held separately for extra images.
        int extraImageSize = Math.round((screenWidth / 2) - Utils.convertDpToPixel(20, activity));
        int menuIconSize = activity.getResources().getDimensionPixelSize(R.dimen.menuIconSize);
        int menuIconMargin = activity.getResources().getDimensionPixelSize(R.dimen.levelOneIconMargin);
        int menuTextMargin = activity.getResources().getDimensionPixelSize(R.dimen.levelOneTextMargin);

        //Typefaces
        Typeface titleTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Medium.otf");
        Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Light.otf");
        // customTypeface is used for plain menu labels, titleTypeface for item titles and the
        // related heading, and bookmarkTypeface for state labels. Each drawMenu call loads these
        // font files from assets again.
        Typeface customTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Hero.otf");
        Typeface bookmarkTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Semi_Bold.otf");

        if (touriezLevelOne) {

            // States are always half-width squares, so this loop only ever forms pairs or leaves
            // one card waiting.
            if (menuStates != null) {
                for (MenuLevelOneApiModel.TouriezLists stateElement : menuStates.getList()) {
                    setTouriezStates(activity, smallerWidthSize, height, touriezHeight, menuColor, stateElement,
                            menuTextMargin, bookmarkTypeface, menusLinearLayout, false, iconUrl);
                }

                // States keep their waiting card in firstRelative and items in firstLinear, but
                // both share smallCount, so the leftover must be added and the counter cleared
                // here; otherwise the first small item would try to pair with firstLinear, which
                // may still be null. Example: 3 states give one row of two, then the third alone.
                if (smallCount == 1) {
                    menusLinearLayout.addView(firstRelative);
                    smallCount = 0;
                }
            }

            // Items may be half-width or "medium" full-width; setTouriezItems handles the mix and
            // leaves at most one half-width card waiting.
            if (touriezItems != null) {

                for (MenuLevelOneApiModel.TouriezLists touriezElement : touriezItems.getList()) {

                    setTouriezItems(activity, smallerWidthSize, height, touriezHeight, menuColor, touriezElement, 0,
                            titleTypeface, menusLinearLayout, true, fullWidthSize, iconUrl, false);

                }

                if (smallCount == 1) {
                    menusLinearLayout.addView(firstLinear);
                    smallCount = 0;
                }
            }

            // Related items get a heading and a thin separator line above them, both in the base
            // dark color from Core's data holder and with the same side and bottom margins.
            if (relatedItems != null) {

                int separatorSizeHeight = activity.getResources().getDimensionPixelSize(R.dimen.lineSeparator);
                int marginSides = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginCardSides);
                int marginBottom = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginCardBT);
                int color = Core.getInstance(true).getDataHolder().getBaseColorDark();

                TextView titleTextView = new TextView(activity);
                titleTextView.setGravity(Gravity.LEFT);
                // This getter chain has no null checks, so the timeline model, its labels and
                // titles must all be present whenever related items are drawn.
                titleTextView.setText(Core.getInstance(true).getDataHolder().getTimeLineApiModel()
                        .getLabels().getTitles().getRelated_items());

                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                contentParams.setMargins(marginSides, 0, marginSides, marginBottom);

                titleTextView.setTypeface(titleTypeface);
                titleTextView.setTextColor(color);
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                titleTextView.setLayoutParams(contentParams);
                menusLinearLayout.addView(titleTextView);

                LinearLayout separatorLine = new LinearLayout(activity);
                LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, separatorSizeHeight);
                separatorLine.setBackgroundColor(color);
                separatorParams.setMargins(marginSides, 0, marginSides, marginBottom);
                separatorLine.setLayoutParams(separatorParams);
                menusLinearLayout.addView(separatorLine);

                // Passing true as the last argument makes every related item full width, whatever
                // its size value.
                for (MenuLevelOneApiModel.TouriezLists touriezElement : relatedItems.getList()) {

                    setTouriezItems(activity, smallerWidthSize, height, touriezHeight, menuColor, touriezElement,

                            0, titleTypeface, menusLinearLayout, true, fullWidthSize, iconUrl, true);

                }

                if (smallCount == 1) {
                    menusLinearLayout.addView(firstLinear);
                }
            }

            // Only one image source is drawn: extraImage takes precedence, and extraImages is used
            // only when extraImage is null.
            if (extraImage != null) {

                activity.getResources().getDimensionPixelSize(R.dimen.touriez_login_item_margin);

                for (TouriezDetailsModel.ExtraImage imageElement : extraImage.getList()) {
                    // Exactly one of the two image arguments is non-null per call;
                    // setTouriezDetailsImg reads the other type when the first is null.
                    setTouriezDetailsImg(activity, extraImageSize, height, touriezHeight, menuColor, imageElement, null, menusLinearLayout, fullWidthSize);

                }

                if (smallCount == 1) {
                    menusLinearLayout.addView(firstLinear);
                }
            } else if (extraImages != null) {

                activity.getResources().getDimensionPixelSize(R.dimen.touriez_login_item_margin);

                for (ListModel.ExtraImage imageElement : extraImages.getList()) {
                    setTouriezDetailsImg(activity, extraImageSize, height, touriezHeight, menuColor, null, imageElement, menusLinearLayout, fullWidthSize);
                }

                if (smallCount == 1) {
                    menusLinearLayout.addView(firstLinear);
                }
            }
        } else {

            // Plain mode: each visible menu becomes a half-width card of fixed height, placed two
            // per row. Example: five visible menus give rows of menus 1 and 2, 3 and 4, and then
            // menu 5 alone.
            for (MenuLevelOneApiModel.Menus menuElement : menuList) {
                // Hidden menus and the unlock door module produce no card, so they do not take a
                // slot in the pairing either.
                if (!menuElement.getShow() || "pms_unlock_door".equals(menuElement.getModule().toLowerCase())) {
                    continue;
                }

                CardView cardView = new CardView(activity);
                cardView.setPreventCornerOverlap(false);

                RelativeLayout mainLayout = new RelativeLayout(activity);

                RelativeLayout overlayLayout = new RelativeLayout(activity);
                // Card width is half the screen minus margins and height comes from
                // levelOneCardSizeH; the overlay fills the card and carries the menu color.
                RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(smallerWidthSize, height);
                overlayLayout.setBackgroundColor(menuColor);
                int MenusMarginLRSize = activity.getResources().getDimensionPixelSize(R.dimen.menusMarginSize);
                int MenusMarginTBSize = activity.getResources().getDimensionPixelSize(R.dimen.menusMarginSizeBT);

                cardParams.setMargins(MenusMarginLRSize, MenusMarginTBSize, MenusMarginLRSize, MenusMarginTBSize);

                RelativeLayout.LayoutParams layoutCardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

                overlayLayout.setLayoutParams(layoutCardParams);
                cardView.setLayoutParams(cardParams);

                ImageView menuIcon = new ImageView(activity);
                RelativeLayout.LayoutParams layoutParamsIcon = new RelativeLayout.LayoutParams(menuIconSize,
                        menuIconSize);
                layoutParamsIcon.setMargins(menuIconMargin, menuIconMargin, menuIconMargin, menuIconMargin);

                // Icon sits in the top left corner and the name in the bottom left, both inside
                // the colored overlay.
                layoutParamsIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParamsIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                menuIcon.setLayoutParams(layoutParamsIcon);

                // A failure while starting the image load is printed and the card is still added,
                // showing only the menu color.
                try {
                    Picasso.get().load(menuElement.getIcon()).into(menuIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                overlayLayout.addView(menuIcon);

                TextView txtView = new TextView(activity);

                RelativeLayout.LayoutParams layoutParamsText = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                layoutParamsText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                layoutParamsText.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
                layoutParamsText.setMargins(menuTextMargin, menuTextMargin, menuTextMargin, menuTextMargin);

                txtView.setLayoutParams(layoutParamsText);
                txtView.setText(menuElement.getName());

                // Long names are cut to two lines ending with an ellipsis.
                txtView.setMaxLines(2);
                txtView.setEllipsize(TextUtils.TruncateAt.END);
                txtView.setTextColor(Color.WHITE);
                txtView.setTypeface(customTypeface);
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                // The listener sits on the overlay, which fills the card, so the whole card is
                // clickable.
                overlayLayout.setOnClickListener(menuOnclick(activity, menuElement, parentModule));

                overlayLayout.addView(txtView);
                cardView.addView(overlayLayout);
                mainLayout.addView(cardView);

                // First card of a pair is held in firstRelative rather than added, because it must
                // go inside the row created by the next card.
                if (smallCount == 0) {
                    firstRelative = mainLayout;
                    smallCount++;
                } else {

                    int MarginSmallCardSize = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginBTCardSmall);
                    LinearLayout linearLayoutHorizontal = new LinearLayout(activity);
                    linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);

                    // getChildAt(0) is the CardView, whose params are RelativeLayout.LayoutParams
                    // because it was given cardParams of that type. Replacing the inner margins,
                    // right on the left card and left on the right card, with
                    // promoMarginBTCardSmall sets the gap between the two cards.
                    RelativeLayout.LayoutParams paramTmp = (RelativeLayout.LayoutParams) firstRelative.getChildAt(0).getLayoutParams();
                    paramTmp.rightMargin = MarginSmallCardSize;
                    RelativeLayout.LayoutParams paramTmpFirst = (RelativeLayout.LayoutParams) mainLayout.getChildAt(0).getLayoutParams();
                    paramTmpFirst.leftMargin = MarginSmallCardSize;

                    linearLayoutHorizontal.addView(firstRelative);
                    linearLayoutHorizontal.addView(mainLayout);
                    menusLinearLayout.addView(linearLayoutHorizontal);
                    smallCount = 0;
                }

            }
            // An odd count leaves one card waiting; it is added alone after the loop.
            if (smallCount == 1) {
                menusLinearLayout.addView(firstRelative);
            }
        }
    }

    /**
     * Adds one extra image card with no click handler. Size "medium" gives a full-width card of
     * touriezHeight, any other size a half-width card of the given height. Exactly one of
     * touriezElement and listImage is read: listImage when touriezElement is null, so at least one
     * must be non-null.
     */
    public void setTouriezDetailsImg(final Activity activity, int smallSize, int height, int touriezHeight, int menuColor, TouriezDetailsModel.ExtraImage touriezElement,
                                     ListModel.ExtraImage listImage, LinearLayout menusLinearLayout, int menuWidth) {

        boolean bigSize = false;

        if (touriezElement == null) {
            // Before a full-width card, any waiting half-width card is added on its own so screen
            // order matches list order; otherwise it would keep waiting and appear after this
            // card, next to a later one.
            if ("medium".equals(listImage.getSize())) {
                if (smallCount == 1) {
                    menusLinearLayout.addView(firstLinear);
                    smallCount = 0;
                }
                bigSize = true;
            }
        } else {
            if ("medium".equals(touriezElement.getSize())) {
                if (smallCount == 1) {
                    menusLinearLayout.addView(firstLinear);
                    smallCount = 0;
                }
                bigSize = true;
            }
        }

        CardView cardView = new CardView(activity);
        cardView.setPreventCornerOverlap(false);

        LinearLayout mainLayout = new LinearLayout(activity);

        LinearLayout overlayLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams cardParams;
        // Full-width cards fill the parent and half-width ones use smallSize; height wraps the
        // image in both cases.
        if (bigSize) {
            cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            cardParams = new LinearLayout.LayoutParams(smallSize,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        int MenusMarginLRSize = activity.getResources().getDimensionPixelSize(R.dimen.menusMarginSize);
        int MenusMarginTBSize = activity.getResources().getDimensionPixelSize(R.dimen.menusMarginSizeBT);

        cardParams.setMargins(MenusMarginLRSize, MenusMarginTBSize, MenusMarginLRSize, MenusMarginTBSize);

        overlayLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams layoutCardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        overlayLayout.setLayoutParams(layoutCardParams);
        cardView.setLayoutParams(cardParams);

        ImageView menuIcon = new ImageView(activity);

        LinearLayout.LayoutParams layoutParamsImg;
        if (bigSize) {
            layoutParamsImg = new LinearLayout.LayoutParams(menuWidth,
                    touriezHeight);
        } else {
            layoutParamsImg = new LinearLayout.LayoutParams(smallSize,
                    height);
        }

        // CENTER_CROP fills the fixed box and crops overflow; the menu color shows behind while
        // the image loads or if it fails.
        menuIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        menuIcon.setLayoutParams(layoutParamsImg);
        menuIcon.setBackgroundColor(menuColor);
        try {
            if (touriezElement == null) {
                Picasso.get().load(listImage.getUrl()).into(menuIcon);
            } else {
                Picasso.get().load(touriezElement.getUrl()).into(menuIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        overlayLayout.addView(menuIcon);

        cardView.addView(overlayLayout);
        mainLayout.addView(cardView);
        if (bigSize) {
            menusLinearLayout.addView(mainLayout);
        } else {
            // Same pairing as in drawMenu, but through firstLinear and LinearLayout.LayoutParams,
            // since here the CardView sits in a LinearLayout.
            if (smallCount == 0) {
                firstLinear = mainLayout;
                smallCount++;
            } else {

                int MarginSmallCardSize = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginBTCardSmall);
                LinearLayout linearLayoutHorizontal = new LinearLayout(activity);
                linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);

                // This cast holds because firstLinear is set only by this method and
                // setTouriezItems, both of which give the CardView LinearLayout.LayoutParams.
                LinearLayout.LayoutParams paramTmp = (LinearLayout.LayoutParams) firstLinear.getChildAt(0).getLayoutParams();
                paramTmp.rightMargin = MarginSmallCardSize;
                LinearLayout.LayoutParams paramTmpFirst = (LinearLayout.LayoutParams) mainLayout.getChildAt(0).getLayoutParams();
                paramTmpFirst.leftMargin = MarginSmallCardSize;

                linearLayoutHorizontal.addView(firstLinear);
                linearLayoutHorizontal.addView(mainLayout);
                menusLinearLayout.addView(linearLayoutHorizontal);
                smallCount = 0;
            }
        }
    }

    /**
     * Adds one tour item card: a one-line black title above an image, clicking through
     * menuTourOnclick with the touriezLevelOne flag. It is full width when relatedItems is true or
     * the size is "medium", and half width otherwise.
     */
    public void setTouriezItems(final Activity activity, int smallerWidthSize, int height, int touriezHeight, int menuColor, MenuLevelOneApiModel.TouriezLists touriezElement,
                                int menuTextMargin, Typeface titleTypeface, LinearLayout menusLinearLayout, boolean touriezLevelOne, int fullWidthSize, String iconUrl, boolean relatedItems) {

        boolean bigSize = false;

        // Full-width cards first add any waiting half-width card, keeping list order. Example
        // sizes small, medium, small: the first small card goes alone, then the medium card, and
        // the last small card waits for a partner.
        if (relatedItems || "medium".equals(touriezElement.getSize())) {
            if (smallCount == 1) {
                menusLinearLayout.addView(firstLinear);
                smallCount = 0;
            }
            bigSize = true;
        }

        CardView cardView = new CardView(activity);
        cardView.setBackgroundColor(Color.TRANSPARENT);
        cardView.setPreventCornerOverlap(false);

        LinearLayout mainLayout = new LinearLayout(activity);

        LinearLayout overlayLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams cardParams;
        if (bigSize) {
            cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            cardParams = new LinearLayout.LayoutParams(smallerWidthSize,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        int MenusMarginLRSize = activity.getResources().getDimensionPixelSize(R.dimen.menusMarginSize);
        int MenusMarginTBSize = activity.getResources().getDimensionPixelSize(R.dimen.menusMarginSizeBT);

        cardParams.setMargins(MenusMarginLRSize, MenusMarginTBSize, MenusMarginLRSize, MenusMarginTBSize);

        overlayLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams layoutCardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        overlayLayout.setLayoutParams(layoutCardParams);
        cardView.setLayoutParams(cardParams);

        TextView titleTextView = new TextView(activity);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTextView.setLayoutParams(titleParams);
        titleTextView.setText(touriezElement.getName());
        titleTextView.setTypeface(titleTypeface);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setMaxLines(1);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        overlayLayout.addView(titleTextView);


        ImageView menuIcon = new ImageView(activity);
        // Full-width images use fullWidthSize by touriezHeight, half-width ones smallerWidthSize
        // by height.
        LinearLayout.LayoutParams layoutParamsImg = null;
        if (bigSize) {
            layoutParamsImg = new LinearLayout.LayoutParams(fullWidthSize,
                    touriezHeight);
        } else {
            layoutParamsImg = new LinearLayout.LayoutParams(smallerWidthSize, height);
        }

        menuIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        menuIcon.setLayoutParams(layoutParamsImg);
        menuIcon.setBackgroundColor(menuColor);
        try {
            Picasso.get().load(touriezElement.getImage()).into(menuIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        overlayLayout.addView(menuIcon);

        // The listener is on the overlay holding both title and image, so tapping either opens the
        // item.
        overlayLayout.setOnClickListener(menuTourOnclick(activity, touriezElement, touriezLevelOne, iconUrl));

        cardView.addView(overlayLayout);
        mainLayout.addView(cardView);
        if (bigSize) {
            menusLinearLayout.addView(mainLayout);
        } else {
            // Shares firstLinear and smallCount with setTouriezDetailsImg, so a card left waiting
            // by one method is paired by the next half-width card from either.
            if (smallCount == 0) {
                firstLinear = mainLayout;
                smallCount++;

            } else {

                int MarginSmallCardSize = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginBTCardSmall);
                LinearLayout linearLayoutHorizontal = new LinearLayout(activity);
                linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams paramTmp = (LinearLayout.LayoutParams) firstLinear.getChildAt(0).getLayoutParams();
                paramTmp.rightMargin = MarginSmallCardSize;
                LinearLayout.LayoutParams paramTmpFirst = (LinearLayout.LayoutParams) mainLayout.getChildAt(0).getLayoutParams();
                paramTmpFirst.leftMargin = MarginSmallCardSize;

                linearLayoutHorizontal.addView(firstLinear);
                linearLayoutHorizontal.addView(mainLayout);
                menusLinearLayout.addView(linearLayoutHorizontal);
                smallCount = 0;
            }
        }
    }

    /**
     * Adds one state card: a square half-width tile whose image fills it, with the state name
     * centred in white on top. States are never full width, so each call either stores the card in
     * firstRelative or completes a row with it. The click handler's target depends on
     * touriezLevelOne, which drawMenu passes as false.
     */
    public void setTouriezStates(final Activity activity, int smallerWidthSize, int height, int touriezHeight, int menuColor, MenuLevelOneApiModel.TouriezLists stateElement,
                                 int menuTextMargin, Typeface bookmarkTypeface, LinearLayout menusLinearLayout, boolean touriezLevelOne, String iconUrl) {

        CardView cardView = new CardView(activity);
        cardView.setPreventCornerOverlap(false);

        RelativeLayout mainLayout = new RelativeLayout(activity);

        RelativeLayout overlayLayout = new RelativeLayout(activity);
        // Both sides use smallerWidthSize, so the tile stays square on any screen; the height and
        // touriezHeight arguments do not set its size.
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(smallerWidthSize, smallerWidthSize);
        overlayLayout.setBackgroundColor(menuColor);
        int MenusMarginLRSize = activity.getResources().getDimensionPixelSize(R.dimen.menusMarginSize);
        int MenusMarginTBSize = activity.getResources().getDimensionPixelSize(R.dimen.menusMarginSizeBT);

        cardParams.setMargins(MenusMarginLRSize, MenusMarginTBSize, MenusMarginLRSize, MenusMarginTBSize);

        RelativeLayout.LayoutParams layoutCardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        overlayLayout.setLayoutParams(layoutCardParams);
        cardView.setLayoutParams(cardParams);

        ImageView menuIcon = new ImageView(activity);
        RelativeLayout.LayoutParams layoutParamsIcon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        menuIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        menuIcon.setLayoutParams(layoutParamsIcon);
        try {
            Picasso.get().load(stateElement.getImage()).into(menuIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        overlayLayout.addView(menuIcon);

        TextView txtView = new TextView(activity);
        RelativeLayout.LayoutParams layoutParamsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centred name, up to two lines with an ellipsis; it is added after the image so the
        // RelativeLayout draws it on top.
        layoutParamsText.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParamsText.setMargins(menuTextMargin, menuTextMargin, menuTextMargin, menuTextMargin);
        txtView.setLayoutParams(layoutParamsText);

        txtView.setText(stateElement.getName());
        txtView.setTextColor(Color.WHITE);
        txtView.setTypeface(bookmarkTypeface);
        txtView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        txtView.setTextColor(Color.WHITE);
        txtView.setMaxLines(2);
        txtView.setEllipsize(TextUtils.TruncateAt.END);
        overlayLayout.setOnClickListener(menuTourOnclick(activity, stateElement, touriezLevelOne, iconUrl));

        overlayLayout.addView(txtView);
        cardView.addView(overlayLayout);
        mainLayout.addView(cardView);

        // Stored in firstRelative, not firstLinear, because pairing casts the CardView's params to
        // RelativeLayout.LayoutParams.
        if (smallCount == 0) {
            firstRelative = mainLayout;
            smallCount++;
        } else {

            int MarginSmallCardSize = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginBTCardSmall);
            LinearLayout linearLayoutHorizontal = new LinearLayout(activity);
            linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);

            // Inner margins narrowed to promoMarginBTCardSmall, as for plain menu pairs.
            RelativeLayout.LayoutParams paramTmp = (RelativeLayout.LayoutParams) firstRelative.getChildAt(0).getLayoutParams();
            paramTmp.rightMargin = MarginSmallCardSize;
            RelativeLayout.LayoutParams paramTmpFirst = (RelativeLayout.LayoutParams) mainLayout.getChildAt(0).getLayoutParams();
            paramTmpFirst.leftMargin = MarginSmallCardSize;

            linearLayoutHorizontal.addView(firstRelative);
            linearLayoutHorizontal.addView(mainLayout);
            menusLinearLayout.addView(linearLayoutHorizontal);
            smallCount = 0;
        }
    }
}
