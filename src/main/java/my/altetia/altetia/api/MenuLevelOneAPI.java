/*
 * Loads a level one menu in the background and opens the screen that fits the answer. onPreExecute
 * shows a loading dialog and stores it on HomeActivity. doInBackground fetches the menu's URL
 * through the app service. onPostExecute, back on the main thread, reads the status code, then
 * starts an activity, chains to MenuLevelTwoAPIFromHome or reports the error. The activity is held
 * weakly, so if it is gone when the request ends, the result is dropped.
 */
package my.altetia.altetia.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import my.altetia.altetia.activity.HomeActivity;
import my.altetia.altetia.activity.MenuLevelOneActivity;
import my.altetia.altetia.activity.MovieListActivity;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.MenuLevelOneApiModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

public class MenuLevelOneAPI extends AsyncTask<Void, Void, Void> {

    /**
     * Holds the parsed model paired with the status code. It is written in doInBackground and read
     * in onPostExecute, which AsyncTask runs in that order.
     */
    private Pair<MenuLevelOneApiModel, Integer> resultPair;
    public TimeLineApiModel.HotelMenus menu;


    public WeakReference<HomeActivity> weakAct;

    public MenuLevelOneAPI(WeakReference<HomeActivity> context, TimeLineApiModel.HotelMenus menu) {
        this.weakAct = context;
        this.menu = menu;
    }

    /**
     * Tolerates an activity whose dialog field was never assigned.
     */
    private void closeProgress(HomeActivity homeActivity) {
        if (homeActivity.loginProgressDialog != null) {
            homeActivity.loginProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        HomeActivity homeActivity = weakAct.get();
        if (homeActivity != null) {
            // The dialog is built on the data holder's current activity, which need not be
            // homeActivity. It is stored on homeActivity so that later steps, including a chained
            // request, can reach and dismiss it.
            homeActivity.loginProgressDialog = ProgressDialogUtil.setupLoadingDialog(Core.getInstance().getDataHolder().getCurrentActivity(), homeActivity.lgm.getMessages().getLoading(), false);
            homeActivity.loginProgressDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        resultPair = Core.getInstance().getAppService().getMenuLevelOne(this.menu.getUrl(), false);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        final HomeActivity homeActivity = weakAct.get();

        if (homeActivity != null) {

            if (resultPair.second == 200) {
                Intent intent;
                MenuLevelOneApiModel model = resultPair.first;
                // Only a redirect to the Movies module gets special routing. Complimentary opens
                // the movie list directly and Listing goes one level deeper. Any other redirect
                // type falls back to the level one screen, the same as a non-redirect answer.
                if (model.isRedirect() && "Movies".equals(model.getRedirect_module())) {
                    if ("Complimentary".equals(model.getRedirect_type())) {
                        closeProgress(homeActivity);
                        intent = new Intent(homeActivity, MovieListActivity.class);
                        intent.putExtra("BUNDLE_URL", model.getRedirect_url());
                        intent.putExtra("BUNDLE_NAME", model.getRedirect_name());
                        intent.putExtra("ICON_URL", model.getRedirect_module_icon());
                    } else if ("Listing".equals(model.getRedirect_type())) {
                        // The loading dialog stays open; the level two request closes it
                        new MenuLevelTwoAPIFromHome(weakAct, model.getRedirect_url(), model.getRedirect_module_icon(), model.getRedirect_name()).execute();
                        // Returning here skips startActivity because no intent was built; the
                        // chained request opens its own screen.
                        super.onPostExecute(result);
                        return;
                    } else {
                        closeProgress(homeActivity);
                        intent = new Intent(homeActivity, MenuLevelOneActivity.class);
                        // The whole model travels to the next screen as a Gson JSON string. The
                        // name, module and icon come from the tapped menu, not from the response.
                        intent.putExtra("BUNDLE_MODEL", new Gson().toJson(model));
                        intent.putExtra("BUNDLE_NAME", menu.getName());
                        intent.putExtra("BUNDLE_MODULE", menu.getModule());
                        intent.putExtra("ICON_URL", menu.getIcon());
                    }
                } else {
                    closeProgress(homeActivity);
                    intent = new Intent(homeActivity, MenuLevelOneActivity.class);
                    intent.putExtra("BUNDLE_MODEL", new Gson().toJson(model));
                    intent.putExtra("BUNDLE_NAME", menu.getName());
                    intent.putExtra("BUNDLE_MODULE", menu.getModule());
                    intent.putExtra("ICON_URL", menu.getIcon());
                }
                homeActivity.startActivity(intent);
            } else {
                closeProgress(homeActivity);
                // For non-200 codes, 107 and 108 hand off to AppService's refresh handlers. Code
                // 112 passes the response message to moduleChangeReload, so resultPair.first must
                // be present. Code 102 shows the no-internet text and any other code shows the
                // generic error, both in a short snackbar.
                if (resultPair.second == 107) {
                    AppService.showRefreshDialog();
                } else if (resultPair.second == 108) {
                    AppService.refreshToHomeMode();
                } else if (resultPair.second == 112) {
                    AppService.moduleChangeReload(resultPair.first.getMessage());
                } else {
                    String msg = resultPair.second == 102 ? homeActivity.lgm.getMessages().getNo_internet_found() : homeActivity.lgm.getMessages().getError();
                    Snackbar snackbar = Snackbar.make(homeActivity.mScrollView, msg, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
        }
        super.onPostExecute(result);
    }


}
