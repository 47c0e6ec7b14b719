/*
 * Lists the songs of one album or one artist and starts playback from that list. The fragment's
 * arguments pick the mode and the entry. "fragmentName" is compared with the localized album and
 * artist titles, and "titleKey" is looked up in the shared data holder's album or artist map.
 * onCreateView reads those arguments and builds the one adapter the mode needs, then initView
 * wires up the header art, the play-all button and row taps. Each playback action rewrites the
 * data holder's current song or player queue, refreshes FlingAudioActivity's static pager, and
 * asks MakeService to stream the chosen track's path with its album id.
 */
package my.altetia.altetia.fragments.push2tv;

import android.app.Activity;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.push2tv.FlingAudioActivity;
import my.altetia.altetia.adapter.push2tv.FlingFromListViewAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.push2tv.FlingArtistModel;
import my.altetia.altetia.model.push2tv.FlingAudioModel;
import my.altetia.altetia.utils.SizingUtils;

/**
 * Expects arguments holding "titleKey" and "fragmentName"; without them onCreateView fails.
 */
public class SongsFromAlbumOrArtistFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; initView finds its children here, so it must be set
     * first.
     */
    View layout;

    Activity context;
    MakeService makeService;

    /**
     * Localized labels; their album and artist titles are the only values that switch this
     * fragment into a mode.
     */
    TimeLineApiModel.LangModel labels;

    /**
     * Only the adapter matching the mode is built; the other stays null, and both are cleared in
     * onDetach.
     */
    FlingFromListViewAdapter albumAdapter, artistAdapter;

    String fragmentName;

    /**
     * item holds the song last tapped in the list, so the click handlers can compare and store it.
     */
    FlingAudioModel item, audioModel;
    /**
     * Key into the album or artist map, also used as the activity title.
     */
    String titleKey;

    public SongsFromAlbumOrArtistFragment() {
    }

    private Bitmap getAlbumArt(long id) throws FileNotFoundException {

        Bitmap bm;
        final Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");

        Uri uri = ContentUris.withAppendedId(sArtworkUri, id);

        // openInputStream throws FileNotFoundException when the provider has no art for the id, so
        // the caller must catch it.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            bm = BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bm;
    }

    /**
     * Needs layout, labels, fragmentName, titleKey and the matching adapter to be set already,
     * which is why onCreateView calls it last.
     */
    void initView() {

        ImageView headerImage = (ImageView) layout.findViewById(R.id.song_from_headerImage);
        ImageView playButton = (ImageView) layout.findViewById(R.id.song_from_playButton);
        final ListView listView = (ListView) layout.findViewById(R.id.fragment_songs_listView);

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (fragmentName.equals(labels.getTitles().getAlbum())) {

                    try {
                        // Reading element 0 of an empty album list throws here; the exception is
                        // logged and the current song is left unchanged.
                        Core.getInstance().getDataHolder().setCurrentPlaying(Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey).get(0));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Replaces the queue with a fresh list before adding the whole album, so the
                    // queue holds exactly this album in list order.
                    Core.getInstance().getDataHolder().setPlayerQueue(new ArrayList<FlingAudioModel>());
                    Core.getInstance().getDataHolder().addAllToQueue(Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey));
                    // Setting the same adapter again makes the static pager rebuild its pages from
                    // the new queue.
                    FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
                    FlingAudioActivity.playerSetVisible();

                    // Streams queue entry 0, the first album track just queued.
                    makeService.streamIt(Core.getInstance().getDataHolder().getPlayerQueue().get(0).getPath(), StreamType.music, Core.getInstance().getDataHolder().getPlayerQueue().get(0).getAlbum_id());

                    albumAdapter.notifyDataSetChanged();
                }

                if (fragmentName.equals(labels.getTitles().getArtist())) {

                    try {
                        // Same as the album case, but the songs come from the artist model's song
                        // list.
                        Core.getInstance().getDataHolder().setCurrentPlaying(Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs().get(0));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    Core.getInstance().getDataHolder().setPlayerQueue(new ArrayList<FlingAudioModel>());
                    Core.getInstance().getDataHolder().addAllToQueue(Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs());
                    FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
                    FlingAudioActivity.playerSetVisible();

                    makeService.streamIt(Core.getInstance().getDataHolder().getPlayerQueue().get(0).getPath(), StreamType.music, Core.getInstance().getDataHolder().getPlayerQueue().get(0).getAlbum_id());

                    artistAdapter.notifyDataSetChanged();
                }
            }
        });

        // The two modes are checked separately, not with else, so each check stands on its own.
        if (fragmentName.equals(labels.getTitles().getAlbum())) {

            try {
                // The header uses the first song's album art; a missing image or an empty list is
                // logged and the header keeps its layout default.
                headerImage.setImageBitmap(getAlbumArt(Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey).get(0).getAlbum_id()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            listView.setAdapter(albumAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                    // Looks the song up by row position, which relies on the adapter showing the
                    // same list in the same order, as set up in onCreateView.
                    item = Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey).get(position);

                    // With no queue, the tapped song becomes entry 0; with a queue, it is handled
                    // by the identity check below.
                    if (Core.getInstance().getDataHolder().getPlayerQueue() != null) {

                        // Compares references, not contents; tapping the song already current only
                        // restarts its stream and leaves the queue alone.
                        if (Core.getInstance().getDataHolder().getCurrentPlaying() != item) {

                            if (Core.getInstance().getDataHolder().getPlayerQueue().size() > 0) {

                                Core.getInstance().getDataHolder().setCurrentPlaying(item);
                                // Inserts the song right after the pager's visible page. For
                                // example, with page 2 shown it goes to index 3 and the pager then
                                // moves to 3.
                                Core.getInstance().getDataHolder().addToQueue(FlingAudioActivity.playerViewPager.getCurrentItem() + 1, Core.getInstance().getDataHolder().getCurrentPlaying());

                                // Refreshes the pager adapter before setCurrentItem, so the new
                                // page exists when the pager moves to it.
                                playerPosition();
                                // Cleared just before the pager changes page, so that change is
                                // not flagged as coming from the bottom player.
                                Core.getInstance().getDataHolder().setPlayFromBottomPlayer(false);
                                FlingAudioActivity.playerViewPager.setCurrentItem(FlingAudioActivity.playerViewPager.getCurrentItem() + 1);

                            } else {

                                Core.getInstance().getDataHolder().setCurrentPlaying(item);
                                Core.getInstance().getDataHolder().addToQueue(0, Core.getInstance().getDataHolder().getCurrentPlaying());
                            }

                            // Runs after both inner branches; for an empty queue this is the only
                            // refresh of the pager.
                            playerPosition();

                            // Streams the entry at the tapped position, the same object stored as
                            // the current song above.
                            makeService.streamIt(Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey).get(position).getPath(),
                                    StreamType.music,
                                    Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey).get(position).getAlbum_id()
                            );
                            // Rebinds the rows against the updated current song and queue.
                            albumAdapter.notifyDataSetChanged();

                        } else {

                            makeService.streamIt(Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey).get(position).getPath(),
                                    StreamType.music,
                                    Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey).get(position).getAlbum_id()
                            );
                            albumAdapter.notifyDataSetChanged();
                        }

                    } else {

                        Core.getInstance().getDataHolder().setCurrentPlaying(item);

                        Core.getInstance().getDataHolder().addToQueue(0, Core.getInstance().getDataHolder().getCurrentPlaying());

                        playerPosition();

                        makeService.streamIt(Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey).get(position).getPath(),
                                StreamType.music,
                                Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey).get(position).getAlbum_id()
                        );

                        albumAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        if (fragmentName.equals(labels.getTitles().getArtist())) {

            try {
                // Artist mode takes the header art from the artist's first song.
                headerImage.setImageBitmap(getAlbumArt(Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs().get(0).getAlbum_id()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            listView.setAdapter(artistAdapter);
            // Mirrors the album handler step for step, reading songs from the artist's song list
            // instead of the album list.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                    item = Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs().get(position);

                    if (Core.getInstance().getDataHolder().getPlayerQueue() != null) {

                        if (Core.getInstance().getDataHolder().getCurrentPlaying() != item) {

                            if (Core.getInstance().getDataHolder().getPlayerQueue().size() > 0) {

                                Core.getInstance().getDataHolder().setCurrentPlaying(item);
                                // Same insert-after-current rule as in album mode: page n puts the
                                // song at n + 1.
                                Core.getInstance().getDataHolder().addToQueue(FlingAudioActivity.playerViewPager.getCurrentItem() + 1, Core.getInstance().getDataHolder().getCurrentPlaying());

                                playerPosition();
                                Core.getInstance().getDataHolder().setPlayFromBottomPlayer(false);
                                FlingAudioActivity.playerViewPager.setCurrentItem(FlingAudioActivity.playerViewPager.getCurrentItem() + 1);

                            } else {

                                Core.getInstance().getDataHolder().setCurrentPlaying(item);

                                Core.getInstance().getDataHolder().addToQueue(0, Core.getInstance().getDataHolder().getCurrentPlaying());
                            }

                            playerPosition();

                            makeService.streamIt(Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs().get(position).getPath(),
                                    StreamType.music,
                                    Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs().get(position).getAlbum_id()
                            );
                            artistAdapter.notifyDataSetChanged();

                        } else {

                            makeService.streamIt(Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs().get(position).getPath(),
                                    StreamType.music,
                                    Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs().get(position).getAlbum_id()
                            );
                            artistAdapter.notifyDataSetChanged();
                        }

                    } else {

                        Core.getInstance().getDataHolder().setCurrentPlaying(item);
                        Core.getInstance().getDataHolder().addToQueue(0, Core.getInstance().getDataHolder().getCurrentPlaying());

                        playerPosition();

                        makeService.streamIt(Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs().get(position).getPath(),
                                StreamType.music,
                                Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs().get(position).getAlbum_id()
                        );
                        artistAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // Sizes the list from its rows; it must run after setAdapter so there are rows to measure.
        SizingUtils.setListViewHeightBasedOnChildren(listView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Labels are read first because every mode check below compares against them.
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        context = getActivity();
        // Inflated without a parent, and the view is returned from onCreateView as the fragment's
        // view.
        layout = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_songs_from, null);
        makeService = new MakeService();

        // Arguments must be present; a null fragmentName makes the equals call below throw.
        titleKey = getArguments().getString("titleKey");

        fragmentName = getArguments().getString("fragmentName");

        if (fragmentName.equals(labels.getTitles().getAlbum())) {

            // The adapter gets the map's album list itself, the list that positions in the click
            // handler index into.
            albumAdapter = new FlingFromListViewAdapter(context, Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey));
        }

        if (fragmentName.equals(labels.getTitles().getArtist())) {

            // titleKey must exist in the artist map, since getSongs is called on the looked-up
            // entry.
            artistAdapter = new FlingFromListViewAdapter(context, Core.getInstance().getDataHolder().getFolderArtistHashMap().get(titleKey).getSongs());
        }

        initView();

        return layout;
    }

    @Override
    public void onDetach() {

        // Drops the adapters when the fragment detaches; onCreateView builds them again.
        albumAdapter = null;
        artistAdapter = null;

        super.onDetach();
    }

    @Override
    public void onResume() {

        // Resets the activity title on every resume, so returning to this fragment shows its album
        // or artist name again.
        getActivity().setTitle(titleKey);

        super.onResume();
    }

    /**
     * Called after each queue change so the static pager shows the new queue and the player
     * becomes visible.
     */
    void playerPosition() {

        FlingAudioActivity.playerViewPagerAdapter.notifyDataSetChanged();

        FlingAudioActivity.playerSetVisible();
    }
}
