/*
 * Fills a grid of album cells from a list of album names and a sorted map from each name to its
 * songs. Each cell shows the album name, the artist of the album's first song, and artwork that
 * Picasso loads from the media store's album-art URI built from that song's album id. The header
 * list sets the order and count, so every header must be a key in the map whose list holds at
 * least one song.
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
import my.altetia.altetia.model.push2tv.FlingAudioModel;

public class FlingAlbumGridViewAdapter extends BaseAdapter {
    List<String> albumHeaders;
    TreeMap<String, List<FlingAudioModel>> folderArtistHashMap;
    LayoutInflater inflater;
    Context context;
    Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");

    public FlingAlbumGridViewAdapter(Context context, List<String> headers, TreeMap<String, List<FlingAudioModel>> folderHashMap) {
        this.context = context;
        this.albumHeaders = headers;
        this.folderArtistHashMap = folderHashMap;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return albumHeaders.size();
    }

    @Override
    public Object getItem(int position) {
        return albumHeaders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored; with a null root the
        // attachToRoot flag has no effect and the row is returned unattached.
        View row = inflater.inflate(R.layout.fling_album_row, null, true);

        TextView txtTitle = (TextView) row.findViewById(R.id.fling_audio_songs_text);
        TextView txtDescription = (TextView) row.findViewById(R.id.fling_description);
        ImageView albumArtImage = (ImageView) row.findViewById(R.id.albumArtImage);

        // The map is looked up by the header at this position, so a header missing from the map
        // makes get(0) run on null and throw.
        txtDescription.setText(folderArtistHashMap.get(albumHeaders.get(position)).get(0).getArtist());
        txtTitle.setText(albumHeaders.get(position));
        Uri uri = ContentUris.withAppendedId(sArtworkUri,
                folderArtistHashMap.get(albumHeaders.get(position)).get(0).getAlbum_id());

        // Artwork is scaled and cropped to 100 by 100 pixels before it is set on the cell.
        Picasso.get().load(uri).centerCrop().resize(100, 100).into(albumArtImage);
        return row;
    }
}
