/*
 * Browses one Dropbox folder and shows its folders and image, audio and video files as a list or a
 * grid, with paging, search and sorting. In onCreateView a DropboxRequestTask lists the folder off
 * the main thread, using a prefetched root listing from the data holder when one is waiting, and
 * fills entries. onPostExecute sorts entries and copies the first ten into modifiedList, which
 * both adapters display; scrolling adds ten more at a time. A folder tap opens a new fragment for
 * that path. A file tap either hands a stream URL to the TV flow (Push2TV) or, after the storage
 * permission check, queues a download and updates the menu badge.
 */
package my.altetia.altetia.fragments.cloud;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.cloud.DropboxActivity;
import my.altetia.altetia.activity.cloud.SortActivity;
import my.altetia.altetia.adapter.cloud.DropboxGridAdapter;
import my.altetia.altetia.adapter.cloud.DropboxListAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.Navigator;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.cloud.DownloadFileModel;
import my.altetia.altetia.utils.DividerItemDecoration;
import my.altetia.altetia.utils.DropboxV2.DropboxMetadata;
import my.altetia.altetia.utils.EndlessRecyclerViewScrollListener;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.AccountUtils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.Dialogs;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;

public class DropboxFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DropboxActivity.OnBackPressedListener {

    /**
     * Argument key under which the folder path to list is passed in the fragment's Bundle.
     */
    public static final String DIR = "directory";
    /**
     * Marker Push2TV returns when the stream URL could not be built; onPostExecute tests for it
     * with equals.
     */
    public static final String URL_ERROR = "url_error";
    /**
     * Marker DropboxRequestTask returns on success; any other result, including the empty string,
     * takes the error branch.
     */
    public static final String LOAD_DIR_COMPLETE = "load_dir_complete";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST = 3;

    /**
     * Sort choice as radio-button ids sent back by SortActivity; sortFileType skips sorting only
     * when either is -1.
     */
    int criteria, asDes;
    /**
     * isLoaded lets a recreated view reuse the loaded lists; isRefresh and isAttached tell
     * showContent to build new adapters; taskRunning keeps the two scroll listeners from paging
     * twice at once.
     */
    boolean isAttached, isRefresh, isLoaded, taskRunning;
    private DbxClientV2 client;
    View layout, selectedView;
    String path;
    DropboxMetadata selectedEntry;
    ProgressDialog progressDialog;
    RelativeLayout mainLayout, contentLayout;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    /**
     * entries holds every kept item of the folder; modifiedList is the part shown so far and grows
     * by ten per page.
     */
    ArrayList<DropboxMetadata> entries, modifiedList;
    DropboxListAdapter dropboxListAdapter;
    DropboxGridAdapter dropboxGridAdapter;
    EditText listSearch;
    ImageView clearText;
    TextView count, viewOptions;
    TimeLineApiModel.LangModel lgm;
    AccountUtils accountUtils;
    Context context;
    MakeService makeService;
    GridView gridView;
    boolean isGrid;
    SwipeRefreshLayout swipeRefreshList, swipeRefreshGrid;

    /**
     * Shared click handler for list rows; what happens depends on whether the row is a folder and
     * which child view was tapped.
     */
    DropboxListAdapter.OnItemClickListener onItemClickListener = new DropboxListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View sView, View view, int position) {
            // check to hide keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard, which may still be open from the search field, before
            // acting on the tap.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // selectedEntry and selectedView are kept in fields because the download runs later,
            // from the dialog or from the permission callback.
            selectedEntry = (DropboxMetadata) dropboxListAdapter.getItem(position);
            selectedView = sView;
            // For files, the download icon asks for confirmation and the card body streams to the
            // TV; for folders, a new fragment lists that folder.
            if (!selectedEntry.isDir()) {
                switch (view.getId()) {
                    case R.id.fragment_cloud_list_file_action:
                        new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle).setMessage(lgm.getTitles().getDownloads() + " " + selectedEntry.getName() + " ?").setPositiveButton(lgm.getButtons().getYes(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkPermission();
                            }
                        }).setNegativeButton(lgm.getButtons().getNo(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                        break;
                    case R.id.fragment_cloud_list_card_view:
                        new DropboxFragment.Push2TV(selectedEntry).execute();
                        break;
                }
            } else {
                // The child fragment gets the entry's lower-case path under DIR, which its
                // onCreateView reads and lists.
                Fragment fragment = new DropboxFragment();
                Bundle bundle = new Bundle();
                bundle.putString(DIR, selectedEntry.getPathLower());
                fragment.setArguments(bundle);

                Navigator navigator = Core.getInstance().getNavigator();
                navigator.beginTransaction(fragment, "DropboxFragment", getFragmentManager(), R.id.container);
            }
        }
    };

    /**
     * Starts the download at once if storage write access is granted; otherwise asks for it, and
     * the download starts from onRequestPermissionsResult.
     */
    void checkPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user without blocking the request
                Snackbar.make(layout, "" + "This permission is required to download file to your device.", Snackbar.LENGTH_LONG).show();

            }

            // Request the permission.
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST);

        } else {
            startDownload();
        }

    }

    /**
     * Syncs the menu badge with the saved download queue. count stays null until
     * onCreateOptionsMenu runs, so calls made before then do nothing.
     */
    void checkQueueList() {
        if (count != null) {
            DownloadFileModel downloadFileModel = accountUtils.getDownloadList();
            // An empty queue clears both the number and the red background, so no empty badge
            // shows.
            if (downloadFileModel.queueList.isEmpty()) {
                count.setText("");
                // setBackground exists only from API 16; older devices use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    count.setBackground(null);
                } else {
                    count.setBackgroundDrawable(null);
                }
            } else {
                count.setText(String.valueOf(downloadFileModel.queueList.size()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    count.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_red_rounded_corner));
                } else {
                    count.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.button_red_rounded_corner));
                }
            }
        }
    }

    /**
     * Loads the folder listing in the background and fills entries; when it finishes, it sorts the
     * list and shows the first page.
     */
    private class DropboxRequestTask extends AsyncTask<Void, Void, String> {

        ProgressDialog progressDialog;
        DbxUserFilesRequests filesRequest;
        ListFolderResult listFolderResult;

        /**
         * Keeps each folder and each file whose MIME type contains image, audio or video, then
         * follows the cursor while more pages exist. A null MIME type turns into "null" and is
         * dropped unless the entry is a folder.
         */
        void loadContent() {
            List<Metadata> listMetadata = listFolderResult.getEntries();
            for (int i = 0; i < listMetadata.size(); i++) {
                Metadata m = listMetadata.get(i);
                if (!(m instanceof DeletedMetadata)) {
                    DropboxMetadata entry = new DropboxMetadata(m, filesRequest);
                    String m_type = String.valueOf(entry.getMimeType()).toLowerCase();
                    if (entry.isDir() || (m_type.contains("image") || m_type.contains("audio") || m_type.contains("video"))) {
                        entries.add(entry);
                    }
                } else {
                    listMetadata.remove(m);
                }
            }
            // listFolderContinue loads the next page, and the call recurses until getHasMore is
            // false. If a page fails, the error is printed and the items gathered so far are kept.
            if (listFolderResult.getHasMore()) {
                try {
                    listFolderResult = filesRequest.listFolderContinue(listFolderResult.getCursor());
                    loadContent();
                } catch (DbxException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is the shared one from the data holder, the same one the
            // fragment shows and hides.
            progressDialog = Core.getInstance().getDataHolder().getDbxPd();
            // entries is replaced on the main thread before each load, so a refresh starts from an
            // empty list and not by adding to the old one.
            entries = new ArrayList<>();
        }

        /**
         * Used for refreshes and when nothing was prefetched; doInBackground then lists the path
         * itself.
         */
        public DropboxRequestTask() {

        }

        /**
         * Takes a listing fetched earlier so the first page needs no new request.
         */
        public DropboxRequestTask(DbxUserFilesRequests dbxUserFilesRequests, ListFolderResult listFolderResult) {
            this.filesRequest = dbxUserFilesRequests;
            this.listFolderResult = listFolderResult;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Lists path only when the constructor did not provide a request and a result.
                if (filesRequest == null || listFolderResult == null) {
                    filesRequest = client.files();
                    listFolderResult = filesRequest.listFolder(path);
                }
                if (listFolderResult != null) {
                    loadContent();
                }
                return LOAD_DIR_COMPLETE;
            } catch (Exception e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Any exception returns the empty string, so the Snackbar text starts with " -
                // Please check…" and the fragment is popped.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);

            // Sorts the whole list first so that the first page holds the first ten items in the
            // chosen order.
            if (error.equals(LOAD_DIR_COMPLETE)) {
                sortFileType(criteria, asDes, entries);
                modifiedList = new ArrayList<>();
                // Copies at most ten items: 23 entries give 10, and 4 entries give all 4.
                for (int j = 0; j < 10; j++) {
                    if (j < entries.size()) {
                        modifiedList.add(entries.get(j));
                    } else {
                        break;
                    }
                }
                DropboxFragment.this.showContent();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String e = error + " - Please check your internet connection.";
                Snackbar.make(layout, e + "", Snackbar.LENGTH_LONG).show();
                // Leaves this folder on failure by popping the back stack right away.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        }
    }

    /**
     * Starts the download only if the first result is a grant; a cancelled request gives empty
     * arrays and counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Snackbar.make(layout, "" + "permission granted.", Snackbar.LENGTH_LONG).show();
                    startDownload();

                } else {

                    Snackbar.make(layout, "" + "permission denied.", Snackbar.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Pull-to-refresh on either container reloads the folder with the blocking progress dialog.
     */
    @Override
    public void onRefresh() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        isLoaded = false;
        isRefresh = true;
        // Both swipe spinners are stopped at once because the progress dialog already shows that
        // work is going on.
        swipeRefreshList.setRefreshing(false);
        swipeRefreshGrid.setRefreshing(false);
        // The no-arg task lists path again; isRefresh makes showContent build new adapters over
        // the new modifiedList.
        new DropboxRequestTask().execute();
    }

    /**
     * Gets a playable URL for one file in the background, then sends it to the TV flow chosen by
     * the data holder's hotel flag.
     */
    private class Push2TV extends AsyncTask<Void, Void, String> {

        DropboxMetadata entry;

        public Push2TV(DropboxMetadata entry) {
            this.entry = entry;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // getUrl runs in doInBackground; any exception it throws turns into URL_ERROR.
                String url = entry.getUrl();
                return url;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return URL_ERROR;
        }

        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            if (!url.equals(URL_ERROR)) {
                String mime = entry.getMimeType();
                String fileName = entry.getName();

                // Maps the MIME type to a StreamType for streamItCloud; a type matching none of
                // the three leaves it null.
                StreamType streamType = null;
                if (mime.contains("video")) {
                    streamType = StreamType.video;
                } else if (mime.contains("image")) {
                    streamType = StreamType.photo;
                } else if (mime.contains("audio")) {
                    streamType = StreamType.music;
                }

                // In hotel mode the URL goes through the activity's doLoginOption with a cast
                // action name. In this branch only, 3gpp and 3gp types also count as video.
                if (Core.getInstance().getDataHolder().isHotel()) {
                    // isOtherActivity is set before leaving the screen, the same as before
                    // SortActivity is opened.
                    DropboxActivity.isOtherActivity = true;
                    if (mime.contains("video") || mime.contains("3gpp") || mime.contains("3gp")) {
                        ((DropboxActivity) context).doLoginOption(url, entry.getName(), "", "", "", "castVideoToTV");
                    } else if (mime.contains("image")) {
                        ((DropboxActivity) context).doLoginOption(url, "", mime, "", "", "castImageToTV");
                    } else if (mime.contains("audio")) {
                        ((DropboxActivity) context).doLoginOption(url, entry.getName(), "", "", "", "castAudioToTV");
                    }
                } else {
                    // Outside hotel mode, only video, image and audio types are streamed, through
                    // MakeService.
                    if (mime.contains("video") || mime.contains("image") || mime.contains("audio")) {
                        DropboxActivity.isOtherActivity = true;
                        makeService.streamItCloud(url, streamType, mime, fileName, "");
                    }
                }
            } else {
                Snackbar.make(layout, "" + "Cannot make url for push2tv.", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * In grid mode a download dialog is shown for the selected entry. In list mode a queue record
     * is built, added to the end of the saved download list and counted on the badge.
     */
    void startDownload() {

        if (isGrid) {
            TextView textView = (TextView) selectedView.findViewById(R.id.file_name);
            Dialogs dialogs = new Dialogs(getActivity(), client, selectedEntry);
            dialogs.downloadDialog(textView.getText().toString(), selectedEntry.getSizeFormatted(getActivity()));
        } else {

            DownloadFileModel.CustomDownloadFile customDownloadFile = new DownloadFileModel.CustomDownloadFile();
            // fill up data to downloadFile
            customDownloadFile.setFileName(selectedEntry.getName());
            customDownloadFile.setFileSizeToShow(selectedEntry.getSizeFormatted(getActivity()));
            // The byte size is stored as an int through intValue.
            customDownloadFile.setFileSizeToDownload(selectedEntry.getSize().intValue());
            customDownloadFile.setFileSource("dropbox");
            customDownloadFile.setFileType(selectedEntry.getMimeType());
            // The lower-case Dropbox path serves as both the download source and the thumbnail
            // key.
            customDownloadFile.setFileUrl(selectedEntry.getPathLower());
            customDownloadFile.setFileThumb(selectedEntry.getPathLower());
            customDownloadFile.setIsDownloaded(false);

            DownloadFileModel downloadFileModel = accountUtils.getDownloadList();
            // Both branches add the record at the end of the queue.
            if (downloadFileModel.queueList.size() == 0) {
                downloadFileModel.queueList.add(customDownloadFile);
            } else {
                downloadFileModel.queueList.add(downloadFileModel.queueList.size(), customDownloadFile);
            }
            // The updated queue is saved through AccountUtils, which checkQueueList reads back on
            // resume.
            accountUtils.saveDownloadList(downloadFileModel);

            // Adds one to the badge's current text: an empty badge becomes "1", and "3" becomes
            // "4".
            if (count.getText().toString().isEmpty()) {
                count.setText("1");
            } else {
                count.setText(String.valueOf(Integer.parseInt(count.getText().toString()) + 1));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                count.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_red_rounded_corner));
            } else {
                count.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.button_red_rounded_corner));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets up views and services, then either starts the folder load or, if this instance
        // already loaded, redraws from the kept lists.
        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        accountUtils = new AccountUtils(getActivity());
        makeService = new MakeService();
        context = getActivity();
        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater1.inflate(R.layout.fragment_cloud, container, false);
        mainLayout = (RelativeLayout) layout.findViewById(R.id.fragment_cloud_layout);
        contentLayout = (RelativeLayout) layout.findViewById(R.id.fragment_cloud_content_layout);
        recyclerView = (RecyclerView) layout.findViewById(R.id.fragment_cloud_recycler_view);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                Math.round(Utils.convertDpToPixel(13, getActivity())), R.drawable.recycler_view_list_divider);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        gridView = (GridView) layout.findViewById(R.id.fragment_cloud_gridview);
        listSearch = (EditText) layout.findViewById(R.id.list_search);
        clearText = (ImageView) layout.findViewById(R.id.clear);
        viewOptions = (TextView) layout.findViewById(R.id.view_options);
        swipeRefreshList = (SwipeRefreshLayout) layout.findViewById(R.id.fragment_cloud_swipe_refresh_list);
        swipeRefreshGrid = (SwipeRefreshLayout) layout.findViewById(R.id.fragment_cloud_swipe_refresh_grid);

        swipeRefreshList.setOnRefreshListener(DropboxFragment.this);
        swipeRefreshGrid.setOnRefreshListener(DropboxFragment.this);

        setHasOptionsMenu(true);
        isRefresh = false;
        // getArguments must hold DIR; the fragment is always created with that Bundle when opened
        // from a folder tap.
        path = getArguments().getString(DIR);
        client = Core.getInstance().getDataHolder().getDropboxClient();

        // The shared dialog is made non-cancelable and shown; showContent or a failed load
        // dismisses it.
        progressDialog = Core.getInstance().getDataHolder().getDbxPd();
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Fields survive when the fragment comes back from the back stack, so a second
        // onCreateView skips the network and calls showContent.
        if (!isLoaded) {
            DbxUserFilesRequests request = Core.getInstance().getDataHolder().getDbxPreReq();
            ListFolderResult result = Core.getInstance().getDataHolder().getDbxRootFiles();

            // A prefetched root listing is used once and cleared from the data holder, so later
            // fragments list their own path.
            if (request != null && result != null) {
                Core.getInstance().getDataHolder().setDbxPreReq(null);
                Core.getInstance().getDataHolder().setDbxRootFiles(null);
                new DropboxRequestTask(request, result).execute();
            } else {
                new DropboxRequestTask().execute();
            }
        } else {
            showContent();
        }
        // Both swipe containers share the screen; the one for the current mode is brought in
        // front.
        if (isGrid) {
            swipeRefreshGrid.bringToFront();
        } else {
            swipeRefreshList.bringToFront();
        }

        // Switches between list and grid by bringing the other container to the front; both
        // adapters stay bound to the same data.
        viewOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGrid) {
                    isGrid = false;
                    swipeRefreshList.bringToFront();
                } else {
                    isGrid = true;
                    swipeRefreshGrid.bringToFront();
                }
            }
        });
        return layout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Tells showContent to build new adapters with the new Activity.
        isAttached = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates the badge when returning, for example after downloads change the queue.
        checkQueueList();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // count is only found here, from the action view of the menu's alert item, so badge
        // updates need the menu to exist.
        MenuItem menuItem1 = menu.findItem(R.id.cloud_menu_alert);
        RelativeLayout action = (RelativeLayout) MenuItemCompat.getActionView(menuItem1);
        count = (TextView) action.findViewById(R.id.menu_item_custom_count);
        checkQueueList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.cloud_menu_info:
                // Blurs the screen, then opens SortActivity with the current choice; the result
                // comes back in onActivityResult.
                BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        DropboxActivity.isOtherActivity = true;
                        Intent intent = new Intent(getActivity(), SortActivity.class);
                        intent.putExtra("criteria", criteria);
                        intent.putExtra("as_des", asDes);
                        startActivityForResult(intent, 0);
                    }

                    @Override
                    public void onBlurError() {

                    }
                });
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read before resultCode is checked. The choice is applied only when the extra
        // request_code is 0, with 999 as the default.
        int request_code = data.getIntExtra("request_code", 999);
        if (resultCode == Activity.RESULT_OK) {
            if (request_code == 0) {
                criteria = data.getIntExtra("criteria", 0);
                asDes = data.getIntExtra("as_des", 0);
                // Applies the choice only when both ids are non-zero, and re-sorts only the items
                // already shown.
                if (criteria != 0 && asDes != 0) {
                    sortFileType(criteria, asDes, modifiedList);
                }
            }
        }
    }


    /**
     * Binds the adapters to modifiedList and adds scroll paging, search and clear handlers. The
     * dialog is dismissed afterwards even if an exception is caught.
     */
    void showContent() {

        // List implementation
        try {
            // New adapters are built after a refresh or a new attach. Otherwise the earlier
            // adapters, still holding the same list, are bound again.
            if (isRefresh) {
                isRefresh = false;
                dropboxListAdapter = new DropboxListAdapter(getActivity(), client, modifiedList);
                dropboxGridAdapter = new DropboxGridAdapter(getActivity(), client, modifiedList);
            }
            isLoaded = true;
            if (isAttached) {
                dropboxListAdapter = new DropboxListAdapter(getActivity(), client, modifiedList);
                dropboxGridAdapter = new DropboxGridAdapter(getActivity(), client, modifiedList);
                isAttached = false;
            }
            recyclerView.setAdapter(dropboxListAdapter);
            gridView.setAdapter(dropboxGridAdapter);

            // Only the list adapter gets the click listener; grid taps are not wired here.
            dropboxListAdapter.SetOnItemClickListener(onItemClickListener);


            // When the list nears its end, the next ten items are appended from entries. With 23
            // entries, the pages cover items 10–19 and then 20–22.
            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {

                    // taskRunning prevents paging again while an append is still running.
                    if (!taskRunning) {

                        taskRunning = true;

                        int curSize = modifiedList.size();
                        for (int j = curSize; j < (curSize + 10); j++) { // load 10 item more
                            if (j < entries.size()) {
                                modifiedList.add(entries.get(j));
                            } else {
                                break;
                            }
                        }
                        dropboxListAdapter.notifyDataSetChanged();
                        // The visible list is sorted again after appending, so new items take
                        // their place in order. sortFileType also notifies both adapters.
                        sortFileType(criteria, asDes, modifiedList);

                        taskRunning = false;
                    }
                }
            });

            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Grid counterpart of onLoadMore above.
                    if (isGrid && !taskRunning && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                            && modifiedList.size() < entries.size()) {
                        taskRunning = true;
                        int curSize = modifiedList.size();
                        for (int j = curSize; j < (curSize + 10) && j < entries.size(); j++) {
                            modifiedList.add(entries.get(j));
                        }
                        sortFileType(criteria, asDes, modifiedList);
                        taskRunning = false;
                    }
                }
            });

            listSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke filters both adapters, so switching views keeps the same
                    // search.
                    dropboxListAdapter.getFilter().filter(s);
                    dropboxGridAdapter.getFilter().filter(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            clearText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires onTextChanged with an empty string, which resets
                    // both filters.
                    listSearch.setText("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the block above threw, so the blocking dialog never stays up.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Sorts the given list in place by the chosen criterion and direction, then puts folders
     * first. Because Collections.sort is stable, the criterion order holds inside each group: for
     * a name sort, folders b and a plus file c give a, b, c.
     */
    void sortFileType(int criteria, final int as_des, final List<DropboxMetadata> entries) {
        if (criteria != -1 && as_des != -1) {
            switch (criteria) {
                case R.id.activity_sort_radio_date:
                    Collections.sort(entries, new Comparator<DropboxMetadata>() {
                        @Override
                        public int compare(DropboxMetadata o1, DropboxMetadata o2) {
                            Date date1 = o1.getClientModified();
                            Date date2 = o2.getClientModified();

                            // Entries without a client-modified date count as equal to any other.
                            if (date1 != null && date2 != null) {
                                if (as_des == R.id.activity_sort_radio_ascending) {
                                    return (date1).compareTo(date2);
                                } else {
                                    return (date2).compareTo(date1);
                                }
                            } else {
                                return 0;
                            }
                        }
                    });
                    break;
                case R.id.activity_sort_radio_name:
                    Collections.sort(entries, new Comparator<DropboxMetadata>() {
                        @Override
                        public int compare(DropboxMetadata o1, DropboxMetadata o2) {
                            if (as_des == R.id.activity_sort_radio_ascending) {
                                return (o1.getName()).compareToIgnoreCase(o2.getName());
                            } else {
                                return (o2.getName()).compareToIgnoreCase(o1.getName());
                            }
                        }
                    });
                    break;
                case R.id.activity_sort_radio_size:
                    Collections.sort(entries, new Comparator<DropboxMetadata>() {
                        @Override
                        public int compare(DropboxMetadata o1, DropboxMetadata o2) {
                            // A null size counts as 0, so folders go first in an ascending size
                            // sort.
                            Long size1 = o1.getSize() != null ? o1.getSize() : 0L;
                            Long size2 = o2.getSize() != null ? o2.getSize() : 0L;

                            if (as_des == R.id.activity_sort_radio_ascending) {
                                return (size1).compareTo(size2);
                            } else {
                                return (size2).compareTo(size1);
                            }
                        }
                    });
                    break;

                case R.id.activity_sort_radio_kind:
                    Collections.sort(entries, new Comparator<DropboxMetadata>() {
                        @Override
                        public int compare(DropboxMetadata o1, DropboxMetadata o2) {

                            if (as_des == R.id.activity_sort_radio_ascending) {
                                // If either MIME type is null, the pair counts as equal and keeps
                                // its relative order.
                                if (o1.getMimeType() != null && o2.getMimeType() != null) {
                                    return (o1.getMimeType()).compareToIgnoreCase(o2.getMimeType());
                                } else {
                                    return 0;
                                }
                            } else {
                                if (o1.getMimeType() != null && o2.getMimeType() != null) {
                                    return (o2.getMimeType()).compareToIgnoreCase(o1.getMimeType());
                                } else {
                                    return 0;
                                }
                            }
                        }
                    });
                    break;
            }
            // keep folders ahead of files
            Collections.sort(entries, new Comparator<DropboxMetadata>() {
                @Override
                public int compare(DropboxMetadata o1, DropboxMetadata o2) {
                    // Returns 0 for two folders or two files, so the order from the first sort is
                    // kept.
                    if (o1.isDir() == o2.isDir()) {
                        return 0;
                    } else if (o1.isDir()) {
                        return -1;
                    }
                    return 1;
                }
            });
            if (dropboxListAdapter != null) {
                dropboxListAdapter.notifyDataSetChanged();
            }
            if (dropboxGridAdapter != null) {
                dropboxGridAdapter.notifyDataSetChanged();
            }
            // Brings the content layout to the front after each sort so the sorted list shows
            // above the other layers.
            contentLayout.bringToFront();
        }
    }

    /**
     * Returns false for each back press; what DropboxActivity does with that is decided in the
     * activity.
     */
    @Override
    public boolean doBack() {
        return false;
    }
}
