package my.altetia.altetia.activity.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.Splash;
import my.altetia.altetia.adapter.ChatLinkAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.DetailOrderModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.chat.ChatLinkApiModel;

// class ChatLinkActivity that extends CoreActivity ( shows the list of ordered items behind a chat link )
public class ChatLinkActivity extends CoreActivity {

  // declaration of variables
  public TimeLineApiModel.LangModel lgm;
  public TimeLineApiModel.Hotels lgmHotel;
  /**
   * Passed to ChatLinkAsync so the task does not keep a finished activity alive; onPostExecute
   * skips all UI work once the reference is cleared.
   */
  private WeakReference<ChatLinkActivity> weakAct = new WeakReference<>(this);
  ProgressBar progressBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // get labels from data holder
    lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

    // getting hotels data from dataholder
    lgmHotel = Core.getInstance().getDataHolder().getTimeLineApiModel().getHotels();

    // set the layout activity_chat_link
    setContentView(R.layout.activity_chat_link);

    // finding layout references by their id
    progressBar = findViewById(R.id.activity_chat_link_progress_bar);

    // toolbar colour, hide altetia label and chat count, set the icon
    getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
    altetia.setVisibility(View.GONE);
    chatCountLabel.setVisibility(View.GONE);
    setIcon(R.drawable.chat_order_topbanner);

    // extras passed with the intent
    Bundle bundle = getIntent().getExtras();
    // if extras not null
    if (bundle != null) {
      // CHAT_LINK key has string value
      String chatLink = bundle.getString("CHAT_LINK", "");
      // if chatlink not empty or not null , execute chatlinkasync
      if (chatLink != null && !chatLink.isEmpty())
        new ChatLinkAsync(weakAct).execute(chatLink);
      else
        showErr();
    } else showErr();
  }

  // on state restore, restart the app from the splash screen pointing at live chat
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // The screen is not rebuilt from saved state; the app restarts at Splash, and these extras
    // route it back to live chat.
    Intent intent = new Intent(getApplicationContext(), Splash.class);
    intent.putExtra("notification", true);
    intent.putExtra("notification_module", "live chat");
    // open the splash screen in a new task and finish this one
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startChildActivity(intent);
    // Finishes this activity and every activity below it in the same task, so Back cannot return
    // to the stale stack.
    ActivityCompat.finishAffinity(this);
  }

  // inner class chatLinkAsync that extends AsyncTask
  public static class ChatLinkAsync extends AsyncTask<String, Void, Void> {

    // declaration of inner class variables
    private WeakReference<ChatLinkActivity> weakAct;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
     * it is set before it is read.
     */
    private Pair<ChatLinkApiModel, Integer> chatLinkResult;

    ChatLinkAsync(WeakReference<ChatLinkActivity> weakAct) {
      this.weakAct = weakAct;
    }


    @Override
    protected Void doInBackground(String... params) {
      // fetch the chat link details; the pair holds the model and a status code
      chatLinkResult = Core.getInstance().getAppService().getChatLinkDetails(params[0]);

      return null;
    }

    // onPostExecute runs on the ui thread after doInBackground has completed
    @Override
    protected synchronized void onPostExecute(Void v) {
      // calling parent's onPostExecute(v) method
      super.onPostExecute(v);

      // getting activity from the weak reference
      ChatLinkActivity act = weakAct.get();

      // Null when the activity is gone, and the result is then dropped.
      if (act != null) {
        // hide the progress bar
        act.progressBar.setVisibility(View.GONE);

        // 200 shows the items, 102 means no internet, anything else is a generic error
        if (chatLinkResult.second == 200) act.displayItems(chatLinkResult.first);
        else {
          String msg;
          if (chatLinkResult.second == 102) msg = act.lgm.getMessages().getNo_internet_found();
          else msg = act.lgm.getMessages().getError();
          // activityContainer comes from CoreActivity and anchors the snackbar.
          Snackbar.make(act.activityContainer, msg, Snackbar.LENGTH_SHORT).show();
        }
      }
    }
  }


  // display items method parameter chatlinkapimodel
  void displayItems(ChatLinkApiModel chatLinkApiModel) {
    // if getdetailorder is null return
    if (chatLinkApiModel.getDetailOrder() == null) return;

    // get reference of recycler view found by id chat_recycler_view
    final RecyclerView recyclerView = findViewById(R.id.chat_recycler_view);
    // setting a linear layout manager on the recyclerview
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // detailorder list
    List<DetailOrderModel> itemList = new ArrayList<>();

    // currency code from hotels
    String currencyCode = lgmHotel.getCurrencyCode();
    // The code is prefixed to prices, so the separating space goes here, e.g. "USD" becomes "USD
    // ". A null code becomes "" so no "null" text is shown.
    currencyCode = (currencyCode == null) ? "" : currencyCode + " ";

    // quantity label with its first letter in uppercase
    StringBuilder s = new StringBuilder(lgm.getTitles().getQuantity());
    // Needs a non-empty label; an empty quantity title makes charAt(0) throw. Example: "quantity"
    // becomes "Quantity".
    s.setCharAt(0, Character.toUpperCase(s.charAt(0)));


    // initializing new adapter with the list, labels, cancelled colour and context
    final ChatLinkAdapter adapter = new ChatLinkAdapter(itemList, currencyCode, s.toString(),
        lgm.getTitles().getRemarks(), lgm.getTitles().getOrder_confirmed(),
        lgm.getTitles().getOrder_cancel(), getResources().getColor(R.color.chatLinkPageCancelled),
        this);
    // assigning adapter to the recycler view
    recyclerView.setAdapter(adapter);

    // string title from chatlinkapimodel
    String title = chatLinkApiModel.getTitle();
    // if title is not null set title as it
    if (title != null) setTitle(title);

    // if there are detail orders
    if (chatLinkApiModel.getDetailOrder().size() > 0) {
      // add each detail order to the list and notify the insertion at the last position
      for (DetailOrderModel itemModel : chatLinkApiModel.getDetailOrder()) {
        // The adapter was built on this same itemList before it was filled, so each add must be
        // reported to it.
        itemList.add(itemModel);
        // The position is the index of the item just appended, e.g. 0 for the first item.
        adapter.notifyItemInserted(itemList.size() - 1);
      }
    }
  }

  // hide the progress bar and show the error snackbar
  void showErr() {
    // Used both when the intent has no extras and when CHAT_LINK is missing or empty.
    progressBar.setVisibility(View.GONE);

    Snackbar.make(activityContainer, lgm.getMessages().getError(), Snackbar.LENGTH_SHORT).show();
  }
}
