/*
 * Shows a first-level menu screen built from a MenuLevelOneApiModel that arrives as JSON in the
 * launching intent, with the title and module taken from the same extras. onCreate parses the
 * model and sets up the toolbar. doUI then copies two toggles into the shared timeline model and
 * draws the menus, then any promotion sections, into the main linear layout. On back press, four
 * visibility flags of this model are compared with the shared timeline model, and any difference
 * triggers a refresh to home mode.
 */
package my.altetia.altetia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.ExtrasModel;
import my.altetia.altetia.model.MenuLevelOneApiModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.viewCreators.MenuLevelOneActivityViewCreator;
import my.altetia.altetia.utils.viewCreators.PromotionViewCreator;

public class MenuLevelOneActivity extends CoreActivity {
    /**
     * Intent extra keys: the screen title, the module name passed on to the menu drawer, and the
     * model as JSON.
     */
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    public static final String BUNDLE_MODULE = "BUNDLE_MODULE";
    public static final String BUNDLE_MODEL = "BUNDLE_MODEL";

    LinearLayout linearLayout;
    String url = "";
    String module = "";
    CoreActivity activity;
    final boolean fromTour = false;
    public TimeLineApiModel.LangModel lgm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_level_one);
        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        Bundle bu = getIntent().getExtras();
        String menuLevelOneString = getIntent().getStringExtra(BUNDLE_MODEL);
        Gson gson = new Gson();
        // The JSON is parsed before doUI runs, because doUI reads the model without a null check.
        globalApiModel = gson.fromJson(menuLevelOneString, MenuLevelOneApiModel.class);

        if (bu != null) {
            setTitle(bu.getString(BUNDLE_NAME, ""));
            module = bu.getString(BUNDLE_MODULE, "");
        }
        // The toolbar uses the shared base color, the same color passed to the menu and promotion
        // drawers.
        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        this.activity = this;
        linearLayout = (LinearLayout) findViewById(R.id.activity_menu_level_one_main_linear);

        // The chat entry from CoreActivity is made visible on this screen, and onResume refreshes
        // its indicator.
        chatLy.setVisibility(View.VISIBLE);

        doUI();
    }

    /**
     * Assigned in onCreate from the BUNDLE_MODEL extra and then read by doUI and onBackPressed.
     */
    MenuLevelOneApiModel globalApiModel = null;

    void doUI() {
        // The purchased and request toggles from this menu are written into the shared timeline
        // model before anything is drawn.
        Core.getInstance().getDataHolder().getTimeLineApiModel().setTogglePurchased(globalApiModel.getTogglePurchased());
        Core.getInstance().getDataHolder().getTimeLineApiModel().setToggleRequest(globalApiModel.getToggleRequest());
        new MenuLevelOneActivityViewCreator().drawMenu(activity, Core.getInstance().getDataHolder().getBaseColor(), globalApiModel.getMenus(), null, null, null, null, null, linearLayout, false, null, module);

        // Each extras entry with a non-empty promotions list adds one promotion block under its
        // label, in list order and after the menus.
        if (globalApiModel.getExtras() != null && globalApiModel.getExtras().size() > 0) {
            for (ExtrasModel extrasModel : globalApiModel.getExtras()) {
                if (extrasModel.getPromotions() != null && extrasModel.getPromotions().size() > 0)
                    new PromotionViewCreator().drawPromos(activity, Core.getInstance().getDataHolder().getBaseColor(), Core.getInstance().getDataHolder().getBaseColorDark(), extrasModel.getPromotions(), linearLayout, extrasModel.getLabel(), activityContainer);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. The flag comparison below then decides whether the
        // app returns to home mode.
        super.onBackPressed();
        if (globalApiModel != null) {
            // Any one of the four flags differing from the shared timeline model triggers the
            // refresh, but only when all four are non-null on this model.
            if (globalApiModel.getAltetiaInfoShow() != null && globalApiModel.getAltetiaServicesShow() != null && globalApiModel.getAltetiaMoviesShow() != null && globalApiModel.getPms_guest_info_show() != null) {
                if (globalApiModel.getAltetiaInfoShow() != Core.getInstance().getDataHolder().getTimeLineApiModel().getAltetiaInfoShow() || globalApiModel.getAltetiaServicesShow() != Core.getInstance().getDataHolder().getTimeLineApiModel().getAltetiaServicesShow() ||
                        globalApiModel.getAltetiaMoviesShow() != Core.getInstance().getDataHolder().getTimeLineApiModel().getAltetiaMoviesShow() || globalApiModel.getPms_guest_info_show() != Core.getInstance().getDataHolder().getTimeLineApiModel().getPms_guest_info_show())
                    AppService.refreshToHomeMode();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chat indicator is refreshed on every resume, so it reflects changes made while
        // another screen was in front.
        setupChatIndicator();
    }
}
