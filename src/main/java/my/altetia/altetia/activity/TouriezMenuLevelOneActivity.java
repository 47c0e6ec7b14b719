/*
 * Builds a menu screen from a URL passed in the intent extras. A module name of "survey" selects
 * the level-two layout and the GetMenuLevelTwo task; any other value selects the level-one layout
 * and GetMenuLevelOne. Each task adds a progress bar to linearLayout before it starts. It fetches
 * a Pair of model and status code from the app service on a background thread, then removes the
 * bar on the UI thread. Status 200 draws content, 102 shows a no-internet snackbar, and any other
 * code shows a generic error. On level two, tapping a category reopens this activity for that
 * category's module.
 */
package my.altetia.altetia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.CategoryListViewAdapter;
import my.altetia.altetia.adapter.TouriezItemsListViewAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.TouriezCoreActivity;
import my.altetia.altetia.model.ItemsModel;
import my.altetia.altetia.model.MenuLevelOneApiModel;
import my.altetia.altetia.model.MenuLevelTwoApiModel;
import my.altetia.altetia.model.SurveyApiModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.TopModel;
import my.altetia.altetia.utils.SizingUtils;
import my.altetia.altetia.utils.TouriezCategoryCreator;
import my.altetia.altetia.utils.TouriezPromotionViewCreator;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;
import my.altetia.altetia.utils.viewCreators.MenuLevelOneActivityViewCreator;

public class TouriezMenuLevelOneActivity extends TouriezCoreActivity {

    /**
     * Keys for the intent extras read in onCreate. Callers that start this activity, including the
     * category click below, use the same keys.
     */
    public static final String BUNDLE_URL = "BUNDLE_URL";
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    public static final String MODULE_NAME = "MODULE_NAME";
    /**
     * The fields start as "", but getString with no default can set icon or moduleName to null.
     * The "survey".equals checks still work in that case.
     */
    String url = "", icon = "", moduleName = "";
    LinearLayout linearLayout;
    /**
     * Holds this activity so the inner tasks and listeners can use it as a Context and to start
     * child activities.
     */
    TouriezCoreActivity activity;
    /**
     * Localized labels; the messages inside them supply the snackbar texts for the no-internet,
     * error and no-data cases.
     */
    TimeLineApiModel.LangModel labels;
    /**
     * Set only after a successful level-one response.
     */
    MenuLevelOneApiModel globalApiModel = null;
    /**
     * Only assigned in the survey layout; it stays null on the level-one path.
     */
    ListView listView;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Labels are loaded before any task starts, so they are ready when onPostExecute builds a
        // snackbar.
        labels = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);
        Bundle extras = getIntent().getExtras();
        String title = "";
        if (extras != null) {
            url = extras.getString(BUNDLE_URL, "");
            title = extras.getString(BUNDLE_NAME);
            icon = extras.getString("ICON_URL");
            moduleName = extras.getString(MODULE_NAME);
        }
        // The layout must be set before the findViewById calls below, because the view ids differ
        // between the two layouts.
        if ("survey".equals(moduleName)) {
            setContentView(R.layout.activity_menu_level_two);
        } else {
            setContentView(R.layout.activity_menu_level_one);
        }
        setTitle(title);
        getToolbar().setBackgroundColor(Core.getInstance(true).getDataHolder().getBaseColor());
        activity = this;
        chatLy.setVisibility(View.VISIBLE);
        // The same module check picks both the views and the task, so each task gets the
        // containers of its own layout.
        if ("survey".equals(moduleName)) {
            linearLayout = (LinearLayout) findViewById(R.id.activity_menu_level_two_main_linear);
            listView = (ListView) findViewById(R.id.activity_menu_level_two_listView);
            new GetMenuLevelTwo().execute();
        } else {
            linearLayout = (LinearLayout) findViewById(R.id.activity_menu_level_one_main_linear);
            new GetMenuLevelOne().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
    }

    /**
     * Loads and draws the level-one menu: categories first, then menus, states and items, and then
     * latest-update promotions, all appended to linearLayout in that order.
     */
    class GetMenuLevelOne extends AsyncTask<Void, Void, Void> {

        ProgressBar progressBar;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these in sequence,
         * so the UI thread sees the finished result.
         */
        private Pair<MenuLevelOneApiModel, Integer> resultPair;

        @Override
        protected void onPreExecute() {
            // The bar goes at the end of linearLayout and is removed in onPostExecute before any
            // content is added.
            progressBar = new ProgressBar(activity);
            linearLayout.addView(progressBar);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            resultPair = Core.getInstance(true).getAppService().getMenuLevelOne(url, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            linearLayout.removeView(progressBar);
            if (resultPair.second == 200) {
                globalApiModel = resultPair.first;
                MenuLevelOneActivityViewCreator mlotvc = new MenuLevelOneActivityViewCreator();
                // Categories are drawn only when the list is non-empty; the menu drawing below
                // still runs when they are absent.
                if (resultPair.first.getCategories() != null && resultPair.first.getCategories().getList().size() > 0) {
                    TouriezCategoryCreator creator = new TouriezCategoryCreator();
                    // True when either the states or the items list has entries. The same value
                    // goes to every category draw.
                    boolean hasB2MorB2C = (resultPair.first.getStates() != null && resultPair.first.getStates().getList().size() > 0) ||
                            (resultPair.first.getItems() != null && resultPair.first.getItems().getList().size() > 0);
                    // s is the total and c is a post-incremented index. With three categories, the
                    // calls receive c = 0, 1, 2 and s = 3 each time.
                    int s = resultPair.first.getCategories().getList().size();
                    int c = 0;
                    for (MenuLevelOneApiModel.TouriezLists categoryModel : resultPair.first.getCategories().getList()) {
                        creator.drawTouriezCategory(activity, Core.getInstance(true).getDataHolder().getBaseColor(), Core.getInstance(true).getDataHolder().getBaseColorDark(), categoryModel, linearLayout, icon, activityContainer, c++, s, hasB2MorB2C);
                    }

                }

                // Menus, states and items are passed together in one call, with the unused slots
                // set to null.
                mlotvc.drawMenu(activity, Core.getInstance(true).getDataHolder().getBaseColor(), resultPair.first.getMenus(), resultPair.first.getStates(), resultPair.first.getItems(), null, null, null, linearLayout, true, icon, null);

                // Promotions are added only when there are latest updates. Their heading comes
                // from the timeline model's latest-updates label, not from this response.
                if (resultPair.first.getLatestUpdates() != null && resultPair.first.getLatestUpdates().getList().size() > 0) {
                    new TouriezPromotionViewCreator().drawPromos(activity, Core.getInstance(true).getDataHolder().getBaseColor(), Core.getInstance(true).getDataHolder().getBaseColorDark(), resultPair.first.getLatestUpdates().getList(), linearLayout, Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLatestUpdates().getLabel(), activityContainer);
                }
            } else {
                String msg = "";
                // Example: status 102 gives the no-internet message, while 404 or 500 both fall to
                // the generic error.
                if (resultPair.second == 102) {
                    msg = labels.getMessages(true).getNo_internet_found();
                } else {
                    msg = labels.getMessages(true).getError();
                }
                Snackbar.make(activityContainer, msg, Snackbar.LENGTH_SHORT).show();
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Loads the level-two screen. When the response has item details, it goes straight to the
     * surveys activity; otherwise it fills the top promotions, the category list and the item
     * list.
     */
    class GetMenuLevelTwo extends AsyncTask<Void, Void, Void> {
        Pair<MenuLevelTwoApiModel, Integer> resultPair;
        ProgressBar progressBar;
        /**
         * Set by each section that draws something. If no section draws, the no-data snackbar is
         * shown.
         */
        boolean gotData = false;

        @Override
        protected void onPreExecute() {
            progressBar = new ProgressBar(activity);
            linearLayout.addView(progressBar);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            resultPair = Core.getInstance(true).getAppService().getMenuLevelTwo(url, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            linearLayout.removeView(progressBar);
            if (resultPair.second == 200) {
                // Null item details means a list screen. Non-null details are handled in the else
                // branch, and only for the survey module.
                if (resultPair.first.getItem_details() == null) {
                    // Only the first top entry's promotions are checked. Once that entry has any,
                    // every top entry is drawn, even ones whose promotion lists are empty.
                    if (resultPair.first.getTop() != null && resultPair.first.getTop().size() > 0 && resultPair.first.getTop().get(0).getPromotions().size() > 0) {
                        LinearLayout topLy = (LinearLayout) findViewById(R.id.activity_menu_level_two_top_linear);
                        gotData = true;
                        TouriezCategoryCreator creator = new TouriezCategoryCreator();
                        for (TopModel topModel : resultPair.first.getTop()) {
                            if ("survey".equals(moduleName)) {
                                creator.drawPromos(activity, Core.getInstance().getDataHolder().getBaseColor(), Core.getInstance().getDataHolder().getBaseColorDark(), topModel.getPromotions(), topLy, topModel.getLabel(), "survey");
                            } else {
                                creator.drawPromos(activity, Core.getInstance().getDataHolder().getBaseColor(), Core.getInstance().getDataHolder().getBaseColorDark(), topModel.getPromotions(), topLy, topModel.getLabel(), null);
                            }
                        }
                    }

                    if (resultPair.first.getCategory() != null && resultPair.first.getCategory().size() > 0) {
                        gotData = true;
                        // The click handler below reads the same category list by position, so
                        // position i in the adapter matches element i in the response.
                        listView.setAdapter(new CategoryListViewAdapter(activity, resultPair.first.getCategory()));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // The module is lowercased, so a category with module "Survey"
                                // reopens this activity in level-two mode.
                                String categoryModule = resultPair.first.getCategory().get(i).getModule().toLowerCase();
                                Intent intent = new Intent(activity, TouriezMenuLevelOneActivity.class);
                                intent.putExtra(TouriezMenuLevelOneActivity.MODULE_NAME, categoryModule);
                                intent.putExtra(TouriezMenuLevelOneActivity.BUNDLE_URL, resultPair.first.getCategory().get(i).getUrl());
                                intent.putExtra(TouriezMenuLevelOneActivity.BUNDLE_NAME, resultPair.first.getCategory().get(i).getName());
                                if ("survey".equals(moduleName)) {
                                    intent.putExtra("FROM_TOUR", "survey");
                                }
                                intent.putExtra("ICON_URL", resultPair.first.getCategory().get(i).getModuleIcon());
                                startChildActivity(intent);
                                activity.overridePendingTransition(0, 0);
                            }
                        });
                        // Runs after setAdapter, so the height is worked out from the rows just
                        // supplied.
                        SizingUtils.setListViewHeightBasedOnChildren(listView);
                    } else {
                        // With no categories, the empty list is hidden instead of taking space.
                        listView.setVisibility(View.GONE);
                    }

                    if (resultPair.first.getItems() != null && resultPair.first.getItems().size() > 0) {
                        gotData = true;
                        final ListView itemListView = (ListView) findViewById(R.id.activity_menu_level_two_itemListView);
                        itemListView.setAdapter(new TouriezItemsListViewAdapter(activity, resultPair.first.getItems(), activityContainer));
                        SizingUtils.setListViewHeightBasedOnChildren(itemListView);
                        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                                // The next activity starts only after the blur completes.
                                // onBlurError is empty, so if the blur fails, the tap does
                                // nothing.
                                BlurBehind.getInstance().execute(activity, new OnBlurCompleteListener() {
                                    @Override
                                    public void onBlurComplete() {
                                        // The position i is captured as final so it can be read
                                        // inside the callback, which runs after onItemClick has
                                        // returned.
                                        ItemsModel itemModel = resultPair.first.getItems().get(i);
                                        Intent intent = null;
                                        // Survey items open the surveys activity; all other items
                                        // open MenuLevelTwoActivity with the same extras.
                                        if ("survey".equals(moduleName)) {
                                            intent = new Intent(activity, TouriezSurveysActivity.class);
                                        } else {
                                            intent = new Intent(activity, MenuLevelTwoActivity.class);
                                        }
                                        intent.putExtra("BUNDLE_URL", itemModel.getUrl());
                                        intent.putExtra("BUNDLE_NAME", itemModel.getName());
                                        intent.putExtra("ICON_URL", getIconUrl());
                                        intent.putExtra("TRACE_REQ_CODE", 0);
                                        // Starts with request code 0, and the extras also pass
                                        // TRACE_REQ_CODE as 0.
                                        activity.startChildActivityForResult(intent, 0);
                                        activity.overridePendingTransition(0, 0);
                                    }

                                    @Override
                                    public void onBlurError() {
                                    }
                                });
                            }
                        });
                    }
                    if (!gotData) {
                        Snackbar.make(activityContainer, labels.getMessages(true).getNo_data_found(), Snackbar.LENGTH_SHORT).show();
                    }
                    // Scrolls back to the top after all sections have been added.
                    final ScrollView scrollView = (ScrollView) findViewById(R.id.activity_menu_level_two_scroll_view);
                    scrollView.smoothScrollTo(0, 0);

                } else {
                    if ("survey".equals(moduleName)) {
                        SurveyApiModel.SurveyItemDetails sld = resultPair.first.getItem_details();
                        Intent intent = new Intent(activity, TouriezSurveysActivity.class);
                        // The URL is left empty and the details travel in BUNDLE_JSON, serialized
                        // by Gson.
                        intent.putExtra("BUNDLE_URL", "");
                        intent.putExtra("BUNDLE_NAME", sld.getName());
                        intent.putExtra("BUNDLE_JSON", new Gson().toJson(sld));
                        intent.putExtra("ICON_URL", getIconUrl());
                        intent.putExtra("TRACE_REQ_CODE", 0);
                        activity.startChildActivityForResult(intent, 0);
                        activity.overridePendingTransition(0, 0);
                        // Finishes this activity right after starting the surveys screen, so Back
                        // from that screen does not return here.
                        finish();
                    }
                }
                // Set for any 200 response, including one that drew nothing and showed the no-data
                // snackbar; the level-one task does not set it.
                successAPIOnce = true;
            } else {
                String msg = "";
                // The same status mapping as level one: 102 means no internet, and any other
                // non-200 code gets the generic error.
                if (resultPair.second == 102) {
                    msg = labels.getMessages(true).getNo_internet_found();
                } else {
                    msg = labels.getMessages(true).getError();
                }
                Snackbar.make(activityContainer, msg, Snackbar.LENGTH_SHORT).show();
            }
            super.onPostExecute(aVoid);

        }
    }
}
