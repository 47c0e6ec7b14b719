/*
 * Shows one artist's page: a header image from the album art of the artist's first song, a list of
 * the artist's albums that is hidden when there are none, and a list of all the artist's songs.
 * All data comes from the shared artist map in Core's data holder, looked up by the "titleKey"
 * argument. onCreateView reads that key and the labels before calling initView, because initView
 * and its click handlers depend on both. The play button opens a queue dialog with two actions.
 * Each action puts the artist's songs into the shared player queue; if the queue was empty, it
 * also shows the player in FlingAudioActivity and starts streaming the first queued song.
 */
package my.altetia.altetia.fragments.push2tv;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.push2tv.FlingAudioActivity;
import my.altetia.altetia.adapter.push2tv.FlingAlbumRecyclerAdapter;
import my.altetia.altetia.adapter.push2tv.FlingFromArtistRecyclerAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.AltetiaDialogs;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.push2tv.FlingArtistModel;
import my.altetia.altetia.model.push2tv.FlingAudioModel;
import my.altetia.altetia.utils.DividerItemDecoration;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;

public class SongFromArtistFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView; getAlbumArt, setIcon and the adapters all use it, so
     * none of them work before that point.
     */
    Activity context;
    public RecyclerView recyclerView;
    FlingFromArtistRecyclerAdapter artistAdapter;
    FlingAudioModel audioModel;
    /**
     * The artist's first song, fetched in onCreateView; the play dialog reads its artist name and
     * album id from it.
     */
    FlingAudioModel item;
    MakeService makeService;
    View layout;
    /**
     * Key into the folder artist map, taken from the fragment arguments; every lookup in initView
     * and the click handlers goes through it.
     */
    String titleKey;
    //toolbar
    Toolbar toolbar;
    public ImageView icon;
    public TextViewPlus textView;
    public Typeface heroFont;

    ImageView backButton;

    TimeLineApiModel.LangModel labels;

    public SongFromArtistFragment() {
        super();
    }

    /**
     * Appends the album id to the media store album-art URI (album 42 gives ".../albumart/42") and
     * decodes the stream. A FileNotFoundException is rethrown to the caller, while other IO errors
     * are only logged and yield null. The stream is closed by try-with-resources on every path.
     */
    private Bitmap getAlbumArt(long album_id) throws FileNotFoundException {
        final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Bitmap bm = null;
        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bm = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    void initView(){

        ImageView headerImage = layout.findViewById(R.id.song_from_headerImage);
        ImageView playImage = layout.findViewById(R.id.song_from_playButton);
        //albums
        RelativeLayout albumsRelative = layout.findViewById(R.id.song_from_albums_relative);

        // The albums block is configured only when the artist has at least one album; otherwise
        // the whole container is GONE and the albums list is never given an adapter.
        if (Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getAlbumsOfArtist().size() != 0){
            albumsRelative.setVisibility(View.VISIBLE);
            RecyclerView albumsListView = layout.findViewById(R.id.fragment_songs_albums_list);
            albumsListView.setHasFixedSize(true);
            albumsListView.setNestedScrollingEnabled(false);
            // The divider spacing is 13dp converted to pixels and rounded to an int for the
            // decoration.
            albumsListView.addItemDecoration(new DividerItemDecoration(getActivity(), Math.round(Utils.convertDpToPixel(13,getActivity())), R.drawable.recycler_view_list_divider));
            albumsListView.setItemAnimator(new DefaultItemAnimator());

            // Album keys are copied into a list so the adapter can address albums by position; the
            // order is whatever order the map's key set iterates in.
            List<String> listOfKeys = new ArrayList<String>();
            for (String string : Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getAlbumsOfArtist().keySet()){
                listOfKeys.add(string);
            }
            FlingAlbumRecyclerAdapter  albumsAdapter = new FlingAlbumRecyclerAdapter(
                    context,
                    listOfKeys,
                    Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getAlbumsOfArtist(),
                    getFragmentManager()
            );
            albumsListView.setAdapter(albumsAdapter);

            // Orientation of Recycler view set to LinearLayoutManager.VERTICAL
            albumsListView.setLayoutManager(new LinearLayoutManager(context));

        }else {
            albumsRelative.setVisibility(View.GONE);
        }

        //songs
        recyclerView = layout.findViewById(R.id.fragment_songs_listView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), Math.round(Utils.convertDpToPixel(13,getActivity())), R.drawable.recycler_view_list_divider));
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations stops rows from cross-fading when a single item is
        // updated.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        TextView title = layout.findViewById(R.id.song_from_title);
        title.setText(titleKey);
        TextView count = layout.findViewById(R.id.song_from_count);
        // For 2 albums and 15 songs with a songs label of "Songs", this shows "2 albums - 15
        // Songs"; the word "albums" is fixed text, while the songs word comes from the labels.
        count.setText(Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getAlbumsOfArtist().size() + " albums - " + Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs().size() + " " + labels.getTitles().getSongs());

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Play: if the queue already has songs, the artist's songs are inserted just after
                // the pager's current page. For example, with page 2 showing they go in at index
                // 3, and the pager adapter is refreshed. If the queue is empty, they go in at
                // index 0, the pager gets its adapter, the player is shown, the first song is
                // marked as playing, and its path is streamed.
                final View.OnClickListener listener_play = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Core.getInstance().getDataHolder().getPlayerQueue().size() > 0) {
                            Core.getInstance().getDataHolder().addAllToQueue(FlingAudioActivity.playerViewPager.getCurrentItem() + 1, Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs());
                            FlingAudioActivity.playerViewPagerAdapter.notifyDataSetChanged();
                            AltetiaDialogs.dialog.dismiss();
                        } else {
                            Core.getInstance().getDataHolder().addAllToQueue(0, Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs());
                            FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
                            FlingAudioActivity.playerSetVisible();
                            Core.getInstance().getDataHolder().setCurrentPlaying(Core.getInstance().getDataHolder().getPlayerQueue().get(0));
                            MakeService makeService = new MakeService();
                            makeService.streamIt(Core.getInstance().getDataHolder().getPlayerQueue().get(0).getPath(), StreamType.music);
                            AltetiaDialogs.dialog.dismiss();
                        }
                    }
                };
                // Queue: when the queue is not empty, this uses the addAllToQueue overload without
                // an index rather than inserting after the current page. The empty-queue branch
                // matches play, except that it does not call setCurrentPlaying.
                final View.OnClickListener listener_queue = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Core.getInstance().getDataHolder().getPlayerQueue().size() > 0) {
                            Core.getInstance().getDataHolder().addAllToQueue(Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs());
                            FlingAudioActivity.playerViewPagerAdapter.notifyDataSetChanged();
                            AltetiaDialogs.dialog.dismiss();
                        } else {
                            Core.getInstance().getDataHolder().addAllToQueue(0, Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs());
                            FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
                            FlingAudioActivity.playerSetVisible();
                            MakeService makeService = new MakeService();
                            makeService.streamIt(Core.getInstance().getDataHolder().getPlayerQueue().get(0).getPath(), StreamType.music);
                            AltetiaDialogs.dialog.dismiss();
                        }
                    }
                };
                // Both listeners close the dialog through the static AltetiaDialogs.dialog, so
                // that field must refer to the dialog queueDialog shows.
                Core.getInstance().getAltetiaDialogs().queueDialog(context, listener_play, listener_queue, titleKey, item.getArtist(), item.getAlbum_id());
            }
        });

        // Any failure here, such as missing art or an empty song list, is caught and printed,
        // leaving the header image as it was.
        try {
            headerImage.setImageBitmap(getAlbumArt(Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs().get(0).getAlbum_id()));
        } catch (Exception e){
            e.printStackTrace();
        }

        //save the titleKey
        Core.getInstance().getDataHolder().setTitleKey(titleKey);
        // The songs adapter gets the artist's song list taken straight from the map entry.
        artistAdapter = new FlingFromArtistRecyclerAdapter(context, Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs());
        recyclerView.setAdapter(artistAdapter);
        // Orientation of Recycler view set to LinearLayoutManager.VERTICAL
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Labels must be loaded before initView, which uses them for the song count text.
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        this.context = getActivity();
        LayoutInflater inflater1 = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.layout = inflater1.inflate(R.layout.fragment_songs_from_artist, container,false);

        this.makeService = new MakeService();

        // The arguments must hold a titleKey whose artist exists in the map with at least one
        // song; otherwise the map lookup or get(0) throws here.
        titleKey = getArguments().getString("titleKey");
        item = Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs().get(0);
        //toolbar
        textView = layout.findViewById(R.id.title);
        this.heroFont = Typeface.createFromAsset(context.getAssets(),"fonts/Hero.otf");
        textView.setTypeface(heroFont);
        icon = layout.findViewById(R.id.toolbar_icon);
        toolbar = layout.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());

        ((TextViewPlus) layout.findViewById(R.id.song_from_albums_text)).setText(labels.getTitles().getAlbum());
        ((TextViewPlus) layout.findViewById(R.id.song_from_artist_text)).setText(labels.getTitles().getAll_songs());

        backButton = layout.findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Back is delegated to the activity stored in the data holder, not to this
                // fragment's own host activity.
                Core.getInstance().getDataHolder().getCurrentActivity().onBackPressed();

            }
        });

        initView();

        return layout;
    }

    @Override
    public void onResume() {
        // The toolbar icon and title are set again on every resume, after the views from
        // onCreateView exist.
        setIcon(R.drawable.musiccategory);
        setTitle(titleKey);
        super.onResume();
    }

    public void setIcon(int id)
    {
        // Depends on context and icon, which are only set once onCreateView has run.
        this.icon.setImageDrawable(ContextCompat.getDrawable(this.context, id));
    }
    public void setTitle(CharSequence title)
    {
        // Calls toString on the argument, so a null title throws.
        this.textView.setText(title.toString());
    }
}
