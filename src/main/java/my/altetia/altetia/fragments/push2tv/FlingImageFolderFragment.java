/*
 * Builds the image browser's first screen. A grid of camera images from the data holder's "DCIM"
 * entry has a header with the folder list and a "camera photos" title. Folder data is prepared by
 * LoadData off the UI thread, and initView wires the views only once that finishes. Tapping a
 * folder opens FlingImageChooserFragment with the folder name. Tapping a camera image streams it,
 * or routes it through hotel login. A long press shows a preview overlay that closes when the
 * finger lifts. listView is static, so the chooser fragment can re-enable it.
 */
package my.altetia.altetia.fragments.push2tv;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.push2tv.FlingImageActivity;
import my.altetia.altetia.adapter.push2tv.FlingFoldersListViewAdapter;
import my.altetia.altetia.adapter.push2tv.FlingGridViewAdapter;
import my.altetia.altetia.adapter.push2tv.FlingListViewAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.SizingUtils;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.push2tv.MakeImageFolder;

/**The type Image Folder fragment.*/
public class FlingImageFolderFragment extends Fragment {

    /**
     * The constant listView.
     */
    public static ListView listView;
    /**
     * The Root list view.
     */
    ListView rootListView;
    /**
     * The Root grid view.
     */
    GridViewWithHeaderAndFooter rootGridView;
    /**
     * The Root view.
     */
    View rootView;
    /**
     * The Layout.
     */
    View layout;
    /**
     * The preview
     */
    View preview;
    /**
     * The Context.
     */
    Context context;
    /**
     * The Make service.
     */
    MakeService makeService;
    /**
     * The Is in preview mode
     */
    boolean inPreviewMode;
    /**
     * The Progress bar.
     */
    ProgressBar progressBar;
    /**
     * Spinner in the preview overlay. It is hidden when Picasso finishes loading and shown again
     * when the preview closes, so the next preview starts with it visible.
     */
    ProgressBar previewProgress;
    RelativeLayout previewMainRelative;
    /**
     * Assigned in initView only when the DCIM list has entries.
     */
    FlingListViewAdapter flingListViewAdapter;
    /**
     * Camera-image grid adapter; also built in initView only when the DCIM list has entries.
     */
    FlingGridViewAdapter flingGridViewAdapter;
    /**
     * Label texts from the timeline model, read first in onCreateView because the header title and
     * the preview labels use them.
     */
    TimeLineApiModel.LangModel labels;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    /**
     * The position comes from the grid long-click and indexes the "DCIM" list directly.
     */
    private void previewImage(int position) {
        ImageView imageView = (ImageView) preview.findViewById(R.id.activity_image_preview_imageView);
        previewProgress = (ProgressBar) preview.findViewById(R.id.activity_image_preview_imageView_loading);
        TextView title = (TextView) preview.findViewById(R.id.activity_image_preview_title);
        TextView date = (TextView) preview.findViewById(R.id.activity_image_preview_date);
        TextView lblTitle = (TextView) preview.findViewById(R.id.lblTitle);
        TextView lblDate = (TextView) preview.findViewById(R.id.lblDate);
        lblTitle.setText(labels.getTitles().getTitle());
        lblDate.setText(labels.getTitles().getDate());
        title.setText(Core.getInstance().getDataHolder().getImageFolderHashMap().get("DCIM").get(position).getTitle());
        // The stored date must be a numeric string of seconds, or parseLong throws; multiplying by
        // 1000 gives milliseconds, so "1500000000" becomes 1500000000000 for Date.
        long dateLong = Long.parseLong(Core.getInstance().getDataHolder().getImageFolderHashMap().get("DCIM").get(position).getDate()) * 1000L;
        // Pattern output looks like month abbreviation, day, comma, year, then 24-hour time, in
        // the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd,yyyy HH:mm");
        Date d = new Date(dateLong);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateLong * 1000L);
        date.setText(format.format(d));
        // Picasso loads the file asynchronously. Only success hides the spinner, so on a load
        // error the spinner stays visible.
        Picasso.get()
                .load(new File(Core.getInstance().getDataHolder().getImageFolderHashMap().get("DCIM").get(position).getPath()))
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        previewProgress.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
        // The overlay is shown and the flag set, so the grid's touch listener will close it on the
        // next finger lift.
        preview.setVisibility(View.VISIBLE);
        inPreviewMode = true;
    }

    /**
     * Passes each touch to the view and closes the preview when the finger lifts. Returning true
     * keeps the view from handling the same event a second time.
     */
    private View.OnTouchListener previewRelease() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                v.onTouchEvent(motionEvent);
                if (inPreviewMode) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // Resets the spinner before hiding the overlay, so a later preview shows
                        // loading until its own image arrives.
                        previewProgress.setVisibility(View.VISIBLE);
                        preview.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        };
    }

    /**
     * Init view.
     */
    void initView() {
        // Runs after LoadData, so the folder headers are ready when the folder adapter is
        // attached.
        listView.setAdapter(new FlingFoldersListViewAdapter(layout.getContext(), false));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Blocks further folder taps while the chooser opens; FlingImageChooserFragment
                // re-enables this list in its onCreateView.
                listView.setEnabled(false);
                Fragment flingNavBarFragment		           =	new FlingImageChooserFragment();
                // your custom parameters
                Bundle bundle = new Bundle();
                // The row position maps to the data holder's image folder headers. That name is
                // the key the chooser uses to look up the folder's images.
                String folderName = Core.getInstance().getDataHolder().getImageFolderHeaders().get(i);

                bundle.putString("folderSelected", folderName);
                flingNavBarFragment.setArguments(bundle);
                // The chooser is handed to the app's navigator with this fragment's tag and
                // fragment manager.
                Core.getInstance().getNavigator().beginTransaction(
                        flingNavBarFragment,
                        "FlingImageFolderFragment",getFragmentManager());

            }
        });

        // The grid, its header and its listeners are set up only when "DCIM" exists and has at
        // least one image. Otherwise rootGridView gets no adapter and no header, so the header's
        // folder list is not added to it.
        if (Core.getInstance().getDataHolder().getImageFolderHashMap().get("DCIM") != null && Core.getInstance().getDataHolder().getImageFolderHashMap().get("DCIM").size() > 0) {
            flingListViewAdapter = new FlingListViewAdapter(context, Core.getInstance().getDataHolder().getImageFolderHashMap().get("DCIM"), false);
            flingGridViewAdapter = new FlingGridViewAdapter(context, Core.getInstance().getDataHolder().getImageFolderHashMap().get("DCIM"));
            // Called after the folder adapter is attached above, so its rows can be measured
            // before the header is placed in the grid.
            SizingUtils.setListViewHeightBasedOnChildren(listView);

            // Header



            rootGridView.addHeaderView(layout);
            // The header layout is added just before the adapter is set, so it appears above the
            // camera images.
            rootGridView.setAdapter(flingGridViewAdapter);
            // Every touch on the grid passes through previewRelease, which is how the preview
            // closes on finger lift.
            rootGridView.setOnTouchListener(previewRelease());
            // Returning true consumes the long press, so AdapterView does not also fire the item
            // click and start a stream.
            rootGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                    previewImage(position);
                    return true;
                }
            });
            rootGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    // The item is flagged in progress before its path is sent on. In hotel mode
                    // the path goes to doLoginOption with the "CameraImage" tag; otherwise it is
                    // streamed directly as a photo.
                    Core.getInstance().getDataHolder().getImageFolderHashMap().get("DCIM").get(pos).setInProgress(true);
                    String path = Core.getInstance().getDataHolder().getImageFolderHashMap().get("DCIM").get(pos).getPath();

                    if (Core.getInstance().getDataHolder().isHotel()) {
                        ((FlingImageActivity) context).doLoginOption(path, "CameraImage", 200, 2010);
                    } else {
                        makeService.streamIt(path, StreamType.photo);
                    }

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Loaded before any view text is set; both the header title and previewImage read these
        // labels.
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        // One inflater builds two layouts: rootView, holding the grid, the preview overlay and the
        // progress bar, and the header, holding the folder list and the camera-photos title.
        LayoutInflater layoutInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        rootView = layoutInflater
                .inflate(R.layout.fling_image_folder_fragment, null);
        preview = rootView.findViewById(R.id.fragment_image_folder_preview);
        makeService = new MakeService();

        // The preview starts hidden and is only shown by a long press.
        preview.setVisibility(View.GONE);

        rootGridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.fragment_filing_gridView);
        rootListView = (ListView) rootView.findViewById(R.id.fragment_filing_listView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);


        /**inflate the layout */
        layout = layoutInflater
                .inflate(R.layout.fling_image_header, null);

        /**ListView */
        listView = (ListView) layout.findViewById(R.id.fragment_filing_listView);
        // The camera-photos title and its underline both use the data holder's dark base color;
        // the title text comes from the labels.
        TextViewPlus textViewPlus = (TextViewPlus) layout.findViewById(R.id.fling_image_camera_photos);

        textViewPlus.setTextColor(Core.getInstance().getDataHolder().getBaseColorDark());
        textViewPlus.setText(labels.getTitles().getCamera_photos());

        LinearLayout textViewPlusLine = (LinearLayout) layout.findViewById(R.id.fling_image_camera_photos_line);
        textViewPlusLine.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColorDark());

        // Must be set before LoadData runs, because doInBackground builds MakeImageFolder with
        // this context.
        this.context = getActivity();

        // View setup waits for this task; initView is called from onPostExecute, not from here.
        LoadData loadData = new LoadData();
        loadData.execute();

        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The type Load data.
     */
    class LoadData extends AsyncTask<Void, Void, Void> {

        /**
         * Runs MakeImageFolder off the UI thread; initView afterward reads the image folder
         * headers and map from the data holder.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            MakeImageFolder makeImageFolder = new MakeImageFolder(context);
            makeImageFolder.makeFolder();

            return null;
        }

        /**
         * Runs on the UI thread after the background work: it hides the spinner, shows the folder
         * list and then wires all views through initView.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            initView();
        }
    }
}
