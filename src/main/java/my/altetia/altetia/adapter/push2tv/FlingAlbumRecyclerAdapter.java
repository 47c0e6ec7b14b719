/*
 * Binds album rows in a RecyclerView, showing each album's name, a count of its songs with a
 * localized label, and its artwork, and opens SongFromAlbumFragment for an album when its row is
 * tapped. A list of album names sets the row order, and a sorted map keyed by those names supplies
 * each album's songs; a null list gives zero rows. Opening goes through the Core navigator, which
 * places the fragment in the container view using the fragment manager passed to the constructor.
 */
package my.altetia.altetia.adapter.push2tv;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.TreeMap;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.fragments.push2tv.SongFromAlbumFragment;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.push2tv.FlingAudioModel;

public class FlingAlbumRecyclerAdapter extends RecyclerView.Adapter<FlingAlbumRecyclerAdapter.ViewHolder> {
    List<String> albumHeaders;
    TreeMap<String, List<FlingAudioModel>> folderAlbumHashMap;
    LayoutInflater inflater;
    Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");
    Context context;
    /**
     * Labels are read once, in a field initializer that runs before the constructor body, so
     * getTimeLineApiModel() must already return a model when the adapter is built, and later label
     * changes are not seen.
     */
    TimeLineApiModel.LangModel lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
    FragmentManager fragmentManager;

    public FlingAlbumRecyclerAdapter(Context context, List<String> albumHeaders, TreeMap<String, List<FlingAudioModel>> folderAlbumHashMap,
                                     FragmentManager fragmentManager) {
        this.context = context;
        this.albumHeaders = albumHeaders;
        this.folderAlbumHashMap = folderAlbumHashMap;
        this.inflater = LayoutInflater.from(context);
        this.fragmentManager = fragmentManager;

    }

    @Override
    public int getItemCount() {
        return albumHeaders != null ? albumHeaders.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // An album with 12 songs and a songs label of "Songs" gets the description "12 Songs".
        holder.des.setText(folderAlbumHashMap.get(albumHeaders.get(position)).size() + " " + lgm.getTitles().getSongs());
        holder.title.setText(albumHeaders.get(position));
        // Artwork follows the album id of the album's first song, so each album's song list must
        // be non-empty.
        Uri uri = ContentUris.withAppendedId(sArtworkUri,
                folderAlbumHashMap.get(albumHeaders.get(position)).get(0).getAlbum_id());

        // The placeholder image stays in the view until Picasso finishes loading the 100 by 100
        // cropped artwork.
        Picasso.get().load(uri).centerCrop().resize(100, 100).placeholder(R.drawable.musicplaceholder).into(holder.albumArt);



        // A new listener replaces the old one on each bind and keeps the position from this bind,
        // so a tap opens the album bound to the row at that moment.
        holder.mainRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SongFromAlbumFragment songFromAlbumFragment = new SongFromAlbumFragment();

                Bundle args = new Bundle();
                // The fragment finds the album name under "titleKey"; the transaction tag below is
                // the same one the artist adapter uses.
                args.putString("titleKey", albumHeaders.get(position));
                songFromAlbumFragment.setArguments(args);

                Core.getInstance().getNavigator().beginTransaction(songFromAlbumFragment,
                        "SongsFromAlbumOrArtistFragment", fragmentManager, R.id.container);
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // The row is inflated against the RecyclerView without attaching it, because RecyclerView
        // adds the returned view itself.
        return new ViewHolder(inflater.inflate(R.layout.fling_album_row, viewGroup, false));
    }

    /**
     * Looks up each row's views once by id so that binding does not search the layout again;
     * mainRelative is the view that receives the tap.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView title,des;
        ImageView albumArt;
        RelativeLayout mainRelative;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.fling_audio_songs_text);
            des = itemView.findViewById(R.id.fling_description);
            albumArt = itemView.findViewById(R.id.albumArtImage);
            mainRelative = itemView.findViewById(R.id.fling_audio_album_row_main_relative);
        }
    }
}
