/*
 * Fills a ListView with artist rows built from a list of artist names and a sorted map from each
 * name to that artist's songs. Each row shows the name, the number of songs with a localized
 * label, and the artwork of the first song's album, loaded by Picasso. The list sets the order and
 * count; it must not be null, and each name must map to a non-empty song list.
 */
package my.altetia.altetia.adapter.push2tv;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.TreeMap;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.push2tv.FlingAudioModel;

public class FlingArtistsListViewAdapter extends BaseAdapter {
    List<String> artistHeaders;
    TreeMap<String, List<FlingAudioModel>> folderArtistHashMap;
    LayoutInflater inflater;
    Context context;
    Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");
    /**
     * Labels are read once in a field initializer, so the timeline model has to be loaded before
     * this adapter is created.
     */
    TimeLineApiModel.LangModel lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

    public FlingArtistsListViewAdapter(Context context, List<String> headers, TreeMap<String, List<FlingAudioModel>> folderArtistHashMap) {
        this.context = context;
        this.artistHeaders = headers;
        this.folderArtistHashMap = folderArtistHashMap;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // The list's size is returned directly, so a null header list throws here rather than
        // giving zero rows.
        return artistHeaders.size();
    }

    @Override
    public Object getItem(int position) {
        return artistHeaders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row from the artist layout and ignores convertView.
        View row = inflater.inflate(R.layout.fling_audio_artist_row, null, true);

        TextView txtTitle = (TextView) row.findViewById(R.id.fling_audio_songs_text);
        TextView txtDescription = (TextView) row.findViewById(R.id.fling_description);
        ImageView albumArtImage = (ImageView) row.findViewById(R.id.albumArtImage);

        // An artist with 7 songs and a songs label of "Songs" shows "7 Songs".
        txtDescription.setText(folderArtistHashMap.get(artistHeaders.get(position)).size() + " " + lgm.getTitles().getSongs());
        txtTitle.setText(artistHeaders.get(position));
        // The row's artwork comes from the first song's album id, which makes get(0) throw on an
        // empty song list.
        Uri uri = ContentUris.withAppendedId(sArtworkUri,
                folderArtistHashMap.get(artistHeaders.get(position)).get(0).getAlbum_id());

        Picasso.get().load(uri).centerCrop().resize(100, 100).into(albumArtImage);


        return row;
    }
}
