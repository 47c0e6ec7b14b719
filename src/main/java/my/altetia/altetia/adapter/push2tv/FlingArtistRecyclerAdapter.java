/*
 * Binds artist rows in a RecyclerView, showing each artist's name, song and album counts with
 * localized labels, and the artwork of the first song's album. A tap opens SongFromArtistFragment
 * for that artist. A list of artist names sets the row order, and a sorted map keyed by those
 * names supplies a FlingArtistModel holding each artist's songs and albums. The fragment opened
 * last is kept in a public static field that every instance of this adapter shares.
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
import my.altetia.altetia.fragments.push2tv.SongFromArtistFragment;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.push2tv.FlingArtistModel;

public class FlingArtistRecyclerAdapter extends RecyclerView.Adapter<FlingArtistRecyclerAdapter.ViewHolder> {

    List<String> artistHeaders;
    TreeMap<String, FlingArtistModel> folderArtistHashMap;
    LayoutInflater inflater;
    Context context;
    Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");
    /**
     * Labels are read in a field initializer before the constructor runs, so the timeline model
     * must already be present when the adapter is built, and labels are not refreshed afterwards.
     */
    TimeLineApiModel.LangModel lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
    FragmentManager fragmentManager;
    /**
     * Because the field is static, it holds the fragment from the most recent tap in any instance,
     * and it stays null until the first tap.
     */
    public static SongFromArtistFragment songFromArtistFragment;

    public FlingArtistRecyclerAdapter(Context context, List<String> artistHeaders,
                                      TreeMap<String, FlingArtistModel> folderArtistHashMap,
                                      FragmentManager fragmentManager) {
        this.context = context;
        this.artistHeaders = artistHeaders;
        this.folderArtistHashMap = folderArtistHashMap;
        this.inflater = LayoutInflater.from(context);
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getItemCount() {
        // A null artist list gives zero rows instead of throwing.
        return artistHeaders != null ? artistHeaders.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Both counts come from the same map entry; an artist with 20 songs across 3 albums, with
        // labels "Songs" and "Albums", reads "20 Songs 3 Albums".
        holder.des.setText(folderArtistHashMap.get(artistHeaders.get(position)).getSongs().size() + " " + lgm.getTitles().getSongs()
                +" "+ folderArtistHashMap.get(artistHeaders.get(position)).getAlbumsOfArtist().size()+" "+lgm.getTitles().getAlbums());

        holder.title.setText(artistHeaders.get(position));
        // The songs list must be non-empty, otherwise get(0) throws.
        Uri uri = ContentUris.withAppendedId(sArtworkUri,
                folderArtistHashMap.get(artistHeaders.get(position)).getSongs().get(0).getAlbum_id());

        // The placeholder shows until Picasso sets the artwork, which is cropped to 100 by 100
        // pixels.
        Picasso.get().load(uri).centerCrop().resize(100, 100).placeholder(R.drawable.musicplaceholder).into(holder.albumArt);

        // The listener keeps the position from this bind, so a tap opens the artist the row held
        // when it was last bound.
        holder.mainRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates a new fragment and overwrites the shared static reference.
                songFromArtistFragment = new SongFromArtistFragment();

                Bundle args = new Bundle();
                // The artist name is passed under "titleKey", and the tag below is the same one
                // the album adapter uses.
                args.putString("titleKey", artistHeaders.get(position));
                songFromArtistFragment.setArguments(args);

                Core.getInstance().getNavigator().beginTransaction(songFromArtistFragment,
                        "SongsFromAlbumOrArtistFragment", fragmentManager, R.id.container);
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Artist rows use their own layout, but the holder looks up the same title, description
        // and artwork ids as album rows.
        return new ViewHolder(inflater.inflate(R.layout.fling_audio_artist_row, viewGroup, false));
    }

    /**
     * Looks up each row's views once by id; mainRelative is the artist row's container and
     * receives the tap.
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
            mainRelative = itemView.findViewById(R.id.fling_audio_artist_row_main_relative);
        }
    }
}
