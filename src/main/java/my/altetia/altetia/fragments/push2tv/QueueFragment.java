/*
 * Shows the player queue as a list built from field-by-field copies of the data holder's queue
 * entries, and plays whichever row the user taps. onCreateView must set context, labels and layout
 * before initView runs, because initView uses them. initView stores the copied list as the data
 * holder's dummy queue and in the static adapter. The static helpers and the row-tap handler use
 * that adapter to redraw the highlighted rows. A tap moves the activity's player pager and
 * refreshes the highlight in the song and artist lists that are open. It then either passes the
 * song to the activity's login option (hotel mode) or streams it through MakeService.
 * onDestroyView releases the static adapter.
 */
package my.altetia.altetia.fragments.push2tv;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.push2tv.FlingAudioActivity;
import my.altetia.altetia.adapter.push2tv.FlingArtistRecyclerAdapter;
import my.altetia.altetia.adapter.push2tv.MusicPlaylistRecyclerAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.push2tv.FlingArtistModel;
import my.altetia.altetia.model.push2tv.FlingAudioModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.push2tv.recyclerviewhelper.RVHItemClickListener;
import my.altetia.altetia.utils.push2tv.recyclerviewhelper.RVHItemDividerDecoration;
import my.altetia.altetia.utils.push2tv.recyclerviewhelper.RVHItemTouchHelperCallback;

public class QueueFragment extends Fragment {

    public TextViewPlus textView;
    public ImageView icon;
    public RecyclerView myrecyclerview;
    public Typeface heroFont;
    ImageView backButton;
    Toolbar toolbar;
    Context context;
    View layout;
    TimeLineApiModel.LangModel labels;
    /**
     * Null until initView runs and cleared again when the view is destroyed, so the static helpers
     * below check for null before touching it.
     */
    public static MusicPlaylistRecyclerAdapter adapter;
    /**
     * The copied queue entries shown by this fragment; the same list object is also handed to the
     * data holder as the dummy queue.
     */
    private List<FlingAudioModel> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Refreshes the highlighted rows before moving the pager, because updateMusicPlDancing reads
     * the pager's current item as the old row. The play-from-bottom-player flag is false only
     * while setCurrentItem runs and is set back to true right after.
     */
    public static void updateMusicPlAndPlayer(int position) {
        try {
            if (QueueFragment.adapter != null) {
                updateMusicPlDancing(position);
                Core.getInstance().getDataHolder().setPlayFromBottomPlayer(false);
                FlingAudioActivity.playerViewPager.setCurrentItem(position);
                Core.getInstance().getDataHolder().setPlayFromBottomPlayer(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateMusicPlDancing(int position) {
        try {
            if (QueueFragment.adapter != null) {
                // Redraws the old row (the pager's current item) and the new one; for example,
                // with the pager on 3 and position 5, rows 3 and 5 are notified.
                QueueFragment.adapter.notifyItemChanged(FlingAudioActivity.playerViewPager.getCurrentItem());
                QueueFragment.adapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initView() {

        myrecyclerview = (RecyclerView) layout.findViewById(R.id.rv_fruits);
        // Each entry is a new model with only the listed fields set from the queue entry, so any
        // field not copied keeps the new model's default.
        data = new ArrayList<>();
        for (FlingAudioModel audioModel : Core.getInstance().getDataHolder().getPlayerQueue()) {
            FlingAudioModel audioModelnew = new FlingAudioModel();
            audioModelnew.setIndex(audioModel.getIndex());
            audioModelnew.setTitle(audioModel.getTitle());
            audioModelnew.setPath(audioModel.getPath());
            audioModelnew.setAlbum(audioModel.getAlbum());
            audioModelnew.setAlbum_id(audioModel.getAlbum_id());
            audioModelnew.setArtist(audioModel.getArtist());
            audioModelnew.setArtist_id(audioModel.getArtist_id());
            audioModelnew.setDuration(audioModel.getDuration());
            audioModelnew.setThumb(audioModel.getThumb());
            audioModelnew.set_id(audioModel.get_id());
            audioModelnew.setAddedTime(audioModel.getAddedTime());
            data.add(audioModelnew);
        }

        Core.getInstance().getDataHolder().setDummyQueue(data);
        adapter = new MusicPlaylistRecyclerAdapter(data);
        myrecyclerview.setHasFixedSize(true);
        myrecyclerview.setLayoutManager(new LinearLayoutManager(context));
        RecyclerView.ItemAnimator animator = myrecyclerview.getItemAnimator();
        // Change animations are turned off so the frequent notifyItemChanged calls redraw a row in
        // place instead of cross-fading it.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        myrecyclerview.setAdapter(adapter);

        // The touch helper and its callback wrap the same adapter that the list shows, so the
        // callback's handling applies to this list's rows.
        RVHItemTouchHelperCallback callback = new RVHItemTouchHelperCallback(adapter, true, true, true);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(myrecyclerview);
        myrecyclerview.addItemDecoration(new RVHItemDividerDecoration(context, LinearLayoutManager.VERTICAL));
        myrecyclerview.addOnItemTouchListener(new RVHItemClickListener(context, new RVHItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes the data holder's player queue directly, and the
                // pager and highlight are updated before the current song is set.
                updateMusicPlAndPlayer(position);
                FlingAudioModel flingAudioModel = Core.getInstance().getDataHolder().getPlayerQueue().get(position);
                Core.getInstance().getDataHolder().setCurrentPlaying(flingAudioModel);
                if (FlingAudioActivity.songsFragment.recyclerView != null) {
                    RecyclerView.Adapter adapter = FlingAudioActivity.songsFragment.recyclerView.getAdapter();
                    // Clears the old highlight at the stored song-fragment position, then finds
                    // the new row: it uses the model's own index when fragType is 2. Otherwise it
                    // scans all songs for a matching id; for example, a match on the third song
                    // notifies row 2, and the scan stops at the first match.
                    adapter.notifyItemChanged(Core.getInstance().getDataHolder().getDancingOnSongFragPos());
                    if (flingAudioModel.getFragType() != 2) {
                        int i = 0;
                        for (FlingAudioModel audioModel1 : Core.getInstance().getDataHolder().getAllSongs()) {
                            if (audioModel1.get_id() == flingAudioModel.get_id()) {
                                adapter.notifyItemChanged(i);
                                break;
                            }
                            i++;
                        }
                    } else {
                        adapter.notifyItemChanged(flingAudioModel.getIndex());
                    }
                }

                // Runs only when the artist song list is open; it clears that list's stored
                // highlight and then looks for the song by id among the songs of the artist filed
                // under the holder's title key.
                if (FlingArtistRecyclerAdapter.songFromArtistFragment != null) {
                    if (FlingArtistRecyclerAdapter.songFromArtistFragment.recyclerView != null) {
                        RecyclerView.Adapter adapter = FlingArtistRecyclerAdapter.songFromArtistFragment.recyclerView.getAdapter();
                        adapter.notifyItemChanged(Core.getInstance().getDataHolder().getDancingOnArtistFragPos());
                        int i = 0;
                        FlingArtistModel flingArtistModel = Core.getInstance().getDataHolder().getFolderArtistHashMap().get(Core.getInstance().getDataHolder().getTitleKey());
                        for (FlingAudioModel audioModel : flingArtistModel.getSongs()) {
                            if (audioModel.get_id() == flingAudioModel.get_id()) {
                                adapter.notifyItemChanged(i);
                                break;
                            }
                            i++;
                        }
                    }
                }

                // In hotel mode, the page shown by the pager is fetched through its adapter's
                // instantiateItem so its play button can show the pause icon. The song's path,
                // title, album art and artist are then passed to the activity's login option.
                if (Core.getInstance().getDataHolder().isHotel()) {
                    PlayerFragment playerFragment = (PlayerFragment) FlingAudioActivity.playerViewPager.getAdapter().instantiateItem(FlingAudioActivity.playerViewPager, FlingAudioActivity.playerViewPager.getCurrentItem());
                    if (playerFragment != null) {
                        playerFragment.playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videocontrollerpause));
                    }
                    String url = flingAudioModel.getPath();
                    String title = flingAudioModel.getTitle();
                    // The cast requires the hosting activity to be a FlingAudioActivity.
                    String albumArt = ((FlingAudioActivity) context).getAlbumArtBySong(flingAudioModel.get_id(), flingAudioModel.getAlbum_id());
                    String artistName = flingAudioModel.getArtist();
                    ((FlingAudioActivity) context).doLoginOption(url, title, albumArt, artistName, "queueSong", 200, 2008);
                } else {
                    // Outside hotel mode, the song's path is streamed as music along with its
                    // album id.
                    MakeService makeService = new MakeService();
                    makeService.streamIt(flingAudioModel.getPath(), StreamType.music, flingAudioModel.getAlbum_id());
                }

            }
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Labels and context are read before initView, which needs the context; onResume later
        // reads labels for the title.
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        context = getActivity();

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = layoutInflater.inflate(R.layout.fragment_queue, container, false);
        textView = (TextViewPlus) layout.findViewById(R.id.title);
        heroFont = Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf");
        textView.setTypeface(heroFont);
        icon = (ImageView) layout.findViewById(R.id.toolbar_icon);
        backButton = (ImageView) layout.findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides popping the back stack, this clears the activity's static reference to
                // the queue fragment.
                getFragmentManager().popBackStack();
                FlingAudioActivity.queueFragment = null;
            }
        });
        toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());

        initView();

        return layout;
    }

    @Override
    public void onResume() {
        // The toolbar icon and the playlist title are reapplied every time the fragment resumes.
        setIcon(R.drawable.musiccategory);
        setTitle(labels.getTitles().getPlaylist());
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The static adapter is cleared only if it is still the one attached to this list, so it
        // is not cleared when it no longer matches this fragment's list. Detaching the adapter
        // afterwards releases the list's hold on it.
        if (myrecyclerview != null) {
            if (adapter == myrecyclerview.getAdapter()) {
                adapter = null;
            }
            myrecyclerview.setAdapter(null);
        }
        super.onDestroyView();
    }

    /**
     * Uses the context set in onCreateView, so it must not be called before the view is created.
     */
    public void setIcon(int resource) {
        icon.setImageDrawable(ContextCompat.getDrawable(context, resource));
    }

    public void setTitle(CharSequence title) {
        textView.setText(title.toString());
    }


}
