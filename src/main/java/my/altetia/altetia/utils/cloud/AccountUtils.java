/*
 * Persists two JSON documents in the "cloudAccounts" preferences: the list of cloud accounts, and
 * a download model with a queue list and a downloaded list. Each getter parses the stored string
 * anew and each save replaces the whole string. Changes are therefore made by reading a model,
 * editing it and saving it back, as the clear methods do.
 */
package my.altetia.altetia.utils.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

import my.altetia.altetia.model.cloud.AccountsModel;
import my.altetia.altetia.model.cloud.DownloadFileModel;

/**
 * The saved cloud accounts and the download queue/done lists, kept as JSON in preferences.
 */
public class AccountUtils {
       private static final String PREFS = "cloudAccounts";
       private static final String ACCOUNTS = "accounts";
       private static final String DOWNLOADS = "downloads";

       private final SharedPreferences prefs;
       private final Gson gson = new Gson();

       public AccountUtils(Context context) {
              prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
       }

       /**
        * The stored accounts JSON, "" when none was saved yet.
        */
       public String isAccountsEmpty() {
              return prefs.getString(ACCOUNTS, "");
       }

       public AccountsModel getAccounts() {
              // A missing key parses as "{}", an empty model whose item list is then created, so
              // callers can add to it directly.
              AccountsModel model = gson.fromJson(prefs.getString(ACCOUNTS, "{}"), AccountsModel.class);
              if (model.item == null) model.item = new ArrayList<>();
              return model;
       }

       public void saveAccounts(AccountsModel accounts) {
              // apply stores the data asynchronously, and later reads in this process already see
              // the new JSON.
              prefs.edit().putString(ACCOUNTS, gson.toJson(accounts)).apply();
       }

       /**
        * Never null, and both lists exist.
        */
       public DownloadFileModel getDownloadList() {
              DownloadFileModel model = gson.fromJson(prefs.getString(DOWNLOADS, "{}"), DownloadFileModel.class);
              if (model.queueList == null) model.queueList = new ArrayList<>();
              if (model.downloadedList == null) model.downloadedList = new ArrayList<>();
              return model;
       }

       public void saveDownloadList(DownloadFileModel downloads) {
              prefs.edit().putString(DOWNLOADS, gson.toJson(downloads)).apply();
       }

       public void clearQueueList() {
              // Only the queue is emptied; the downloaded list is written back as it was.
              DownloadFileModel model = getDownloadList();
              model.queueList.clear();
              saveDownloadList(model);
       }

       public void clearDownloadedList() {
              DownloadFileModel model = getDownloadList();
              model.downloadedList.clear();
              saveDownloadList(model);
       }
}
