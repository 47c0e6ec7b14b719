/*
 * Runs the download screen for cloud files. It shows a queue of files waiting to download, a list
 * of finished downloads, and a progress row for the one file being fetched. Both lists come from
 * AccountUtils and are saved back through it after each swipe, start, result or bulk clear.
 * Tapping a queued file's action view moves that file out of the queue, stores it and a result
 * receiver in the shared data holder, and starts DownloadService with the file as JSON. Results
 * reaching the receiver then move the file to the downloaded list or back to the queue. Progress
 * text is polled once a second from the data holder, and a recreated activity can reattach to a
 * running download because the status, file and receiver are kept there.
 */
package my.altetia.altetia.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.cloud.DownloadListAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.cloud.DownloadFileModel;
import my.altetia.altetia.utils.DividerItemDecoration;
import my.altetia.altetia.utils.DropboxV2.FileThumbnailRequestHandler;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.AccountUtils;
import my.altetia.altetia.utils.cloud.DownloadResultReceiver;
import my.altetia.altetia.utils.cloud.DownloadService;

public class DownloadActivity extends CoreActivity implements View.OnClickListener, DownloadResultReceiver.Receiver {

    /**
     * Status values written to and read from the data holder. onCreate rebuilds the progress row
     * only for DOWNLOADING or PAUSED. Each result handled in onReceiveResult that removes the row
     * sets FINISHED.
     */
    private static final String DOWNLOADING = "downloading";
    private static final String PAUSED = "paused";
    private static final String FINISHED = "finished";

    RecyclerView recyclerViewQueue, recyclerViewDownloaded;
    ItemTouchHelper itemTouchHelperQueue, itemTouchHelperDownload;
    /**
     * Holds both persisted lists. Any change to queueList or downloadedList is followed by an
     * adapter notify and a save, so the screen and the stored copy stay in step.
     */
    DownloadFileModel downloadList;
    DownloadListAdapter queueListAdapter;
    DownloadListAdapter downloadedListAdapter;
    AccountUtils accountUtils;
    LinearLayout topLayout;
    /**
     * The progress row for the current download, added to topLayout by showDownloadProgress.
     * Result codes 1 to 3 remove it from there.
     */
    View layoutDownload;
    Handler handlerPercentageSpeed;
    Runnable runnablePercentageSpeed;
    /**
     * The file being downloaded. onReceiveResult uses it to place the file in the downloaded list
     * or back in the queue.
     */
    DownloadFileModel.CustomDownloadFile downloadingFile;
    /**
     * These views belong to the current progress row and are reassigned each time a row is
     * inflated. The polling runnable and the pause handler always use the latest row.
     */
    TextView percentage, speed;
    ImageView pause;

    Handler handlerCancelAll;
    Runnable runnableCancelAll;

    Handler handlerClearAll;
    Runnable runnableClearAll;

    TimeLineApiModel.LangModel lgm;

    private Picasso dropboxPicasso;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The label model supplies every title and button text set below. It has to be loaded
        // before those views are filled in.
        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        setContentView(R.layout.activity_download);
        setTitle(lgm.getTitles().getDownloads());
        setIcon(R.drawable.cast_to_tv_toolbar);
        topLayout = (LinearLayout) findViewById(R.id.activity_download_top_layout);
        recyclerViewQueue = (RecyclerView) findViewById(R.id.activity_download_recycler_view_queue);
        recyclerViewDownloaded = (RecyclerView) findViewById(R.id.activity_download_recycler_view_downloaded);

        TextViewPlus activeDownloads = findViewById(R.id.activity_download_active_downloads);
        activeDownloads.setText(lgm.getTitles().getActive_download());

        TextViewPlus queuedDownloads = findViewById(R.id.activity_download_queued_downloads);
        queuedDownloads.setText(lgm.getTitles().getQueued_downloads());

        TextViewPlus completedDownloads = findViewById(R.id.activity_download_completed_downloads);
        completedDownloads.setText(lgm.getTitles().getCompleted_downloads());

        TextView cancel = findViewById(R.id.activity_download_cancel_active);
        cancel.setText(lgm.getTitles().getCancel());

        TextView queue_cancel_all = findViewById(R.id.activity_download_queue_cancel_all);
        queue_cancel_all.setText(lgm.getTitles().getCancel_all());

        TextView downloaded_clear_all = findViewById(R.id.activity_download_downloaded_clear_all);
        downloaded_clear_all.setText(lgm.getTitles().getClear_list());

        cancel.setOnClickListener(this);
        setupRecyclerView(recyclerViewQueue);
        setupRecyclerView(recyclerViewDownloaded);
        accountUtils = new AccountUtils(this);
        downloadList = accountUtils.getDownloadList();
        queueListAdapter = new DownloadListAdapter(this, downloadList.queueList);
        recyclerViewQueue.setAdapter(queueListAdapter);
        queueListAdapter.SetOnItemClickListener(onItemClickListener);

        queue_cancel_all.setOnClickListener(this);

        // Drag directions are 0, so rows can only be swiped left and never reordered. A swipe
        // removes the item, notifies the adapter and saves the whole model.
        itemTouchHelperQueue = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                downloadList.queueList.remove(viewHolder.getAdapterPosition());
                queueListAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                accountUtils.saveDownloadList(downloadList);
            }
        });
        itemTouchHelperQueue.attachToRecyclerView(recyclerViewQueue);

        downloadedListAdapter = new DownloadListAdapter(this, downloadList.downloadedList);
        recyclerViewDownloaded.setAdapter(downloadedListAdapter);

        downloaded_clear_all.setOnClickListener(this);

        // This helper works the same way as the queue helper, but for the downloaded list.
        itemTouchHelperDownload = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                downloadList.downloadedList.remove(viewHolder.getAdapterPosition());
                downloadedListAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                accountUtils.saveDownloadList(downloadList);
            }
        });
        itemTouchHelperDownload.attachToRecyclerView(recyclerViewDownloaded);


        // If the data holder reports a download that is running or paused, the stored receiver is
        // pointed at this instance, so later results update this screen. The progress row is then
        // rebuilt with the matching icon. A null status or FINISHED shows no row.
        String status = Core.getInstance().getDataHolder().getDownloadStatus();
        if (status != null) {
            if (status.equals(DOWNLOADING) || status.equals(PAUSED)) {
                Core.getInstance().getDataHolder().getReceiver().setReceiver(this);
                showDownloadProgress(Core.getInstance().getDataHolder().getDownloadingFile(), status);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each pending runnable is removed so none fires after the activity is gone. The Dropbox
        // Picasso instance is shut down for the same reason. Only the handler and runnable pair
        // stored last for each action is reachable here.
        if (handlerCancelAll != null && runnableCancelAll != null) {
            handlerCancelAll.removeCallbacks(runnableCancelAll);
        }
        if (handlerClearAll != null && runnableClearAll != null) {
            handlerClearAll.removeCallbacks(runnableClearAll);
        }
        if (handlerPercentageSpeed != null && runnablePercentageSpeed != null) {
            handlerPercentageSpeed.removeCallbacks(runnablePercentageSpeed);
        }
        if (dropboxPicasso != null) {
            dropboxPicasso.shutdown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
    }

    /**
     * Only taps on the action view start a download. A tap elsewhere on the row does nothing here.
     */
    DownloadListAdapter.OnItemClickListener onItemClickListener = new DownloadListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, View v, int position) {
            if (v.getId() == R.id.fragment_cloud_list_file_action) {
                // A progress row is taken to be present when topLayout holds more than two
                // children. In that case the tap is refused with a message and nothing changes.
                if (topLayout.getChildCount() > 2) {
                    Snackbar.make(activityContainer, "Only one file can be download at a time.", Snackbar.LENGTH_LONG).show();
                } else {
                    // The file is stored in the data holder before the row is shown, so a
                    // recreated activity can find it. It is then removed from the queue and the
                    // queue is saved. After that, the resumed and cancelled flags are reset for a
                    // fresh start.
                    downloadingFile = downloadList.queueList.get(position);
                    Core.getInstance().getDataHolder().setDownloadingFile(downloadingFile);
                    showDownloadProgress(downloadingFile, DOWNLOADING);
                    downloadList.queueList.remove(position);
                    queueListAdapter.notifyItemRemoved(position);
                    accountUtils.saveDownloadList(downloadList);
                    Core.getInstance().getDataHolder().setDownloadResumed(true);
                    Core.getInstance().getDataHolder().setDownloadCancelled(false);
                    // This Handler is created on the thread running the click, the UI thread,
                    // which is where receiver callbacks are delivered. The receiver is also kept
                    // in the data holder, and onCreate rebinds to it from there.
                    Handler handler = new Handler();
                    DownloadResultReceiver receiver = new DownloadResultReceiver(handler);
                    receiver.setReceiver(DownloadActivity.this);
                    Core.getInstance().getDataHolder().setReceiver(receiver);
                    Intent it = new Intent(Intent.ACTION_SYNC, null, DownloadActivity.this, DownloadService.class);
                    Gson gson = new GsonBuilder().create();
                    String jsonFile = gson.toJson(downloadingFile);
                    it.putExtra("receiver", receiver);
                    // The cloud extra is set only for "google_drive" or "dropbox". Any other
                    // source sends the intent without it. The file itself always goes as Gson JSON
                    // under "file".
                    if (downloadingFile.getFileSource().equals("google_drive")) {
                        it.putExtra("cloud", "google_drive");
                    } else if (downloadingFile.getFileSource().equals("dropbox")) {
                        it.putExtra("cloud", "dropbox");
                    }
                    it.putExtra("file", jsonFile);
                    startService(it);
                }
            }
        }
    };

    /**
     * The finished parameter actually carries the status. Only PAUSED changes the result, by
     * showing the play icon in place of the pause icon. The row is appended as the last child of
     * topLayout, which the child count check in the click listener relies on.
     */
    private void showDownloadProgress(DownloadFileModel.CustomDownloadFile downloadingFile, String finished) {
        this.downloadingFile = downloadingFile;
        layoutDownload = LayoutInflater.from(this).inflate(R.layout.layout_download, null, false);
        topLayout.addView(layoutDownload, topLayout.getChildCount());
        TextView fileName = (TextView) layoutDownload.findViewById(R.id.layout_download_file_name);
        TextView fileSize = (TextView) layoutDownload.findViewById(R.id.layout_download_file_size);
        pause = (ImageView) layoutDownload.findViewById(R.id.layout_download_pause);
        percentage = (TextView) layoutDownload.findViewById(R.id.layout_download_percentage);
        speed = (TextView) layoutDownload.findViewById(R.id.layout_download_speed);
        ImageView fileThumb = (ImageView) layoutDownload.findViewById(R.id.layout_download_thumbnail);
        ImageView background = (ImageView) layoutDownload.findViewById(R.id.fragment_cloud_list_thumbnail_background);
        fileName.setText(this.downloadingFile.getFileName());
        fileSize.setText(downloadingFile.getFileSizeToShow());
        if (finished.equals(PAUSED)) {
            pause.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_button));
        }
        pause.setOnClickListener(this);

        String type = downloadingFile.getFileType();
        String fileSource = downloadingFile.getFileSource();

        // Google Drive thumbnails load through the shared Picasso instance. Dropbox thumbnails
        // need a separate instance whose request handler uses the Dropbox client from the data
        // holder. Any earlier Dropbox instance is shut down before it is replaced, and only the
        // latest one is kept for onDestroy. A source that is neither gets no thumbnail and no
        // audio background.
        if (fileSource.equals("google_drive")) {
            if (type.contains("audio")) {
                background.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.musicfilecategory));
            }
            Picasso.get().load(downloadingFile.getFileThumb()).into(fileThumb);
        } else if (fileSource.equals("dropbox")) {
            if (type.contains("audio")) {
                background.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.musicfilecategory));
            }
            if (dropboxPicasso != null) {
                dropboxPicasso.shutdown();
            }
            Picasso picasso = new Picasso.Builder(this)
                    .addRequestHandler(new FileThumbnailRequestHandler(Core.getInstance().getDataHolder().getDropboxClient()))
                    .build();
            dropboxPicasso = picasso;
            picasso.load(FileThumbnailRequestHandler.buildPicassoUriforDownload(downloadingFile.getFileThumb())).into(fileThumb);
        }
        // Polling starts last, after the percentage and speed fields point at this row's views.
        updatePercentageSpeed();
    }

    /**
     * Each list gets a vertical LinearLayoutManager and a divider. The 13 dp spacing is converted
     * to pixels and rounded to a whole pixel.
     */
    void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(
                new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, Math.round(Utils.convertDpToPixel(13, this)),
                R.drawable.recycler_view_list_divider));
    }

    /**
     * Polls the percentage and speed strings the data holder holds once a second. It stops only
     * when the percentage equals exactly "100". Each call cancels the previous pair and replaces
     * both fields, so onDestroy has only the pair stored last to cancel.
     */
    private void updatePercentageSpeed() {
        if (handlerPercentageSpeed != null && runnablePercentageSpeed != null) {
            handlerPercentageSpeed.removeCallbacks(runnablePercentageSpeed);
        }
        runnablePercentageSpeed = new Runnable() {
            @Override
            public void run() {
                String per = Core.getInstance().getDataHolder().getPercentage();
                String spe = Core.getInstance().getDataHolder().getSpeed();
                percentage.setText(per);
                speed.setText(spe);
                // Removing this runnable before reposting it leaves at most one copy queued on the
                // handler.
                handlerPercentageSpeed.removeCallbacks(this);
                if (!per.equals("100")) {
                    handlerPercentageSpeed.postDelayed(this, 1000);
                }
            }
        };
        handlerPercentageSpeed = new Handler();
        handlerPercentageSpeed.postDelayed(runnablePercentageSpeed, 1000);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 0 resets the shared progress text and restarts polling. Code 1 records a completed
        // download. Codes 2 and 3 return the file to the queue, and code 2 also shows the text
        // from the result bundle. Any other code is ignored.
        int menuItem = resultCode;
        switch (menuItem) {
            case 0:
                Core.getInstance().getDataHolder().setDownloadStatus(DOWNLOADING);
                Core.getInstance().getDataHolder().setPercentage("(0%");
                Core.getInstance().getDataHolder().setSpeed(" - 0 KB/s)");
                updatePercentageSpeed();
                break;
            case 1:
                Core.getInstance().getDataHolder().setDownloadStatus(FINISHED);
                topLayout.removeView(layoutDownload);
                downloadingFile.setIsDownloaded(true);
                // Both branches insert at index 0. With an empty list, add appends at index 0, and
                // otherwise add(0, …) puts the newest file first. Either way this matches
                // notifyItemInserted(0).
                if (downloadList.downloadedList.size() == 0) {
                    downloadList.downloadedList.add(downloadingFile);
                } else {
                    downloadList.downloadedList.add(0, downloadingFile);
                }
                downloadedListAdapter.notifyItemInserted(0);
                accountUtils.saveDownloadList(downloadList);
                break;
            case 2:
                Core.getInstance().getDataHolder().setDownloadStatus(FINISHED);
                topLayout.removeView(layoutDownload);
                // Both branches append. For example, with three queued items the file goes to
                // index 3, the size becomes 4, and notifyItemInserted gets 4 - 1 = 3.
                if (downloadList.queueList.size() == 0) {
                    downloadList.queueList.add(downloadingFile);
                } else {
                    downloadList.queueList.add(downloadList.queueList.size(), downloadingFile);
                }
                queueListAdapter.notifyItemInserted(downloadList.queueList.size() - 1);
                accountUtils.saveDownloadList(downloadList);
                Snackbar.make(activityContainer, resultData.getString("android.intent.extra.TEXT"), Snackbar.LENGTH_LONG).show();
                break;
            case 3:
                Core.getInstance().getDataHolder().setDownloadStatus(FINISHED);
                topLayout.removeView(layoutDownload);
                if (downloadList.queueList.size() == 0) {
                    downloadList.queueList.add(downloadingFile);
                } else {
                    downloadList.queueList.add(downloadList.queueList.size(), downloadingFile);
                }
                queueListAdapter.notifyItemInserted(downloadList.queueList.size() - 1);
                accountUtils.saveDownloadList(downloadList);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_download_queue_cancel_all:
                // Row i is scheduled at i * 100 ms, so with three items the rows start at 0, 100
                // and 200 ms and slide out one after another. A row with no visible view holder
                // has no animation to run. Its runnable waits an extra animation duration instead,
                // so the last row still clears the list after the visible rows have moved. Each
                // pass replaces runnableCancelAll and handlerCancelAll.
                for (int i = 0; i < downloadList.queueList.size(); i++) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
                    // Fill-after keeps each row off screen once its slide ends. Without it, rows
                    // would snap back until the last row clears the list.
                    animation.setFillEnabled(true);
                    animation.setFillAfter(true);
                    final int finalI = i;
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Only the last row clears the list, refreshes the adapter and clears
                            // the saved queue, through its animation or, when off screen, its
                            // runnable. Earlier rows just stay hidden.
                            if (finalI == downloadList.queueList.size() - 1) {
                                downloadList.queueList.clear();
                                queueListAdapter.notifyDataSetChanged();
                                accountUtils.clearQueueList();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    RecyclerView.ViewHolder holder = recyclerViewQueue.findViewHolderForAdapterPosition(i);
                    final LinearLayout lay = holder == null ? null : (LinearLayout) holder.itemView.findViewById(R.id.fragment_cloud_list_card_view);
                    runnableCancelAll = new Runnable() {
                        @Override
                        public void run() {
                            if (lay != null) {
                                lay.startAnimation(animation);
                            } else if (finalI == downloadList.queueList.size() - 1) {
                                downloadList.queueList.clear();
                                queueListAdapter.notifyDataSetChanged();
                                accountUtils.clearQueueList();
                            }
                            handlerCancelAll.removeCallbacks(this);
                        }
                    };
                    handlerCancelAll = new Handler();
                    handlerCancelAll.postDelayed(runnableCancelAll, lay == null ? i * 100 + animation.getDuration() : i * 100);
                }
                break;
            case R.id.activity_download_downloaded_clear_all:
                // This loop mirrors the queue's cancel-all with the same staggered timing. Here
                // the last row clears the downloaded list and its saved copy.
                for (int i = 0; i < downloadList.downloadedList.size(); i++) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
                    animation.setFillEnabled(true);
                    animation.setFillAfter(true);
                    final int finalI = i;
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (finalI == downloadList.downloadedList.size() - 1) {
                                downloadList.downloadedList.clear();
                                downloadedListAdapter.notifyDataSetChanged();
                                accountUtils.clearDownloadedList();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    RecyclerView.ViewHolder holder = recyclerViewDownloaded.findViewHolderForAdapterPosition(i);
                    final LinearLayout lay = holder == null ? null : (LinearLayout) holder.itemView.findViewById(R.id.fragment_cloud_list_card_view);
                    runnableClearAll = new Runnable() {
                        @Override
                        public void run() {
                            if (lay != null) {
                                lay.startAnimation(animation);
                            } else if (finalI == downloadList.downloadedList.size() - 1) {
                                downloadList.downloadedList.clear();
                                downloadedListAdapter.notifyDataSetChanged();
                                accountUtils.clearDownloadedList();
                            }
                            handlerClearAll.removeCallbacks(this);
                        }
                    };

                    handlerClearAll = new Handler();
                    handlerClearAll.postDelayed(runnableClearAll, lay == null ? i * 100 + animation.getDuration() : i * 100);
                }
                break;
            case R.id.layout_download_pause:
                // The status is chosen from the resumed flag before that flag is flipped. A
                // resumed download becomes PAUSED with the play icon and 12 dp padding. A paused
                // one becomes DOWNLOADING with the pause icon and 17 dp padding. The two flags
                // stay in the data holder, where other code can read them.
                Core.getInstance().getDataHolder().setDownloadStatus(Core.getInstance().getDataHolder().isDownloadResumed() ? PAUSED : DOWNLOADING);
                if (Core.getInstance().getDataHolder().isDownloadResumed()) {
                    Core.getInstance().getDataHolder().setDownloadResumed(false);
                    pause.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_button));
                    pause.setPadding(Math.round(Utils.convertDpToPixel(12, getApplicationContext()))
                            , Math.round(Utils.convertDpToPixel(12, getApplicationContext()))
                            , Math.round(Utils.convertDpToPixel(12, getApplicationContext()))
                            , Math.round(Utils.convertDpToPixel(12, getApplicationContext())));
                } else {
                    Core.getInstance().getDataHolder().setDownloadResumed(true);
                    pause.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_button));
                    pause.setPadding(Math.round(Utils.convertDpToPixel(17, getApplicationContext()))
                            , Math.round(Utils.convertDpToPixel(17, getApplicationContext()))
                            , Math.round(Utils.convertDpToPixel(17, getApplicationContext()))
                            , Math.round(Utils.convertDpToPixel(17, getApplicationContext())));
                }
                break;
            case R.id.activity_download_cancel_active:
                // Canceling only sets the cancelled flag in the data holder. The progress row and
                // lists are not changed here.
                Core.getInstance().getDataHolder().setDownloadCancelled(true);
                break;
        }
    }
}
