/*
 * Fetches a level two menu for a URL picked on the level one screen and opens the matching next
 * screen. onPreExecute shows a loading dialog on MenuLevelOneActivity, doInBackground calls the
 * app service, and onPostExecute dismisses the dialog before acting on the status code. The
 * activity is held through a weak reference, so a finished request whose activity has gone does
 * nothing.
 */
package my.altetia.altetia.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import my.altetia.altetia.activity.MenuLevelOneActivity;
import my.altetia.altetia.activity.MenuLevelTwoActivity;
import my.altetia.altetia.activity.MovieListActivity;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.MenuLevelTwoApiModel;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

public class MenuLevelTwoAPI extends AsyncTask<Void, Void, Void> {

    private Pair<MenuLevelTwoApiModel, Integer> resultPair;
    public WeakReference<MenuLevelOneActivity> weakAct;
    /**
     * These are the URL, icon and name of the chosen entry. The URL is fetched, and all three are
     * forwarded unchanged to MenuLevelTwoActivity.
     */
    private String url, icon, name;


    public MenuLevelTwoAPI(WeakReference<MenuLevelOneActivity> context, String url, String icon, String name) {
        this.weakAct = context;
        this.url = url;
        this.icon = icon;
        this.name = name;
    }


    @Override
    protected void onPreExecute() {
        MenuLevelOneActivity menuLevelOneActivity = weakAct.get();
        if (menuLevelOneActivity != null) {
            menuLevelOneActivity.loginProgressDialog = ProgressDialogUtil.setupLoadingDialog(Core.getInstance().getDataHolder().getCurrentActivity(), menuLevelOneActivity.lgm.getMessages().getLoading(), false);
            menuLevelOneActivity.loginProgressDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        resultPair = Core.getInstance().getAppService().getMenuLevelTwo(url, false);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        MenuLevelOneActivity menuLevelOneActivity = weakAct.get();
        if (menuLevelOneActivity != null) {
            // The dialog is dismissed before branching, so while the activity exists, success and
            // error alike leave no dialog open.
            if (menuLevelOneActivity.loginProgressDialog != null)
                menuLevelOneActivity.loginProgressDialog.dismiss();
            if (resultPair.second == 200) {

                Intent intent;
                MenuLevelTwoApiModel model = resultPair.first;
                // Only a redirect that is both Movies and Complimentary opens the movie list,
                // using the redirect's own URL, name and icon. Any other answer, a Movies Listing
                // redirect included, opens MenuLevelTwoActivity with the model serialised to JSON.
                if (model.isRedirect() && "Movies".equals(model.getRedirect_module()) && "Complimentary".equals(model.getRedirect_type())) {
                    intent = new Intent(menuLevelOneActivity, MovieListActivity.class);
                    intent.putExtra("BUNDLE_URL", model.getRedirect_url());
                    intent.putExtra("BUNDLE_NAME", model.getRedirect_name());
                    intent.putExtra("ICON_URL", model.getRedirect_module_icon());
                } else {
                    intent = new Intent(menuLevelOneActivity, MenuLevelTwoActivity.class);
                    intent.putExtra("BUNDLE_MODEL", new Gson().toJson(model));
                    intent.putExtra("BUNDLE_URL", url);
                    intent.putExtra("BUNDLE_NAME", name);
                    intent.putExtra("ICON_URL", icon);
                }

                menuLevelOneActivity.startActivity(intent);
            } else {
                // Codes 107 and 108 go to AppService's refresh handlers. Code 102 shows the
                // no-internet text, and any other code shows the generic error, in a short
                // snackbar on activityContainer.
                if (resultPair.second == 107) {
                    AppService.showRefreshDialog();
                } else if (resultPair.second == 108) {
                    AppService.refreshToHomeMode();
                } else {
                    String msg = resultPair.second == 102 ? menuLevelOneActivity.lgm.getMessages().getNo_internet_found() : menuLevelOneActivity.lgm.getMessages().getError();
                    Snackbar snackbar = Snackbar.make(menuLevelOneActivity.activityContainer, msg, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
        }
        super.onPostExecute(result);
    }


}
