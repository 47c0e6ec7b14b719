/*
 * Builds the camera-video screen: a grid of videos from the "DCIM" (or else "dcim") entry of the
 * data holder's video folder map, topped by a header that holds a title and a list of folders.
 * onCreateView inflates the views and starts LoadData. LoadData shows a progress bar, runs
 * MakeVideoFolder.makeFolder on a background thread, then shows the views and calls initView,
 * which attaches the adapters and listeners and reads the map only at that point. Tapping a folder
 * opens FlingVideoChooserFragment for it. Tapping a video streams it or, in hotel mode, hands it
 * to doLoginOption. A long press plays an inline preview that closes when the finger lifts.
 */
package my.altetia.altetia.fragments.push2tv;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.push2tv.FlingVideoActivity;
import my.altetia.altetia.adapter.push2tv.FlingFoldersListViewAdapter;
import my.altetia.altetia.adapter.push2tv.FlingListViewAdapter;
import my.altetia.altetia.adapter.push2tv.FlingVideoGridViewAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.push2tv.FlingVideoModel;
import my.altetia.altetia.utils.SizingUtils;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.push2tv.MakeVideoFolder;

public class FlingVideoFolderFragment extends Fragment {


    FlingListViewAdapter flingListViewAdapter;
    FlingVideoGridViewAdapter flingGridViewAdapter;
    View rootView;
    ProgressBar progressBar;
    Context context;
    GridViewWithHeaderAndFooter rootGridView;
    ListView rootListView;
    MakeService makeService;
    View layout;
    TimeLineApiModel.LangModel labels;
    /**
     * The folder list inside the grid header. It is public static so FlingVideoChooserFragment can
     * re-enable it, and it is replaced on every onCreateView.
     */
    public static ListView listView;

    // Preview Video
    VideoView videoView;
    /**
     * Inline preview panel. It starts hidden, previewVideo shows it, and the grid's touch listener
     * hides it again.
     */
    View preview;
    ProgressBar previewProgress;
    /**
     * Set true by previewVideo. Once true, every finger-up on the grid runs the preview close
     * steps.
     */
    boolean inPreviewMode;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = li.inflate(R.layout.fling_video_folder_fragment, null);
        preview = rootView.findViewById(R.id.video_preview);
        preview.setVisibility(View.GONE);
        rootGridView = rootView.findViewById(R.id.fragment_filing_gridView);
        rootListView = rootView.findViewById(R.id.fragment_filing_listView);
        progressBar = rootView.findViewById(R.id.progressBar);
        makeService = new MakeService();
        // The header is inflated on its own and later added to the grid by initView, so the folder
        // list scrolls with the videos.
        layout = li.inflate(R.layout.fling_video_header, null);
        listView = layout.findViewById(R.id.fragment_filing_listView);
        TextViewPlus tv1 = layout.findViewById(R.id.fling_video_header_camera_videos);
        tv1.setTextColor(Core.getInstance().getDataHolder().getBaseColorDark());
        tv1.setText(labels.getTitles().getCamera_videos());
        LinearLayout cameraVideosLine = layout.findViewById(R.id.fling_video_header_camera_videos_line);
        cameraVideosLine.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColorDark());
        this.context = getActivity();

        // onCreateView returns before loading finishes. Adapters and listeners are attached only
        // when LoadData's onPostExecute calls initView.
        new LoadData().execute();

        return rootView;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    void initView(){
        listView.setAdapter(new FlingFoldersListViewAdapter(layout.getContext(), true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Disabled here so the list ignores further taps while the chooser opens.
                // FlingVideoChooserFragment enables it again.
                listView.setEnabled(false);
                Fragment f = new FlingVideoChooserFragment();
                Bundle args = new Bundle();
                // Row i is mapped to the i-th entry of getVideoFolderHeaders, so the folder
                // adapter must list folders in that same order.
                args.putString("folderSelected", Core.getInstance().getDataHolder().getVideoFolderHeaders().get(i));
                f.setArguments(args);
                Core.getInstance().getNavigator().beginTransaction(f, "FlingVideoFolderFragment", getFragmentManager());
            }
        });
        SizingUtils.setListViewHeightBasedOnChildren(listView);
        rootGridView.addHeaderView(layout);
        // Picks the grid's source. "DCIM" is used if it exists and is non-empty, otherwise "dcim"
        // under the same test, otherwise empty lists so the grid shows no videos. For example, an
        // empty "DCIM" and a "dcim" holding 3 videos give adapters over the 3 "dcim" videos.
        if(Core.getInstance().getDataHolder().getVideoFolderHashMap().get("DCIM") != null && Core.getInstance().getDataHolder().getVideoFolderHashMap().get("DCIM").size() > 0){
            flingListViewAdapter = new FlingListViewAdapter(Core.getInstance().getDataHolder().getVideoFolderHashMap().get("DCIM"), context, true);
            flingGridViewAdapter = new FlingVideoGridViewAdapter(context, Core.getInstance().getDataHolder().getVideoFolderHashMap().get("DCIM"));
        }else if(Core.getInstance().getDataHolder().getVideoFolderHashMap().get("dcim") != null && Core.getInstance().getDataHolder().getVideoFolderHashMap().get("dcim").size() > 0){
            flingListViewAdapter = new FlingListViewAdapter(Core.getInstance().getDataHolder().getVideoFolderHashMap().get("dcim"), context, true);
            flingGridViewAdapter = new FlingVideoGridViewAdapter(context, Core.getInstance().getDataHolder().getVideoFolderHashMap().get("dcim"));
        }else{
            flingListViewAdapter = new FlingListViewAdapter(new ArrayList<>(), context, true);
            flingGridViewAdapter = new FlingVideoGridViewAdapter(context, new ArrayList<FlingVideoModel>());
        }

        rootGridView.setAdapter(flingGridViewAdapter);
        // The touch listener lets the preview close on finger-up while the grid still receives its
        // normal click and long-press handling.
        rootGridView.setOnTouchListener(previewRelease());
        rootGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The long-pressed position is resolved again inside previewVideo.
                previewVideo(i);
                // Returns true, so the long press is reported as handled.
                return true;
            }
        });
        rootGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String path;
                String title;
                // Looks up the tapped video by position in "DCIM" whenever that key has an entry
                // (even an empty one), and in "dcim" otherwise.
                if(Core.getInstance().getDataHolder().getVideoFolderHashMap().get("DCIM") != null){
                    path = Core.getInstance().getDataHolder().getVideoFolderHashMap().get("DCIM").get(position).getPath();
                    title = Core.getInstance().getDataHolder().getVideoFolderHashMap().get("DCIM").get(position).getTitle();
                }else{
                    path = Core.getInstance().getDataHolder().getVideoFolderHashMap().get("dcim").get(position).getPath();
                    title = Core.getInstance().getDataHolder().getVideoFolderHashMap().get("dcim").get(position).getTitle();
                }
                // In hotel mode nothing is streamed here. The path, title, the "CameraVideo" tag
                // and two fixed numbers go to the activity's doLoginOption.
                if(Core.getInstance().getDataHolder().isHotel()){
                    ((FlingVideoActivity)context).doLoginOption(path,title,"CameraVideo",200,2009);
                }else{
                    makeService.streamIt(path, StreamType.photo);
                }
            }
        });

    }

    // Preview
    private View.OnTouchListener previewRelease() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Passing the event to the view's own onTouchEvent first keeps item clicks and
                // long presses working even though this listener returns true and consumes the
                // event.
                view.onTouchEvent(motionEvent);
                if(inPreviewMode) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                        // Making the spinner visible again readies it for the next preview, where
                        // onPrepared hides it once the new video is ready.
                        previewProgress.setVisibility(View.VISIBLE);
                        videoView.stopPlayback();
                        preview.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        };
    }
    /**
     * Fills and shows the preview for one grid position, then sets inPreviewMode so the next
     * finger-up closes it.
     */
    private void previewVideo(int position) {
        videoView = preview.findViewById(R.id.video_preview_videoView);
        previewProgress = preview.findViewById(R.id.video_preview_videoView_loading);
        TextView title = preview.findViewById(R.id.video_preview_title);
        TextView duration = preview.findViewById(R.id.video_preview_duration);
        TextView titleLabel = preview.findViewById(R.id.labelTitle);
        TextView durationLabel = preview.findViewById(R.id.labelDuration);
        titleLabel.setText(labels.getTitles().getTitle());
        durationLabel.setText(labels.getTitles().getDuration());
        String folderName = "DCIM";
        // Uses "dcim" only when "DCIM" has no entry at all. An empty "DCIM" list stays selected.
        if(Core.getInstance().getDataHolder().getVideoFolderHashMap().get(folderName) == null){
            folderName = "dcim";
        }
        videoView.setVideoPath(Core.getInstance().getDataHolder().getVideoFolderHashMap().get(folderName).get(position).getPath());
        // The loading spinner stays up until the player reports the video is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                previewProgress.setVisibility(View.GONE);
            }
        });
        title.setText(Core.getInstance().getDataHolder().getVideoFolderHashMap().get(folderName).get(position).getTitle());
        // The stored duration is a string parsed as a long. Long.parseLong throws
        // NumberFormatException if it is not a plain integer.
        duration.setText(SizingUtils.getTimeString(Long.parseLong(Core.getInstance().getDataHolder().getVideoFolderHashMap().get(folderName).get(position).getDuration())));
        videoView.start();
        preview.setVisibility(View.VISIBLE);
        inPreviewMode = true;
    }


    // AsyncTasks
    class LoadData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground. It hides the grid and folder list so
            // they are not shown before initView sets them up.
            progressBar.setVisibility(View.VISIBLE);
            rootGridView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread, so no views are touched here. It uses the context stored
            // in onCreateView.
            MakeVideoFolder makeVideoFolder = new MakeVideoFolder(context);
            makeVideoFolder.makeFolder();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Back on the main thread after makeFolder returns. The views are revealed and
            // initView then attaches adapters built from the map as it stands now.
            progressBar.setVisibility(View.GONE);
            rootGridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            initView();
        }
    }
}
