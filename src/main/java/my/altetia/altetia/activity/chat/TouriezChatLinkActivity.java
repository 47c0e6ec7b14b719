/*
 * Reads a chat link from the launching intent, fetches that link's order details on a background
 * AsyncTask, and fills a RecyclerView with them. Labels and hotel data come from the shared Core
 * data holder in onCreate, before any view setup or task start uses them. The static task holds
 * only a weak reference to the activity, so its result is dropped if the activity is gone.
 * Restoring saved state does not refetch; it restarts the app through the splash screen.
 */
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
import my.altetia.altetia.activity.TouriezSplash;
import my.altetia.altetia.adapter.ChatLinkAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.TouriezCoreActivity;
import my.altetia.altetia.model.DetailOrderModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.chat.ChatLinkApiModel;

public class TouriezChatLinkActivity extends TouriezCoreActivity {
    /**
     * Created with the activity and handed to the task, so a running request does not keep a
     * finished activity alive.
     */
    private WeakReference<TouriezChatLinkActivity> weakAct = new WeakReference<>(this);
    ProgressBar progressBar;
    public TimeLineApiModel.LangModel lgm;
    public TimeLineApiModel.Hotels lgmHotel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // lgm and lgmHotel must be set here, since showErr, displayItems and the task's error path
        // all dereference them.
        lgm = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);
        lgmHotel = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getHotels();

        showBottomBar = false;
        setContentView(R.layout.activity_chat_link);

        progressBar = (ProgressBar) findViewById(R.id.activity_chat_link_progress_bar);

        getToolbar().setBackgroundColor(Core.getInstance(true).getDataHolder().getBaseColor());
        altetia.setVisibility(View.GONE);

        chatCountLabel.setVisibility(View.GONE);

        setIcon(R.drawable.chat_order_topbanner);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extras bundle and a missing or empty link both end in showErr, so no
            // request is sent.
            String chatUrl = extras.getString("CHAT_LINK", "");
            if (chatUrl != null && !chatUrl.isEmpty()) {
                new ChatLinkAsync(weakAct).execute(chatUrl);
            } else {
                showErr();
            }
        } else {
            showErr();
        }


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After recreation the activity relaunches the splash screen in a new task with livechat
        // notification extras, then finishes every activity in this task.
        Intent intent = new Intent(getApplicationContext(), TouriezSplash.class);
        intent.putExtra("notification", true);
        intent.putExtra("notification_module", "livechat");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startChildActivity(intent);
        ActivityCompat.finishAffinity(this);
    }


    void showErr() {
        progressBar.setVisibility(View.GONE);
        Snackbar.make(activityContainer, lgm.getMessages().getError(), Snackbar.LENGTH_SHORT).show();
    }

    void displayItems(ChatLinkApiModel response) {
        // A null order list leaves the list empty with no message; the task has already hidden the
        // progress bar.
        if (response.getDetailOrder() == null) return;

        // Display the items
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.chat_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<DetailOrderModel> mDataset = new ArrayList<>();

        RecyclerView.Adapter mAdapter = null;

        // Builds a prefix for amounts: "MYR" becomes "MYR " and null becomes "".
        String getCurrencyCode = lgmHotel.getCurrencyCode();
        if (getCurrencyCode == null)
            getCurrencyCode = "";
        else
            getCurrencyCode = getCurrencyCode + " ";


        StringBuilder sb_quantity = new StringBuilder(lgm.getTitles().getQuantity());
        // Capitalises the first character, so "quantity" becomes "Quantity"; the label must be
        // non-empty for charAt(0).
        sb_quantity.setCharAt(0, Character.toUpperCase(sb_quantity.charAt(0)));

        // The adapter receives mDataset itself, so orders added to it below reach the adapter
        // without rebuilding it.
        mAdapter = new ChatLinkAdapter(
                mDataset,
                getCurrencyCode,
                sb_quantity.toString(),
                lgm.getTitles().getRemarks(),
                lgm.getTitles().getOrder_confirmed(),
                lgm.getTitles().getOrder_cancel(),
                getResources().getColor(R.color.chatLinkPageCancelled),
                TouriezChatLinkActivity.this);

        mRecyclerView.setAdapter(mAdapter);

        String pageTitle = response.getTitle();
        if (pageTitle != null) {
            setTitle(pageTitle);
        }

        // Each order is appended and reported at its own index, so three orders notify positions
        // 0, 1 and 2.
        if (response.getDetailOrder().size() > 0) {
            for (DetailOrderModel detailO : response.getDetailOrder()) {
                mDataset.add(detailO);
                mAdapter.notifyItemInserted(mDataset.size() - 1);
            }
        }


    }

    //////////////////// Async Tasks  ///////////////////////////////

    public static class ChatLinkAsync extends AsyncTask<String, Void, Void> {

        private WeakReference<TouriezChatLinkActivity> weakAct;
        private Pair<ChatLinkApiModel, Integer> chatApiModelIntegerPair;

        ChatLinkAsync(WeakReference<TouriezChatLinkActivity> weakAct) {
            this.weakAct = weakAct;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Runs off the main thread; the pair holds the parsed model as first and a status code
            // as second.
            chatApiModelIntegerPair = Core.getInstance(true).getAppService().getChatLinkDetails(strings[0]);
            return null;
        }

        @Override
        protected synchronized void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The activity may have been destroyed while the request ran; then there is nothing to
            // update.
            TouriezChatLinkActivity activity = weakAct.get();
            if (activity == null)
                return;

            activity.progressBar.setVisibility(View.GONE);

            // Only status 200 shows the orders; 102 shows the no-internet message and any other
            // code the generic error.
            if (chatApiModelIntegerPair.second == 200) {
                activity.displayItems(chatApiModelIntegerPair.first);
            } else {

                String errMsg = chatApiModelIntegerPair.second == 102 ? activity.lgm.getMessages().getNo_internet_found() : activity.lgm.getMessages().getError();
                Snackbar.make(activity.activityContainer, errMsg, Snackbar.LENGTH_SHORT).show();
            }
        }
    }


}
