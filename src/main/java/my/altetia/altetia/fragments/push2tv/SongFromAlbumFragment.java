/*
 * Shows the songs of one album, chosen by the "titleKey" argument as the key into the data
 * holder's folder-album map. The header art, artist and song count come from that album's list,
 * mostly from its first song. onCreateView reads the argument and that first song before initView
 * fills the views and the list adapter. The play button opens a queue dialog with two listeners
 * that add the whole album to the player queue. If the queue was empty, both listeners also set up
 * the player pager and start streaming the first song.
 */
package my.altetia.altetia.fragments.push2tv;

import android.app.Activity;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.push2tv.FlingAudioActivity;
import my.altetia.altetia.adapter.push2tv.FlingFromAlbumRecyclerAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.AltetiaDialogs;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.push2tv.FlingAudioModel;
import my.altetia.altetia.utils.DividerItemDecoration;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;

public class SongFromAlbumFragment extends Fragment {

    View layout;
    ImageView backButton;
    Toolbar toolbar;
    Activity context;
    public TextViewPlus textView;
    public ImageView icon;
    public Typeface heroFont;
    TimeLineApiModel.LangModel labels;
    MakeService makeService;
    String titleKey;
    FlingFromAlbumRecyclerAdapter albumAdapter;
    FlingAudioModel audioModel;
    FlingAudioModel item;

    private Bitmap getAlbumArt(long album_id) throws FileNotFoundException {
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        //Use ContentUris method to append the albumid to the Uri (which is start of albumart Uri)
        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            Bitmap art = BitmapFactory.decodeStream(in);
            return art;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void initView() {
        ImageView headerImage = (ImageView) layout.findViewById(R.id.song_from_headerImage);
        ImageView artImage = (ImageView) layout.findViewById(R.id.song_from_album_artwork);
        ImageView playBtn = (ImageView) layout.findViewById(R.id.song_from_playButton);

        View topFrame = layout.findViewById(R.id.song_from_album_topFrame);
        // The empty listener makes the top frame clickable, so taps on it are consumed there.
        topFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        RecyclerView rv_songFromAlbumListView;
        rv_songFromAlbumListView = (RecyclerView) layout.findViewById(R.id.fragment_songs_listView);
        rv_songFromAlbumListView.setHasFixedSize(true);
        // Nested scrolling is off so the list moves with its scrolling parent instead of on its
        // own.
        rv_songFromAlbumListView.setNestedScrollingEnabled(false);
        // The 13 dp divider height is converted and rounded to whole pixels for the divider
        // decoration.
        int dividerHeight = Math.round(Utils.convertDpToPixel(13f, getActivity()));
        rv_songFromAlbumListView.addItemDecoration(new DividerItemDecoration(getActivity(), dividerHeight, R.drawable.recycler_view_list_divider));
        rv_songFromAlbumListView.setItemAnimator(new DefaultItemAnimator());
        TextView titleTextView = (TextView) layout.findViewById(R.id.song_from_title);
        titleTextView.setText(titleKey);
        TextView albumTextView = (TextView) layout.findViewById(R.id.song_from_album_text);
        albumTextView.setText(labels.getTitles().getAlbum_songs());
        TextView artistCountTextView = (TextView) layout.findViewById(R.id.song_from_artist_textCount);
        // The count is the number of songs in the album's list, shown followed by the songs label,
        // for example "12 " plus that label.
        int artistSize = Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey).size();
        artistCountTextView.setText(artistSize + " " + labels.getTitles().getSongs());
        TextView song_from_album_artist = (TextView) layout.findViewById(R.id.song_from_album_artist);
        song_from_album_artist.setText(Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey).get(0).getArtist());

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View.OnClickListener playNowListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With a non-empty queue, the album is inserted right after the song on
                        // the pager; for example, with the pager on 4 it goes in from position 5.
                        // With an empty queue, it is added at 0, the pager gets its adapter, the
                        // player is shown, and the first song is made current and streamed.
                        if (Core.getInstance().getDataHolder().getPlayerQueue().size() > 0) {
                            Core.getInstance().getDataHolder().addAllToQueue(FlingAudioActivity.playerViewPager.getCurrentItem() + 1, Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey));
                            FlingAudioActivity.playerViewPagerAdapter.notifyDataSetChanged();
                            AltetiaDialogs.dialog.dismiss();
                        } else {
                            Core.getInstance().getDataHolder().addAllToQueue(0, Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey));
                            FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
                            FlingAudioActivity.playerSetVisible();
                            Core.getInstance().getDataHolder().setCurrentPlaying(Core.getInstance().getDataHolder().getPlayerQueue().get(0));
                            new MakeService().streamIt(Core.getInstance().getDataHolder().getPlayerQueue().get(0).getPath(), StreamType.music);
                            AltetiaDialogs.dialog.dismiss();
                        }

                    }
                };

                View.OnClickListener addListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Like play-now, except that a non-empty queue uses the addAllToQueue
                        // overload without a position, and the empty-queue path does not set the
                        // current playing song.
                        if (Core.getInstance().getDataHolder().getPlayerQueue().size() > 0) {
                            Core.getInstance().getDataHolder().addAllToQueue(Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey));
                            FlingAudioActivity.playerViewPagerAdapter.notifyDataSetChanged();
                            AltetiaDialogs.dialog.dismiss();
                        } else {
                            Core.getInstance().getDataHolder().addAllToQueue(0, Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey));
                            FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
                            FlingAudioActivity.playerSetVisible();
                            new MakeService().streamIt(Core.getInstance().getDataHolder().getPlayerQueue().get(0).getPath(), StreamType.music);
                            AltetiaDialogs.dialog.dismiss();
                        }
                    }
                };

                // The dialog gets this fragment's two listeners plus the album title and the
                // artist and album id of the album's first song.
                Core.getInstance().getAltetiaDialogs().queueDialog(context, playNowListener, addListener, titleKey, item.getArtist(), item.getAlbum_id());

            }
        });

        // Both images decode the same album art, each through its own stream. A failure is printed
        // and leaves the images as the layout set them.
        try {
            headerImage.setImageBitmap(getAlbumArt(Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey).get(0).getAlbum_id()));
            artImage.setImageBitmap(getAlbumArt(Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey).get(0).getAlbum_id()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter receives the album's list straight from the data holder's map.
        albumAdapter = new FlingFromAlbumRecyclerAdapter(context, Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey));
        rv_songFromAlbumListView.setAdapter(albumAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rv_songFromAlbumListView.setLayoutManager(linearLayoutManager);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        context = getActivity();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        layout = layoutInflater.inflate(R.layout.fragment_songs_from_album, container, false);
        makeService = new MakeService();

        // Requires a "titleKey" argument whose entry in the map has at least one song, since the
        // first song is read immediately.
        titleKey = getArguments().getString("titleKey");
        item = Core.getInstance().getDataHolder().getFolderAlbumHashMap().get(titleKey).get(0);

        textView = (TextViewPlus) layout.findViewById(R.id.title);
        heroFont = Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf");
        textView.setTypeface(heroFont);
        icon = (ImageView) layout.findViewById(R.id.toolbar_icon);
        toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        backButton = (ImageView) layout.findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the current activity's onBackPressed instead of popping this
                // fragment directly.
                Core.getInstance().getDataHolder().getCurrentActivity().onBackPressed();
            }
        });

        initView();
        return layout;
    }

    @Override
    public void onResume() {
        setIcon(R.drawable.musiccategory);
        // The toolbar title is the album key itself, not a label.
        setTitle(titleKey);
        super.onResume();
    }

    /**
     * Depends on context and icon set in onCreateView, so it must not be called before the view is
     * created.
     */
    public void setIcon(int resource) {
        icon.setImageDrawable(ContextCompat.getDrawable(context, resource));
    }

    public void setTitle(CharSequence title) {
        textView.setText(title.toString());
    }

}
