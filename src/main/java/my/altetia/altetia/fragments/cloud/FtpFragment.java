package my.altetia.altetia.fragments.cloud;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.cloud.FtpGridAdapter;
import my.altetia.altetia.adapter.cloud.FtpListAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.cloud.CustomFTPFile;
import my.altetia.altetia.utils.cloud.Dialogs;
import my.altetia.altetia.utils.cloud.DriveSizeConverter;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Implements the refresh listener so that both swipe layouts can register this fragment as their
 * callback.
 */
public class FtpFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View layout;
    RecyclerView recyclerView;
    GridView gridView;
    /**
     * Set to a new empty list at the start of every load and filled on the background thread;
     * showContent builds both adapters over it once the task has finished.
     */
    List<CustomFTPFile> mResultList;
    FtpListAdapter ftpListAdapter;
    FtpGridAdapter ftpGridAdapter;
    TimeLineApiModel.LangModel lgm;
    /**
     * Instance field, so it outlives the view: if the view is recreated while this fragment object
     * is kept, the stored list is shown again and the server is not listed a second time.
     */
    boolean isLoaded;
    /**
     * True only while a swipe refresh runs; it stops the loading dialog from opening and tells
     * showContent to turn off both spinners.
     */
    boolean isRefresh;
    /**
     * An empty string means list whatever directory the client is already in.
     */
    String directoryPath;
    /**
     * Taken from the shared data holder, so changing its working directory here changes it for
     * every other user of the same client.
     */
    FTPClient mFtpClient;
    SwipeRefreshLayout swipeRefreshList, swipeRefreshGrid;
    TextView viewOptions;
    /**
     * The tapped row and its file are kept because the download can start later, after the
     * asynchronous permission result arrives.
     */
    View selectedView;
    public static final String PATH = "path";
    CustomFTPFile selectedFTPFile;
    String address;
    /**
     * Chooses which of the two stacked layouts is in front, and also decides how startDownload
     * reads the selected row.
     */
    boolean isGrid;
    EditText listSearch;
    ImageView clearText;
    private MakeService makeService;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater1.inflate(R.layout.fragment_cloud, container, false);
        recyclerView = layout.findViewById(R.id.fragment_cloud_recycler_view);
        gridView = layout.findViewById(R.id.fragment_cloud_gridview);
        listSearch = layout.findViewById(R.id.list_search);
        clearText = layout.findViewById(R.id.clear);
        viewOptions = layout.findViewById(R.id.view_options);
        mFtpClient = Core.getInstance().getDataHolder().getFtpClient();
        makeService = new MakeService();
        swipeRefreshList = layout.findViewById(R.id.fragment_cloud_swipe_refresh_list);
        swipeRefreshGrid = layout.findViewById(R.id.fragment_cloud_swipe_refresh_grid);
        swipeRefreshList.setOnRefreshListener(this);
        swipeRefreshGrid.setOnRefreshListener(this);
        isRefresh = false;
        // The arguments must carry PATH as a non-null string, because doInBackground calls isEmpty
        // on it.
        directoryPath = getArguments().getString(PATH);
        address = Core.getInstance().getDataHolder().getFtpAddress();
        // isLoaded is true only after this instance finished a load, so a view rebuilt from the
        // back stack shows the stored results.
        if (!isLoaded) {
            LoadFtpTask mtask = new LoadFtpTask();
            mtask.execute();
        } else {
            showContent();
        }
        // Both layouts stay in the hierarchy; bringToFront only changes which one is drawn on top.
        if (isGrid)
            swipeRefreshGrid.bringToFront();
        else
            swipeRefreshList.bringToFront();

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

    /**
     * Either layout's pull gesture calls this. Both spinners are switched on so the visible one
     * shows progress, and isRefresh keeps the task from opening the dialog.
     */
    @Override
    public void onRefresh() {
        isLoaded = false;
        isRefresh = true;
        swipeRefreshList.setRefreshing(true);
        swipeRefreshGrid.setRefreshing(true);
        LoadFtpTask mTask = new LoadFtpTask();
        mTask.execute();
    }


    private class LoadFtpTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        String link;
        boolean loadFailed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset on the UI thread so that a refresh never appends to the previous listing.
            mResultList = new ArrayList<>();
            if (!isRefresh) {
                progressDialog = ProgressDialogUtil.setupLoadingDialog(getActivity(), lgm.getMessages().getLoading(), true);
                progressDialog.show();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Child fragments receive full server paths, so this change works whatever
                // directory the shared client was left in.
                if (!directoryPath.isEmpty()) {
                    mFtpClient.changeWorkingDirectory(directoryPath);
                }
                FTPFile[] ftpFiles = mFtpClient.listFiles();
                FileNameMap fileNameMap = URLConnection.getFileNameMap();
                for (FTPFile file : ftpFiles) {
                    // an unknown content type becomes the text "null", which marks folders and untyped files
                    String mimeType = fileNameMap.getContentTypeFor(file.getName());
                    // For example, movie.mp4 maps to a video type and is kept, while notes.txt
                    // maps to text/plain and is dropped.
                    if (String.valueOf(mimeType).contains("null")
                            || String.valueOf(mimeType).contains("image")
                            || String.valueOf(mimeType).contains("audio")
                            || String.valueOf(mimeType).contains("video")
                    ) {
                        // Example: current directory /media and name movie.mp4 give
                        // /media/movie.mp4, which later becomes the child path or the stream URL.
                        link = mFtpClient.printWorkingDirectory() + "/" + file.getName();
                        CustomFTPFile customFTPFile = new CustomFTPFile();
                        customFTPFile.setName(file.getName());
                        customFTPFile.setLink(link);
                        customFTPFile.setSize(file.getSize());
                        // An untyped regular file is relabelled "file", so only entries still
                        // marked "null", such as directories, are treated as folders when tapped.
                        if (String.valueOf(mimeType).contains("null") && file.getType() == FTPFile.FILE_TYPE)
                            customFTPFile.setMimeType("file");
                        else
                            customFTPFile.setMimeType(String.valueOf(mimeType));
                        mResultList.add(customFTPFile);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Entries added before the failure stay in mResultList and are still shown.
                loadFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null)
                progressDialog.dismiss();
            // Runs after a failure as well, so the spinners stop and whatever was collected is
            // bound.
            showContent();
            if (loadFailed)
                Snackbar.make(layout, "Cannot load folder.", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Both adapters wrap the same list, and every search change filters both, so switching views
     * keeps the current filter.
     */
    void showContent() {
        if (isRefresh) {
            isRefresh = false;
            swipeRefreshList.setRefreshing(false);
            swipeRefreshGrid.setRefreshing(false);

        }
        isLoaded = true;
        ftpListAdapter = new FtpListAdapter(getActivity(), mResultList);
        ftpGridAdapter = new FtpGridAdapter(getActivity(), mResultList);
        gridView.setAdapter(ftpGridAdapter);
        gridView.setOnItemClickListener(itemClickListener);
        listSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ftpListAdapter.getFilter().filter(s);
                ftpGridAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text fires onTextChanged, which filters both adapters with the empty
                // text.
                listSearch.setText("");
            }
        });
    }


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
            // Hides the keyboard that the search box may have left open.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            selectedView = view;
            selectedFTPFile = (CustomFTPFile) parent.getItemAtPosition(i);
            String link = selectedFTPFile.getLink();
            final String pushLink = "ftp://" + address + link.replace(Core.getInstance().getDataHolder().getFtpRootFolder().replaceAll("/$", ""), "");
            final String type = selectedFTPFile.getMimeType();
            Snackbar.make(layout, pushLink, Snackbar.LENGTH_LONG).show();
            // Only entries whose type stayed "null" come here, because untyped regular files were
            // relabelled "file".
            if (type.contains("null")) {
                Fragment fragment = new FtpFragment();
                Bundle bundle = new Bundle();
                // Passes the full server path, so the child fragment changes to it directly.
                bundle.putString(PATH, link);
                fragment.setArguments(bundle);
                Core.getInstance().getNavigator().beginTransaction(fragment, "FtpFragment", getFragmentManager(), R.id.container);
            } else {
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle)
                        .setTitle("Send or Save?")
                        .setMessage(selectedFTPFile.getName())
                        .setPositiveButton("Send to TV", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Reads the field, which keeps this tap's file until the next tap.
                                push2TV(pushLink, selectedFTPFile, type);
                            }
                        })
                        .setNegativeButton("Save to device", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkPermission();
                            }
                        }).show();
            }
        }
    };

    /**
     * Checks the MIME type for video, then image, then audio. A type matching none of them, such
     * as "file", passes a null streamType to streamItCloud.
     */
    void push2TV(String pushLink, CustomFTPFile selectedFTPFile, String type) {
        if (!pushLink.isEmpty()) {
            String name = selectedFTPFile.getName();
            StreamType streamType = null;
            if (type.contains("video"))
                streamType = StreamType.video;
            else if (type.contains("image"))
                streamType = StreamType.photo;
            else if (type.contains("audio"))
                streamType = StreamType.music;
            makeService.streamItCloud(pushLink, streamType, type, name, "");
        } else {
            Snackbar.make(layout, "Cannot make url for push2tv.", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Request code 3 must match the case in onRequestPermissionsResult. The rationale snackbar
     * only informs the user; the permission is requested either way.
     */
    void checkPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                Snackbar.make(layout, "This permission is required to download file to your device.", Snackbar.LENGTH_LONG).show();
            // The fragment's own requestPermissions sends the result to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
        } else {
            startDownload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // grantResults is empty when the request is interrupted, so the length is checked
                // before index 0 is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(layout, "permission granted.", Snackbar.LENGTH_LONG).show();
                    startDownload();
                } else {
                    Snackbar.make(layout, "permission denied.", Snackbar.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    /**
     * Both branches read the name from the tapped row. The grid formats the size from the file's
     * byte count, while the list reuses the size text already shown in the row.
     */
    void startDownload() {
        if (isGrid) {
            TextView fileName = selectedView.findViewById(R.id.file_name);
            String fileSize = DriveSizeConverter.convert(selectedFTPFile.getSize());
            new Dialogs(getActivity(), mFtpClient, selectedFTPFile).downloadDialog(
                    fileName.getText().toString(),
                    fileSize);
        } else {
            ImageView downloadImage = selectedView.findViewById(R.id.fragment_cloud_list_file_action);
            // Switches the row's action icon to the downloading drawable before the dialog opens.
            downloadImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.downloadingfilecloud));
            TextView fileName = selectedView.findViewById(R.id.file_name);
            TextView fileSize = selectedView.findViewById(R.id.file_size);
            new Dialogs(getActivity(), mFtpClient, selectedFTPFile).downloadDialog(
                    fileName.getText().toString(),
                    fileSize.getText().toString());
        }
    }

}
