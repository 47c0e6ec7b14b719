/*
 * Builds home-screen menu cards in code and adds them to a given LinearLayout, one card for each
 * menu flagged as shown, each made of a wrapper RelativeLayout, a CardView and an inner
 * RelativeLayout holding an icon, a title and a description. The fromTour flag, fixed in the
 * constructor, sets the card height, where the description sits, its line limit and what a click
 * does. A tour-mode click opens TouriezMenuLevelOneActivity with the menu's URL, name and icon as
 * extras, while other clicks call back into HomeActivity. Promo drawing is handed to one of two
 * creators, picked by a flag passed to that call and not by the field.
 */
package my.altetia.altetia.utils.viewCreators;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Objects;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.HomeActivity;
import my.altetia.altetia.activity.TouriezMenuLevelOneActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.HotelPromotionModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TouriezCategoryCreator;

public class HomeActivityViewCreator {

    /**
     * Set once in the constructor and read by both drawMenus and the click listeners it attaches,
     * so one instance always builds and handles menus in a single mode.
     */
    boolean fromTour;

    public HomeActivityViewCreator(boolean fromtour) {
        this.fromTour = fromtour;
    }

    /**
     * Returns a listener that keeps the activity and menu it was built with. Outside tour mode the
     * activity is cast to HomeActivity when clicked, so drawMenus must be given a HomeActivity in
     * that mode or the click throws ClassCastException.
     */
    private View.OnClickListener menuOnclick(final Activity activity, final TimeLineApiModel.HotelMenus menu) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fromTour){
                    Intent intent = new Intent(activity, TouriezMenuLevelOneActivity.class);
                    intent.putExtra("BUNDLE_URL", menu.getUrl());
                    intent.putExtra("BUNDLE_NAME", menu.getName());
                    intent.putExtra("ICON_URL", menu.getIcon());
                    activity.startActivity(intent);
                }else{
                    HomeActivity a = (HomeActivity) activity;
                    if (a != null) {
                        // The guest-info module goes through the login flow with fixed arguments
                        // and the menu itself; every other module goes straight to afterCheckPMS.
                        if ("pms_guest_info".equals(menu.getModule())) {
                            // Throws NullPointerException when the core has no data holder, so the
                            // click stops before doLoginOption runs.
                            Objects.requireNonNull(Core.getInstance().getDataHolder());
                            a.doLoginOption("clicked_guest_info_module", 2, 1, false, false, menu);
                        } else {
                            a.afterCheckPMS(menu);
                        }
                    }
                }
            }
        };
    }

    /**
     * Menus whose getShow is false are skipped, but the index i still counts them. The height and
     * description line limit therefore follow list position, not position among visible cards. For
     * example, if item 0 is hidden, item 1 still gets the one-line limit.
     */
    public void drawMenus(final Activity activity, int boxColor, List<TimeLineApiModel.HotelMenus> menuArr, LinearLayout layout) {
        boolean mainMenuShown = false;
        int menuIconSize = activity.getResources().getDimensionPixelSize(R.dimen.menuIconSize);
        int menuIconMarginLeft = activity.getResources().getDimensionPixelSize(R.dimen.menuIconMarginLeft);
        int menuIconMarginTop = activity.getResources().getDimensionPixelSize(R.dimen.menuIconMarginTop);
        int menuTitleMarginTop = activity.getResources().getDimensionPixelSize(R.dimen.menuTitleMarginTop);
        int menuTitleMarginRight = activity.getResources().getDimensionPixelSize(R.dimen.menuTitleMarginRight);
        int menuTitleMarginLeft = activity.getResources().getDimensionPixelSize(R.dimen.menuTitleMarginLeft);

        int menuDescriptionMarginBottom = activity.getResources().getDimensionPixelSize(R.dimen.menuDescriptionMarginBottom);
        int menuDescriptionMarginRight = activity.getResources().getDimensionPixelSize(R.dimen.menuDescriptionMarginRight);
        int menuDescriptionMarginLeft = activity.getResources().getDimensionPixelSize(R.dimen.menuDescriptionMarginLeft);

        Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Medium.otf");
        Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Light.otf");
        Typeface normalFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Regular.otf");
        Typeface heroFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Hero.otf");


        // The list must not be null; an empty list adds nothing and leads to the margin reset at
        // the end.
        for (int i = 0; i < menuArr.size(); i++) {
            TimeLineApiModel.HotelMenus menu = menuArr.get(i);
            if (menu.getShow()) {
                CardView cardView = new CardView(activity);
                cardView.setPreventCornerOverlap(false);
                RelativeLayout main = new RelativeLayout(activity);
                RelativeLayout inner = new RelativeLayout(activity);
                RelativeLayout.LayoutParams params;

                // In tour mode cards wrap their content. Otherwise they get fixed heights: when
                // the list holds exactly three menus, positions 0, 1 and 2 take three separate
                // height dimensions, and any other count gives every card menuOneOneH.
                if (fromTour) {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    if (menuArr.size() == 3) {
                        if (i == 0) {
                            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.menuOneOneH));
                        } else if (i == 1) {
                            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.menuOneTwoH));
                        } else if (i == 2) {
                            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.menuOneThreeH));
                        } else {
                            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.menuOneOneH));
                        }
                    } else {
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.menuOneOneH));
                    }
                }
                inner.setBackgroundColor(boxColor);

                int margin = activity.getResources().getDimensionPixelSize(R.dimen.menusMarginSize);
                activity.getResources().getDimensionPixelSize(R.dimen.menusMarginSizeBT);
                // Left, right and bottom margins only, so stacked cards are spaced by the bottom
                // margin and the first card has no top gap.
                params.setMargins(margin, 0, margin, margin);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                // On API 24 and up the inner layout gets its own params and, outside tour mode,
                // fills the fixed-height card. On older versions it reuses the card's params
                // object, with the same height and margins.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (fromTour) {
                        inner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    } else {
                        inner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    }
                } else {
                    inner.setLayoutParams(params);
                }
                cardView.setLayoutParams(params);

                ImageView icon = new ImageView(activity);
                RelativeLayout.LayoutParams iParam = new RelativeLayout.LayoutParams(menuIconSize, menuIconSize);
                iParam.setMargins(menuIconMarginLeft, menuIconMarginTop, 0, 0);
                icon.setLayoutParams(iParam);
                // A failed load is only logged; the card is still built, with an empty icon.
                try {
                    Picasso.get().load(menu.getIcon()).into(icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The title is placed RIGHT_OF this id, so each inner layout needs its own. With i
                // = 2 the id is 1001.
                icon.setId(999 + i);
                inner.addView(icon);

                TextView title = new TextView(activity);
                RelativeLayout.LayoutParams tParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                tParam.addRule(RelativeLayout.RIGHT_OF, icon.getId());
                tParam.setMargins(menuTitleMarginLeft, menuTitleMarginTop, menuTitleMarginRight, menuTitleMarginTop);
                title.setLayoutParams(tParam);
                title.setText(menu.getName());
                title.setTextColor(Color.WHITE);
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
                title.setTypeface(heroFont);
                title.setMaxLines(1);
                title.setEllipsize(TextUtils.TruncateAt.END);
                // A generated id gives the description something to anchor BELOW in tour mode.
                int titId = View.generateViewId();
                title.setId(titId);
                inner.addView(title);

                TextView desc = new TextView(activity);
                RelativeLayout.LayoutParams dParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // In tour mode the description follows the title in a card that wraps its content;
                // otherwise it is pinned to the bottom of the fixed-height card.
                if (fromTour) {
                    dParam.addRule(RelativeLayout.BELOW, titId);
                } else {
                    dParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                }
                dParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                dParam.setMargins(menuDescriptionMarginLeft, 0, menuDescriptionMarginRight, menuDescriptionMarginBottom);
                desc.setText(menu.getDescription());
                desc.setTextColor(Color.WHITE);
                desc.setLineSpacing(1, (float) 1.1);
                desc.setEllipsize(TextUtils.TruncateAt.END);

                // Line limits by list position: 0 gets 2 lines, 1 gets 1, and 2 and 3 get 3 each.
                // Position 4 and above, and every card in tour mode, get no limit here, so only
                // ellipsizing applies.
                if (!fromTour) {
                    switch (i) {
                        case 0: {
                            desc.setMaxLines(2);
                            break;
                        }
                        case 1: {
                            desc.setMaxLines(1);
                            break;
                        }
                        case 2: {
                            desc.setMaxLines(3);
                            break;
                        }
                        case 3: {
                            desc.setMaxLines(3);
                            break;
                        }
                    }
                }

                desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                desc.setTypeface(normalFont);
                desc.setLayoutParams(dParam);
                inner.addView(desc);
                // The click is attached to the inner layout, which fills the card, so a tap
                // anywhere on the visible box triggers it.
                inner.setOnClickListener(menuOnclick(activity, menu));
                cardView.addView(inner);
                main.addView(cardView);
                // Each card goes in its own wrapper RelativeLayout so the card's CENTER_IN_PARENT
                // rule and margins apply inside that wrapper.
                layout.addView(main);
                mainMenuShown = true;
            }
        }
        // When no menu was shown, the container's margins are zeroed so an empty section leaves no
        // gap. This needs the layout to already have params that are MarginLayoutParams; null
        // params throw NullPointerException here.
        if (mainMenuShown == false) {
            LinearLayout.MarginLayoutParams marginLayoutParams = (LinearLayout.MarginLayoutParams) layout.getLayoutParams();
            marginLayoutParams.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * Uses its own fromTour parameter, not the field. The tour path passes null instead of the
     * given view, so view only reaches PromotionViewCreator.
     */
    public void drawPromos(final Activity activity, int promoCount, int villa_id, List<HotelPromotionModel> promoArr, LinearLayout mainOffers, String type, View view, boolean fromTour) {
        if (fromTour)
            new TouriezCategoryCreator().drawPromos(activity, promoCount, villa_id, promoArr, mainOffers, type, null);
        else
            new PromotionViewCreator().drawPromos(activity, promoCount, villa_id, promoArr, mainOffers, type, view);

    }
}
