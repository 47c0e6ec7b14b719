/*
 * Lists one Google Drive folder, whose ID comes from the fragment arguments, as a list and a grid
 * that share one sortable, filterable list of files. From there the user can open subfolders,
 * stream media files, or queue downloads. onCreateView starts a GoogleDriveRequestTask, which
 * builds a Drive client and fetches one page of children into mResultList in the background. On
 * the UI thread it copies that into modifiedList and calls showContent, which wires the adapters,
 * the search box and endless scrolling. Each later page reuses the same request object with its
 * stored page token, while a swipe refresh clears request and mResultList so paging starts again
 * from the first page. Sort choices come back from SortActivity and are applied in place, with
 * folders then moved ahead of files.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.cloud.GoogleDriveActivity;
import my.altetia.altetia.activity.cloud.SortActivity;
import my.altetia.altetia.adapter.cloud.GoogleDriveGridAdapter;
import my.altetia.altetia.adapter.cloud.GoogleDriveListAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.cloud.DownloadFileModel;
import my.altetia.altetia.utils.DividerItemDecoration;
import my.altetia.altetia.utils.EndlessRecyclerViewScrollListener;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.AccountUtils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.Dialogs;
import my.altetia.altetia.utils.cloud.DriveSizeConverter;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

/**
 * Registers itself as the refresh listener for both swipe layouts and as the activity's back-press
 * listener. The fields below keep paging, selection and sort state across the request task runs.
 */
public class GoogleDriveFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, GoogleDriveActivity.OnBackPressedListener {

    AccountUtils accountUtils;

    /**
     * Success marker returned by getDriveContents. Any other result is the simple class name of
     * the IOException that was caught, so callers compare against this value to tell success from
     * failure.
     */
    public static final String LOAD_DIR_COMPLETE = "load_dir_complete";
    /**
     * Bundle key for the parent folder ID. That ID is placed in the Drive query, and a folder tap
     * passes the child's ID under it to the next instance.
     */
    public static final String ID = "id";
    public static final String FOLDER_NAME = "name";

    /**
     * Replaced by every GoogleDriveRequestTask constructor and also stored in the data holder.
     * Dialogs and PermissionTask therefore receive whichever client the most recent task built.
     */
    private Drive mService = null;

    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    /**
     * mResultList gathers every page fetched since the last refresh. modifiedList is the copy
     * handed to both adapters and sorted in place, so the list and the grid show the same order.
     */
    List<File> mResultList, modifiedList;
    /**
     * The single list request kept across pages. Its page token records where the next fetch
     * resumes, and null makes the next fetch build a fresh query.
     */
    Drive.Files.List request;

    View layout, selectedView;
    ImageView clearText, actionImageView;
    TextView viewOptions;
    SwipeRefreshLayout swipeRefreshList, swipeRefreshGrid;
    EditText listSearch;
    TextWatcher searchWatcher;

    RelativeLayout mainLayout, contentLayout;

    /**
     * taskRunning blocks overlapping load-more fetches. isRefresh marks a swipe refresh in flight,
     * which suppresses the progress dialog. isLoaded lets a rebuilt view reattach existing
     * content. isGrid chooses which swipe layout is in front and which download path startDownload
     * takes.
     */
    boolean taskRunning;
    boolean isRefresh;
    boolean isLoaded;
    boolean isGrid;

    /**
     * Set by an item click and read later by startDownload, which may run only after a permission
     * prompt returns.
     */
    File selectedFile;
    /**
     * Menu badge view; it stays null until onCreateOptionsMenu runs, which is why checkQueueList
     * tests it.
     */
    TextView count;

    GoogleDriveListAdapter googleDriveListAdapter;
    GoogleDriveGridAdapter googleDriveGridAdapter;

    GridView gridView;

    /**
     * View IDs of the radio buttons chosen in SortActivity, exchanged through the "criteria" and
     * "as_des" extras. Zero means no choice has come back yet.
     */
    int criteria, asDes;

    TimeLineApiModel.LangModel lgm;

    private MakeService makeService;

    String fileId, folderName;

    public GoogleDriveFragment() {
        //constructor
    }

    //OnBackPressedListener interface implemented
    @Override
    public boolean doBack() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The localized labels supply the loading text shown by the request task's progress
        // dialog.
        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        accountUtils = new AccountUtils(getActivity());
        makeService = new MakeService();

        layout = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_cloud, container, false);

        mainLayout = layout.findViewById(R.id.fragment_cloud_layout);
        contentLayout = layout.findViewById(R.id.fragment_cloud_content_layout);

        recyclerView = layout.findViewById(R.id.fragment_cloud_recycler_view);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // 13 dp of divider spacing is converted to pixels and rounded to an int.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                Math.round(Utils.convertDpToPixel(13, getActivity())), R.drawable.recycler_view_list_divider));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        gridView = layout.findViewById(R.id.fragment_cloud_gridview);

        listSearch = layout.findViewById(R.id.list_search);
        clearText = layout.findViewById(R.id.clear);
        viewOptions = layout.findViewById(R.id.view_options);

        swipeRefreshList = layout.findViewById(R.id.fragment_cloud_swipe_refresh_list);
        swipeRefreshGrid = layout.findViewById(R.id.fragment_cloud_swipe_refresh_grid);

        swipeRefreshList.setOnRefreshListener(this);
        swipeRefreshGrid.setOnRefreshListener(this);

        // Needed so onCreateOptionsMenu runs and binds the download badge.
        setHasOptionsMenu(true);

        ((GoogleDriveActivity) getActivity()).setOnBackPressedListener(this);

        // Reset so the initial fetch shows the progress dialog instead of being treated as a swipe
        // refresh.
        isRefresh = false;

        // The arguments must be present, because the folder ID is read without a null check and
        // feeds the query.
        fileId = getArguments().getString(ID);
        folderName = getArguments().getString(FOLDER_NAME);

        // When this instance survives with its view destroyed, for example on returning from a
        // child folder, isLoaded is still true. In that case the existing modifiedList is
        // reattached instead of fetched again.
        if (!isLoaded) {
            new GoogleDriveRequestTask(Core.getInstance().getDataHolder().getCredential(), false).execute();
        } else {
            showContent();
        }

        // Both swipe layouts stay in the hierarchy, and whichever one is brought to the front is
        // the visible view.
        if (isGrid)
            swipeRefreshGrid.bringToFront();
        else
            swipeRefreshList.bringToFront();

        viewOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between list and grid by reordering the two layouts; no data is
                // reloaded.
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
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request is recognised by the "request_code" extra rather than by the requestCode
        // parameter. The default of 999 matches no branch.
        int tempRequestCode = data.getIntExtra("request_code", 999);

        if (resultCode == Activity.RESULT_OK) {
            if (tempRequestCode == 0) {
                criteria = data.getIntExtra("criteria", 0);
                asDes = data.getIntExtra("as_des", 0);

                // Sorting runs only when both a criterion and a direction came back non-zero.
                if (criteria != 0 && asDes != 0)
                    sortFileType(criteria, asDes, modifiedList);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The badge lives inside the custom action view of the alert menu item.
        RelativeLayout notificationCount = (RelativeLayout) MenuItemCompat.getActionView(menu.findItem(R.id.cloud_menu_alert));
        count = notificationCount.findViewById(R.id.menu_item_custom_count);
        // The badge can be filled only now, because count was null until the line above.
        checkQueueList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.cloud_menu_info:
                // The sort screen opens only after the background blur completes; on a blur error
                // nothing opens.
                final OnBlurCompleteListener onBlurCompleteListener = new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent i = new Intent(getActivity(), SortActivity.class);
                        i.putExtra("criteria", criteria);
                        i.putExtra("as_des", asDes);
                        // Request code 0 matches the "request_code" value that onActivityResult
                        // tests for.
                        startActivityForResult(i, 0);
                    }

                    @Override
                    public void onBlurError() {
                    }
                };

                BlurBehind.getInstance().execute(getActivity(), onBlurCompleteListener);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRefresh() {
        // Clearing request and mResultList makes getDriveContents build a new query from the first
        // page into a new list. isRefresh suppresses the dialog and lets the result handling stop
        // both spinners.
        isLoaded = false;
        isRefresh = true;
        request = null;
        mResultList = null;
        swipeRefreshList.setRefreshing(true);
        swipeRefreshGrid.setRefreshing(true);
        new GoogleDriveRequestTask(Core.getInstance().getDataHolder().getCredential(), false).execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 3 matches the request made in checkPermission.
        if (requestCode == 3) {
            // Received permission result for storage permission.
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(layout, "permission granted.", Snackbar.LENGTH_LONG).show();
                // Resumes the download for the selectedFile the user confirmed before the prompt
                // appeared.
                startDownload();
            } else {
                Snackbar.make(layout, "permission denied.", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the stored queue so the badge shows its current size each time the fragment
        // returns to the foreground.
        checkQueueList();
    }

    /******************** Modular Methods ************************/
    void showContent() {
        // Stops both refresh spinners once a swipe refresh has delivered its content.
        if (isRefresh) {
            isRefresh = false;
            swipeRefreshList.setRefreshing(false);
            swipeRefreshGrid.setRefreshing(false);
        }

        // Marks content as ready so a later onCreateView reattaches it instead of fetching again.
        isLoaded = true;

        // Both adapters wrap the same modifiedList, so an in-place sort reorders both views. They
        // are rebuilt here because a first-page load creates a new list.
        googleDriveListAdapter = new GoogleDriveListAdapter(getActivity(), modifiedList);
        googleDriveGridAdapter = new GoogleDriveGridAdapter(getActivity(), modifiedList);

        recyclerView.setAdapter(googleDriveListAdapter);
        gridView.setAdapter(googleDriveGridAdapter);

        // Only the list adapter gets the click listener, and onItemClick looks up the clicked item
        // through that same adapter.
        googleDriveListAdapter.SetOnItemClickListener(onItemClickListener);

        // Setup onScrollListener
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void
            onLoadMore(int page, int totalItemsCount) {
                // A next page exists only when the last response left a non-empty page token;
                // after the final page the token is null and scrolling does nothing. taskRunning
                // is cleared in onPostExecute or onCancelled.
                if (request != null && request.getPageToken() != null && request.getPageToken().length() > 0) {
                    if (!taskRunning) {
                        taskRunning = true;
                        new GoogleDriveRequestTask(Core.getInstance().getDataHolder().getCredential(), true).execute();
                    }
                }
            }
        });

        // Removes the previous watcher so typing does not keep driving adapters that have since
        // been replaced.
        if (searchWatcher != null) {
            listSearch.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters both adapters with the whole current text.
                googleDriveListAdapter.getFilter().filter(s);
                googleDriveGridAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        listSearch.addTextChangedListener(searchWatcher);

        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher with an empty string, which resets both
                // filters.
                listSearch.setText("");
            }
        });
    }

    /**
     * For an empty queue the badge shows no text and no background. Otherwise it shows the queue
     * size, for example "3", on a red rounded background. setBackground needs API 16, so older
     * devices use setBackgroundDrawable.
     */
    void checkQueueList() {
        if (count != null) {
            if (accountUtils.getDownloadList().queueList.isEmpty()) {
                count.setText("");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    count.setBackground(null);
                } else {
                    count.setBackgroundDrawable(null);
                }
            } else {
                count.setText(String.valueOf(accountUtils.getDownloadList().queueList.size()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    count.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_red_rounded_corner));
                } else {
                    count.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.button_red_rounded_corner));
                }
            }
        }
    }

    void checkPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // If storage write access is not granted, show a message and request it.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // If rationale needs to be shown, display a Snackbar as to why this action is not allowed.
            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(layout,
                        "This permission is required to download file to your device.",
                        Snackbar.LENGTH_LONG).show();
            }

            // Request code 3 is handled in onRequestPermissionsResult, which calls startDownload
            // only when the permission is granted.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);

        } else {
            startDownload();
        }
    }

    void startDownload() {
        // In grid mode the download is handed to a dialog, using the name shown in the tapped item
        // view. In list mode a queue entry is built and stored instead.
        if (isGrid) {
            TextView textView = selectedView.findViewById(R.id.file_name);

            // Size stays an empty string when the response carried no size field.
            String size = "";
            if (selectedFile.getSize() != null)
                size = DriveSizeConverter.convert(selectedFile.getSize());

            Dialogs dialogs = new Dialogs(getActivity(), mService, selectedFile);
            dialogs.downloadDialog(textView.getText().toString(), size);
        } else {
            DownloadFileModel.CustomDownloadFile customDownloadFile = new DownloadFileModel.CustomDownloadFile();

            customDownloadFile.setFileName(selectedFile.getName());
            customDownloadFile.setFileSizeToShow(DriveSizeConverter.convert(selectedFile.getSize()));

            // Drive reports size as a Long byte count. The entry keeps it as an int for
            // downloading and as readable text for display.
            customDownloadFile.setFileSizeToDownload(selectedFile.getSize().intValue());
            customDownloadFile.setFileSource("google_drive");
            customDownloadFile.setFileType(selectedFile.getMimeType());

            // alt=media asks the Drive v3 files endpoint for the file content rather than its
            // metadata. No token is attached to this URL, unlike the streaming URL built in
            // PermissionTask.
            String url = "https://www.googleapis.com/drive/v3/files/" + selectedFile.getId() + "?alt=media";
            customDownloadFile.setFileUrl(url);
            customDownloadFile.setFileThumb(selectedFile.getThumbnailLink());
            customDownloadFile.setIsDownloaded(false);

            DownloadFileModel downloadFileModel = accountUtils.getDownloadList();
            // Both branches append to the end, since add at index size() places the entry last
            // just as add does.
            if (downloadFileModel.queueList.size() == 0) {
                downloadFileModel.queueList.add(customDownloadFile);
            } else {
                downloadFileModel.queueList.add(downloadFileModel.queueList.size(), customDownloadFile);
            }

            // Persisted, so checkQueueList later reads the queue including this entry.
            accountUtils.saveDownloadList(downloadFileModel);

            // The badge is incremented from its displayed text: empty means the queue was empty
            // and gives "1", while "2" becomes "3".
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

    /**
     * Sorts fileList in place by the chosen field and direction, then runs a second, stable sort
     * that moves folders first while keeping the chosen order inside each group. For example,
     * ascending by name turns b-folder, a.jpg, c-folder into a.jpg, b-folder, c-folder, and the
     * folder pass then gives b-folder, c-folder, a.jpg.
     */
    void sortFileType(final int criteria, final int asDes, List<File> fileList) {

        // A value of -1 for either argument leaves the list and the views untouched.
        if (criteria == -1)
            return;

        if (asDes == -1)
            return;

        switch (criteria) {
            case R.id.activity_sort_radio_name:

                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File file, File t1) {

                        // Any direction other than the ascending radio ID sorts descending.
                        if (asDes != R.id.activity_sort_radio_ascending) {
                            return t1.getName().compareToIgnoreCase(file.getName());
                        } else {
                            return file.getName().compareToIgnoreCase(t1.getName());
                        }
                    }
                });
                break;
            case R.id.activity_sort_radio_date:

                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File file, File t1) {

                        if (asDes != R.id.activity_sort_radio_ascending) {
                            return String.valueOf(t1.getModifiedTime().getValue()).compareToIgnoreCase(String.valueOf(file.getModifiedTime().getValue()));
                        } else {
                            return String.valueOf(file.getModifiedTime().getValue()).compareToIgnoreCase(String.valueOf(t1.getModifiedTime().getValue()));
                        }
                    }
                });
                break;
            case R.id.activity_sort_radio_kind:

                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File file, File t1) {

                        if (asDes != R.id.activity_sort_radio_ascending) {
                            return t1.getMimeType().compareToIgnoreCase(file.getMimeType());
                        } else {
                            return file.getMimeType().compareToIgnoreCase(t1.getMimeType());
                        }
                    }
                });
                break;
            case R.id.activity_sort_radio_size:

                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File file, File t1) {

                        // A file without a size sorts after one that has a size in either
                        // direction, and two files without sizes compare as equal.
                        if (file.getSize() == null || t1.getSize() == null) {
                            return file.getSize() == null ? (t1.getSize() == null ? 0 : 1) : -1;
                        } else {
                            if (asDes != R.id.activity_sort_radio_ascending) {
                                return t1.getSize().compareTo(file.getSize());
                            } else {
                                return file.getSize().compareTo(t1.getSize());
                            }
                        }
                    }
                });
                break;
        }

        // Collections.sort is stable, so returning 0 for two folders or two non-folders keeps the
        // order from the sort above.
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File file, File t1) {
                String s1 = file.getMimeType();
                String s2 = t1.getMimeType();

                if (s1.contains("folder") == s2.contains("folder"))
                    return (0);
                else if (s1.contains("folder"))
                    return (-1);
                else
                    return (1);
            }
        });

        if (googleDriveListAdapter != null) {
            googleDriveListAdapter.notifyDataSetChanged();
        }

        // Raises the content layout, which may be behind the sort screen's blurred background,
        // back to the front.
        contentLayout.bringToFront();
    }

    /*********************** Interface Implementeds *****************************/
    GoogleDriveListAdapter.OnItemClickListener onItemClickListener = new GoogleDriveListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View sView, View view, int position) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Hides any keyboard left open by the search box before navigating or showing a
            // dialog.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            selectedFile = (File) googleDriveListAdapter.getItem(position);
            selectedView = sView;

            // A folder opens a new instance of this fragment with the folder's ID. That instance
            // then fetches the folder's children through its own request.
            if (selectedFile.getMimeType().contains("folder")) {
                Fragment fragment = new GoogleDriveFragment();
                Bundle bundle = new Bundle();
                bundle.putString(ID, selectedFile.getId());
                fragment.setArguments(bundle);

                Core.getInstance().getNavigator().beginTransaction(fragment, GoogleDriveFragment.class.getSimpleName(), getFragmentManager(), R.id.container);
            } else {
                // A tap on the card streams or casts the file, while a tap on the action icon asks
                // whether to download it.
                switch (view.getId()) {
                    case R.id.fragment_cloud_list_card_view:

                        new PermissionTask(mService, selectedFile, (GoogleDriveActivity) getActivity()).execute();
                        break;
                    case R.id.fragment_cloud_list_file_action:

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
                        alertDialog.setMessage("Download " + selectedFile.getName() + " ?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The tapped view is kept as an ImageView before the
                                        // permission check, which may continue after a prompt.
                                        actionImageView = (ImageView) view;
                                        checkPermission();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                        break;
                }

            }
        }
    };

    /*************************** Inner Classes *****************************/
    private class GoogleDriveRequestTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;
        private final boolean isAddFile;

        /**
         * Builds a new Drive client from the credential on the calling thread and publishes it
         * through the data holder for other screens.
         */
        public GoogleDriveRequestTask(GoogleAccountCredential credential, boolean isAddFile) {
            this.isAddFile = isAddFile;

            com.google.api.services.drive.Drive.Builder builder;
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

            builder = new com.google.api.services.drive.Drive.Builder(
                    transport, jsonFactory, credential);

            mService = builder.build();
            Core.getInstance().getDataHolder().setGoogleDriveService(mService);
        }

        /**
         * Holds the exception from a failed fetch so onCancelled can choose a specific message.
         */
        private Exception mLastError = null;

        /**
         * The query is built once per paging run. It asks for non-trashed children of fileId whose
         * MIME type contains image, video, audio or folder, ordered folders first and then by
         * name. The field mask trims each file to the listed fields plus nextPageToken. Each call
         * appends one page and saves the next token.
         */
        private String getDriveContents() {
            try {
                if (request == null) {
                    request = mService.files().list();
                    request.setQ("'" + fileId + "' in parents and trashed=false and " +
                            "(mimeType contains 'image' or mimeType contains 'video' or mimeType contains 'audio' or mimeType contains 'folder')");

                    request.setOrderBy("folder, name");
                    request.setFields("nextPageToken,files(kind,id,name,size,mimeType,thumbnailLink,ownedByMe,webContentLink,modifiedTime)");
                }

                FileList driveFiles = request.execute();

                // Created lazily, because a refresh sets the list back to null to start over.
                if (mResultList == null) {
                    mResultList = new ArrayList<File>();
                }

                mResultList.addAll(driveFiles.getFiles());
                // A null token after the last page is what stops the endless-scroll listener from
                // fetching more.
                request.setPageToken(driveFiles.getNextPageToken());
                return LOAD_DIR_COMPLETE;
            } catch (IOException e) {
                mLastError = e;
                return e.getClass().getSimpleName();
            }
        }

        @Override
        protected void onCancelled() {
            // Runs in place of onPostExecute when doInBackground cancels the task. It shows the
            // Play services status code, or launches the auth recovery intent with request code 2,
            // or shows the error message, or shows a generic error.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            taskRunning = false;
            if (mLastError != null) {
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    Snackbar.make(layout,
                            String.valueOf(((GooglePlayServicesAvailabilityIOException) mLastError)
                                    .getConnectionStatusCode()), Snackbar.LENGTH_LONG).show();
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    getActivity().startActivityForResult(
                            ((UserRecoverableAuthIOException) mLastError).getIntent(),
                            2);
                } else if (mLastError.getMessage() != null) {
                    Snackbar.make(layout,
                            getResources().getString(R.string.err_occured) +
                                    ":\n" + mLastError.getMessage(), Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(layout,
                            R.string.err_other, Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(layout,
                        "Request cancelled.", Snackbar.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog appears only for an initial load: a refresh has its own spinner and a
            // load-more shows nothing.
            if (!isRefresh) {
                if (!isAddFile) {
                    progressDialog = ProgressDialogUtil.setupLoadingDialog(getContext(), lgm.getMessages().getLoading(), true);
                    progressDialog.show();
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String finalList = getDriveContents();

            // A non-success result cancels the task, so onCancelled reports mLastError instead of
            // onPostExecute handling the result.
            if (!finalList.equals(LOAD_DIR_COMPLETE))
                cancel(true);

            return finalList;
        }

        @Override
        protected void onPostExecute(String output) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            taskRunning = false;

            if (output.equals(LOAD_DIR_COMPLETE)) {
                // An empty result only shows a message and leaves any current content in place.
                if (mResultList == null || mResultList.size() == 0) {
                    if (isRefresh) {
                        isRefresh = false;
                        swipeRefreshList.setRefreshing(false);
                        swipeRefreshGrid.setRefreshing(false);
                    }
                    Snackbar.make(layout,
                            "No results returned.", Snackbar.LENGTH_LONG).show();
                } else {
                    // On load-more, modifiedList is refilled in place from the whole accumulated
                    // mResultList so the adapters keep their list reference, and the current sort
                    // is applied again. A first page gets a new list and new adapters through
                    // showContent.
                    if (isAddFile) {
                        modifiedList.clear();
                        modifiedList.addAll(mResultList);
                        googleDriveListAdapter.notifyDataSetChanged();
                        sortFileType(criteria, asDes, modifiedList);
                    } else {
                        modifiedList = new ArrayList<>();
                        modifiedList.addAll(mResultList);
                        showContent();
                    }

                }
            } else {
                Snackbar.make(layout,
                        output + " - Please check your internet connection.", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Static, holding the activity only through a weak reference, so a task still running does not
     * keep a closed activity alive. It fetches the OAuth token off the main thread, then streams
     * or casts the file.
     */
    private static class PermissionTask extends AsyncTask<Void, Integer, String> {
        Drive mService;
        File file;

        private WeakReference<GoogleDriveActivity> gDriveActRef;

        /**
         * Any token failure yields an empty string, which onPostExecute answers with an error
         * toast.
         */
        String getToken() {
            String accessToken = "";

            try {
                accessToken = Core.getInstance().getDataHolder().getCredential().getToken();

            } catch (IOException | GoogleAuthException e) {
                accessToken = "";
            }
            return accessToken;
        }

        private PermissionTask(Drive m, File f, GoogleDriveActivity activity) {
            mService = m;
            file = f;
            gDriveActRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Void... v) {
            return getToken();
        }

        @Override
        protected void onPostExecute(String token) {
            // The token travels as the access_token query parameter, so whatever receives the URL
            // can read the content without extra headers.
            String fileUrl = "https://www.googleapis.com/drive/v3/files/" + file.getId() + "?alt=media&access_token=" + token;
            String mimeType = file.getMimeType();
            String fileName = file.getName();
            String imageUrl = file.getThumbnailLink();

            // streamType stays null for a MIME type that contains none of video, image or audio.
            StreamType streamType = null;

            if (mimeType.contains("video")) {
                streamType = StreamType.video;
            } else if (mimeType.contains("image")) {
                streamType = StreamType.photo;
            } else if (mimeType.contains("audio")) {
                streamType = StreamType.music;
            }

            GoogleDriveActivity activity = gDriveActRef.get();

            // If the activity has been collected by the time the token arrives, the result is
            // dropped.
            if (activity == null) {
                return;
            }

            if (token == null || token.isEmpty()) {
                Toast.makeText(activity, R.string.err_other, Toast.LENGTH_LONG).show();
                return;
            }

            // In hotel mode the file is cast to the TV, with 3gpp types treated as video.
            // Otherwise it is streamed through the activity's service with the stream type found
            // above.
            if (Core.getInstance().getDataHolder().isHotel()){
                if (mimeType.contains("video") || mimeType.contains("3gpp") || mimeType.contains("3gp")) {
                    activity.castVideoToTV(fileUrl, file.getName());
                }else if (mimeType.contains("image")) {
                    activity.castImageToTV(fileUrl, mimeType);
                }else if (mimeType.contains("audio")) {
                    activity.castAudioToTV(fileUrl, file.getName(), "", "");
                }
            }else {
                activity.makeService.streamItCloud(fileUrl, streamType, mimeType, fileName, imageUrl);
            }
        }
    }
}
