/*
 * Runs the same level two request as MenuLevelTwoAPI but reports back to HomeActivity;
 * MenuLevelOneAPI chains to it when a level one answer redirects to a Movies listing. It shares
 * HomeActivity's loginProgressDialog with the level one request and reuses a dialog that is still
 * showing rather than opening a second one. Success opens the movie list or MenuLevelTwoActivity,
 * and errors appear in a snackbar on the home scroll view.
 */
package my.altetia.altetia.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import my.altetia.altetia.activity.HomeActivity;
import my.altetia.altetia.activity.MenuLevelTwoActivity;
import my.altetia.altetia.activity.MovieListActivity;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.MenuLevelTwoApiModel;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

public class MenuLevelTwoAPIFromHome extends AsyncTask<Void, Void, Void> {

    private Pair<MenuLevelTwoApiModel, Integer> resultPair;
    public WeakReference<HomeActivity> weakAct;
    private String url, icon, name;


    public MenuLevelTwoAPIFromHome(WeakReference<HomeActivity> context, String url, String icon, String name) {
        this.weakAct = context;
        this.url = url;
        this.icon = icon;
        this.name = name;
    }


    @Override
    protected void onPreExecute() {
        HomeActivity homeActivity = weakAct.get();
        if (homeActivity != null) {
            // Expects loginProgressDialog to be assigned already. A dialog still showing, such as
            // the one MenuLevelOneAPI's Listing branch leaves open, is reused so one loader spans
            // both requests; only a dismissed one is replaced.
            if (!homeActivity.loginProgressDialog.isShowing()) {
                homeActivity.loginProgressDialog = ProgressDialogUtil.setupLoadingDialog(Core.getInstance().getDataHolder().getCurrentActivity(), homeActivity.lgm.getMessages().getLoading(), false);
                homeActivity.loginProgressDialog.show();
            }

        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        resultPair = Core.getInstance().getAppService().getMenuLevelTwo(url, false);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {


        HomeActivity homeActivity = weakAct.get();


        if (homeActivity != null) {
            // Dismissing here closes whichever request's dialog is current before any outcome is
            // handled.
            if (homeActivity.loginProgressDialog != null)
                homeActivity.loginProgressDialog.dismiss();
            if (resultPair.second == 200) {

                Intent intent;
                MenuLevelTwoApiModel model = resultPair.first;

                // Only Movies plus Complimentary redirects go to the movie list. Everything else
                // opens MenuLevelTwoActivity with the JSON model and this task's own URL, name and
                // icon, which for a chained call are the level one redirect's values.
                if (model.isRedirect() && "Movies".equals(model.getRedirect_module()) && "Complimentary".equals(model.getRedirect_type())) {
                    intent = new Intent(homeActivity, MovieListActivity.class);
                    intent.putExtra("BUNDLE_URL", model.getRedirect_url());
                    intent.putExtra("BUNDLE_NAME", model.getRedirect_name());
                    intent.putExtra("ICON_URL", model.getRedirect_module_icon());
                } else {
                    intent = new Intent(homeActivity, MenuLevelTwoActivity.class);
                    intent.putExtra("BUNDLE_MODEL", new Gson().toJson(model));
                    intent.putExtra("BUNDLE_URL", url);
                    intent.putExtra("BUNDLE_NAME", name);
                    intent.putExtra("ICON_URL", icon);
                }

                homeActivity.startActivity(intent);
            } else {
                // Codes 107 and 108 go to AppService's refresh handlers. Code 102 gives the
                // no-internet text, and any other code gives the generic error, shown briefly on
                // the home scroll view.
                if (resultPair.second == 107) {
                    AppService.showRefreshDialog();
                } else if (resultPair.second == 108) {
                    AppService.refreshToHomeMode();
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
