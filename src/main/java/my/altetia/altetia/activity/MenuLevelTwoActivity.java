/*
 * Shows a second-level menu screen built from a MenuLevelTwoApiModel, which either arrives as JSON
 * in the launching intent or is fetched from the intent's URL by a background task. doUI then
 * fills the screen: top promotions, a category list whose taps open further screens, an item list
 * whose taps blur the screen and open a detail screen chosen by module and type, and extras
 * promotions. On resume and after a menu login, the page compares its pre-demo flag with the login
 * data and redraws items and promotions when they differ. The fetch writes resultPair on a worker
 * thread and reads it back in onPostExecute.
 */
package my.altetia.altetia.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.promo.PromoImageActivity;
import my.altetia.altetia.activity.promo.PromoVideoActivity;
import my.altetia.altetia.adapter.CategoryListViewAdapter;
import my.altetia.altetia.adapter.ItemsListViewAdapter;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.CategoryModel;
import my.altetia.altetia.model.ExtrasModel;
import my.altetia.altetia.model.ItemsModel;
import my.altetia.altetia.model.MenuLevelTwoApiModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.TopModel;
import my.altetia.altetia.utils.SizingUtils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;
import my.altetia.altetia.utils.viewCreators.PromotionViewCreator;
import my.altetia.altetia.utils.viewCreators.TopViewCreator;

public class MenuLevelTwoActivity extends CoreActivity {

    ///////////////////////////
    //       Bundles         //
    ///////////////////////////
    public static final String BUNDLE_URL = "BUNDLE_URL";
    /**
     * Intent extra holding the model as JSON; when it is present, onCreate skips the network
     * fetch.
     */
    public static final String BUNDLE_MODEL = "BUNDLE_MODEL";
    /**
     * Screen title; each tapped entry's name is forwarded under this key to the child screen.
     */
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    public static final String BUNDLE_JSON = "BUNDLE_JSON";


    /**
     * Same object as this, set in onCreate and used as the context inside the list listeners.
     */
    CoreActivity activity;
    /**
     * Stays null until parsed from the intent or set by a status-200 fetch; doUI and setPromo
     * dereference it, so they must run after it is set.
     */
    MenuLevelTwoApiModel globalApiModel = null;
    /**
     * linearLayout holds the progress bar during the fetch and the extras promotions;
     * topLinearLayout holds the top promotions.
     */
    LinearLayout linearLayout, topLinearLayout;
    ListView listView;
    /**
     * Its adapter is an ItemsListViewAdapter, which setPreDemo relies on when it casts.
     */
    ListView itemList;
    ScrollView scrollView;
    ProgressBar progressBar;
    public TimeLineApiModel.LangModel lgm;

    String url;
    /**
     * first is the parsed model and second a status code, where 200 means success.
     */
    Pair<MenuLevelTwoApiModel, Integer> resultPair;

    /**
     * Handed to the task so a pending fetch does not keep this activity reachable.
     */
    WeakReference<MenuLevelTwoActivity> weakAct = new WeakReference<>(this);
    /**
     * False until the first onResume, which only sets it, so setPreDemo runs on later resumes and
     * not right after onCreate.
     */
    boolean executeOnResume;

    /**
     * Does nothing until doUI has finished once. When the login data's pre-demo flag differs from
     * pagePreDemo, the page flag is brought into line, item rows are refreshed and the extras
     * promotions are redrawn. For example, a page built with false whose user returns with true
     * gets its flag set to true and both sections redrawn.
     */
    private void setPreDemo() {
        if (successAPIOnce) {
            boolean preDemo = Core.getInstance().getDataHolder().getLoginData().isPreDemo();

            if (preDemo != pagePreDemo) {
                // The two flags differ here, so negating the page flag makes it equal to preDemo.
                pagePreDemo = !pagePreDemo;
                ListAdapter listAdapter = itemList.getAdapter();
                if (listAdapter != null) {
                    ((ItemsListViewAdapter) listAdapter).notifyDataSetChanged();
                }

                if (linearLayout != null) {
                    // Clearing first keeps setPromo from appending a second copy of every
                    // promotion block.
                    linearLayout.removeAllViews();
                    setPromo();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_level_two);

        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        Bundle bundle = getIntent().getExtras();
        // Without extras the views are never bound and no fetch starts, so the screen stays empty.
        if (bundle == null) return;

        // A missing URL becomes an empty string and is passed on as is to the fetch.
        url = bundle.getString(BUNDLE_URL, "");
        this.setTitle(bundle.getString(BUNDLE_NAME, ""));
        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());

        activity = this;
        this.linearLayout = (LinearLayout) this.findViewById(R.id.activity_menu_level_two_main_linear);
        this.listView = (ListView) this.findViewById(R.id.activity_menu_level_two_listView);
        this.itemList = (ListView) this.findViewById(R.id.activity_menu_level_two_itemListView);
        this.scrollView = (ScrollView) this.findViewById(R.id.activity_menu_level_two_scroll_view);
        this.topLinearLayout = (LinearLayout) this.findViewById(R.id.activity_menu_level_two_top_linear);

        chatLy.setVisibility(View.VISIBLE);

        String json = getIntent().getStringExtra(BUNDLE_MODEL);
        if (json == null) { //normal flow
            // Fetch path: progress bar, background request, then doUI only on status 200.
            new GetMenuLevelTwo(weakAct).execute();
        } else {
            Gson gson = new Gson();
            // JSON path: the UI is built at once, with no progress bar or status handling.
            globalApiModel = gson.fromJson(json, MenuLevelTwoApiModel.class);
            doUI();
        }
    }

    /**
     * The top section is drawn only when the first top entry has at least one promotion; every top
     * entry is then drawn, including later ones with empty promotion lists.
     */
    void doUI() {
        if (globalApiModel.getTop() != null)
            if (globalApiModel.getTop() != null && globalApiModel.getTop().size() > 0)
                if (globalApiModel.getTop().get(0).getPromotions().size() > 0) {
                    TopViewCreator topViewCreator = new TopViewCreator();
                    for (TopModel top : globalApiModel.getTop()) {
                        topViewCreator.drawPromos(activity, Core.getInstance().getDataHolder().getBaseColor(), Core.getInstance().getDataHolder().getBaseColorDark(),
                                top.getPromotions(), topLinearLayout, top.getLabel(), globalApiModel.getCategory_label());
                    }
                }

        // A null or empty category list hides the list view.
        if (globalApiModel.getCategory() != null && globalApiModel.getCategory().size() > 0) {
            listView.setAdapter(new CategoryListViewAdapter(activity, globalApiModel.getCategory()));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent;

                    // The module is lowercased, so "Movies" and "MOVIES" both open
                    // MovieListActivity; any other module opens another MenuLevelTwoActivity on
                    // the category's URL, nesting menus.
                    switch (globalApiModel.getCategory().get(i).getModule().toLowerCase()) {
                        case "movies":
                            intent = new Intent(activity, MovieListActivity.class);
                            break;
                        default:
                            intent = new Intent(activity, MenuLevelTwoActivity.class);
                    }

                    intent.putExtra(BUNDLE_URL, globalApiModel.getCategory().get(i).getUrl());
                    intent.putExtra(BUNDLE_NAME, globalApiModel.getCategory().get(i).getName());
                    // Category taps pass the category's own module icon, whereas item taps pass
                    // getIconUrl().
                    intent.putExtra("ICON_URL", globalApiModel.getCategory().get(i).getModuleIcon());
                    startChildActivity(intent);
                }
            });
            // Runs after setAdapter, so the sizing works on the rows just attached.
            SizingUtils.setListViewHeightBasedOnChildren(this.listView);
        } else {
            this.listView.setVisibility(View.GONE);
        }

        if (globalApiModel.getItems() != null && globalApiModel.getItems().size() > 0) {
            itemList.setAdapter(new ItemsListViewAdapter(activity, globalApiModel.getItems(), activityContainer));
            SizingUtils.setListViewHeightBasedOnChildren(this.itemList);
            itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                    // The next screen starts only after the blur completes; onBlurError opens
                    // nothing.
                    BlurBehind.getInstance().execute(activity, new OnBlurCompleteListener() {
                        @Override
                        public void onBlurComplete() {
                            Intent intent;
                            // Stays 0 for every named module; only the fallback ItemDetailActivity
                            // gets 1001, which is sent as both the request code and the
                            // TRACE_REQ_CODE extra.
                            int traceReqCode = 0;

                            ItemsModel item = globalApiModel.getItems().get(i);
                            // Module "movies" with type "Buffet" opens MovieBuffetActivity, while
                            // "movies" with a null type opens MovieDetailActivity; an unlisted
                            // module such as "spa" opens ItemDetailActivity with code 1001. The
                            // type is null-checked before lowercasing, but the module is not.
                            switch (item.getModule().toLowerCase()) {
                                case "generic":
                                    intent = new Intent(activity, GenericDetailActivity.class);
                                    break;
                                case "promotions":
                                    intent = new Intent(activity, PromotionDetailActivity.class);
                                    break;
                                case "movies":
                                    if (item.getType() != null) {
                                        switch (item.getType().toLowerCase()) {
                                            case "buffet":
                                                intent = new Intent(activity, MovieBuffetActivity.class);
                                                break;
                                            default:
                                                intent = new Intent(activity, MovieDetailActivity.class);
                                        }
                                    } else {
                                        intent = new Intent(activity, MovieDetailActivity.class);
                                    }
                                    break;

                                case "room request":
                                    intent = new Intent(activity, RoomRequestActivity.class);
                                    break;

                                case "promoads":
                                    if (item.getType() != null) {
                                        switch (item.getType().toLowerCase()) {
                                            case "promo_video":
                                                intent = new Intent(activity, PromoVideoActivity.class);
                                                break;
                                            default:
                                                intent = new Intent(activity, PromoImageActivity.class);
                                        }
                                    } else {
                                        intent = new Intent(activity, PromoImageActivity.class);
                                    }
                                    break;

                                case "surveys":
                                    intent = new Intent(activity, SurveysActivity.class);
                                    break;

                                default:
                                    intent = new Intent(activity, ItemDetailActivity.class);
                                    traceReqCode = 1001;
                            }
                            // URL and name come from the tapped item at position i.
                            intent.putExtra(BUNDLE_URL, globalApiModel.getItems().get(i).getUrl());
                            intent.putExtra(BUNDLE_NAME, globalApiModel.getItems().get(i).getName());
                            intent.putExtra("ICON_URL", getIconUrl());
                            intent.putExtra("TRACE_REQ_CODE", traceReqCode);
                            activity.startChildActivityForResult(intent, traceReqCode);
                        }

                        @Override
                        public void onBlurError() {

                        }
                    });
                }
            });
        }

        setPromo();
        // Returns to the top once every section has been added.
        scrollView.smoothScrollTo(0, 0);
        // Set only at the end of doUI; setPreDemo checks it before doing anything.
        successAPIOnce = true;
    }

    /**
     * Draws each extras entry into linearLayout, but only while the category list is non-empty;
     * with no categories nothing is drawn. Called from doUI and, after the layout is cleared, from
     * setPreDemo.
     */
    private void setPromo() {
        if (globalApiModel.getExtras() != null) {
            PromotionViewCreator promotionViewCreator = new PromotionViewCreator();

            for (ExtrasModel extrasModel : globalApiModel.getExtras()) {
                if (globalApiModel.getCategory() != null && globalApiModel.getCategory().size() > 0) {
                    promotionViewCreator.drawPromos(activity, Core.getInstance().getDataHolder().getBaseColor(), Core.getInstance().getDataHolder().getBaseColorDark()
                            , extrasModel.getPromotions(), linearLayout, extrasModel.getLabel(), activityContainer);
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (executeOnResume) {
            setPreDemo();
        } else {
            executeOnResume = true;
        }

        // Runs on every resume, including the first.
        setupChatIndicator();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal 1; item taps here use request codes 0 and 1001, so they never
        // reach this branch. The listener runs setPreDemo once the menu login completes.
        if (requestCode == 1 && resultCode == 1) {

            setMenuLoginListener(new ShareActivity.MenuLoginListener() {
                @Override
                public void onMenuLoginCompleted() {
                    setPreDemo();
                }
            });
        }
    }

    /**
     * Static, holding the activity only weakly; each step fetches the activity again and skips its
     * work if the activity has been collected.
     */
    static class GetMenuLevelTwo extends AsyncTask<Void, Void, Void> {

        WeakReference<MenuLevelTwoActivity> weakAct;

        GetMenuLevelTwo(WeakReference<MenuLevelTwoActivity> activity) {
            this.weakAct = activity;
        }

        @Override
        protected void onPreExecute() {
            MenuLevelTwoActivity activity = weakAct.get();
            if (activity != null) {
                // Tinted with progressbar_color and added to linearLayout; onPostExecute removes
                // it whatever the status.
                activity.progressBar = new ProgressBar(activity);
                activity.progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.progressbar_color), PorterDuff.Mode.SRC_IN);
                activity.linearLayout.addView(activity.progressBar);
                super.onPreExecute();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            MenuLevelTwoActivity activity = weakAct.get();
            if (activity != null) {
                // Blocking request on the worker thread; its pair lands in resultPair for
                // onPostExecute.
                activity.resultPair = Core.getInstance().getAppService().getMenuLevelTwo(activity.url, false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            MenuLevelTwoActivity activity = weakAct.get();
            if (activity != null) {
                activity.linearLayout.removeView(activity.progressBar);
                // 200 renders the page, 107 shows the refresh dialog, 108 switches to home mode,
                // 102 shows the no-internet message, and any other code, such as 500, shows the
                // generic error in a snackbar.
                if (activity.resultPair.second == 200) {
                    activity.globalApiModel = activity.resultPair.first;
                    activity.doUI();
                } else if (activity.resultPair.second == 107) {
                    AppService.showRefreshDialog();
                } else if (activity.resultPair.second == 108) {
                    AppService.refreshToHomeMode();
                } else {
                    String msg = activity.resultPair.second == 102 ? activity.lgm.getMessages().getNo_internet_found() : activity.lgm.getMessages().getError();
                    Snackbar.make(activity.activityContainer, msg, Snackbar.LENGTH_SHORT).show();
                }
            }

            super.onPostExecute(aVoid);
        }
    }
}
