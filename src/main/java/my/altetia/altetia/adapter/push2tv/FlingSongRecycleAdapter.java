/*
 * Lists the device's songs and feeds a tapped song into the shared player queue held by Core's
 * data holder. A row tap, or either option of the queue dialog, goes through shareAction.
 * shareAction inserts the song into the queue and updates the static player pager and its adapter
 * in FlingAudioActivity. Unless the song was only appended to a queue that already has other
 * entries, it then becomes the current song and is streamed. Streaming goes through the activity's
 * doLoginOption when isHotel() is set, and through MakeService otherwise. onBindViewHolder shows
 * an animated indicator on the current song's row and records that row's position.
 */
package my.altetia.altetia.adapter.push2tv;

import android.app.Activity;
import android.content.ContentUris;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.push2tv.FlingAudioActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.AltetiaDialogs;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.model.push2tv.FlingAudioModel;

public class FlingSongRecycleAdapter extends RecyclerView.Adapter<FlingSongRecycleAdapter.ViewHolder> {

    Activity context;
    List<FlingAudioModel> data;
    LayoutInflater inflater;
    FlingAudioModel audioModel;
    MakeService makeService;
    AnimationDrawable animationDrawable;

    public FlingSongRecycleAdapter(Activity context, List<FlingAudioModel> data ) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
        makeService = new MakeService();
        // Hands this adapter to the MakeService instance that shareAction later uses for
        // streaming.
        makeService.setSongAdap(this);
    }



    @Override
    public int getItemCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    public void shareAction(final int position, boolean isLast)
    {
        // The song is taken from the data holder's all-songs list, not from data, so position must
        // index both lists the same way.
        FlingAudioModel flingAudioModel = Core.getInstance().getDataHolder().getAllSongs().get(position);
        // Frag type 2 and the stored index let MusicPlaylistRecyclerAdapter, after a queue removal
        // makes this song current, refresh the row at getIndex() directly instead of searching all
        // songs by id.
        flingAudioModel.setFragType(2);
        flingAudioModel.setIndex(position);

        int index=0;

        // Play-next into an empty queue: the song becomes item 0, the pager adapter is re-set and
        // the player is shown.
        if(!isLast && Core.getInstance().getDataHolder().getPlayerQueue().size()<=0)
        {
            Core.getInstance().getDataHolder().addToQueue(flingAudioModel);
            FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
            FlingAudioActivity.playerSetVisible();
        }
        else
        {
            //so if we need to add after current position
            if(!isLast)
                index = FlingAudioActivity.playerViewPager.getCurrentItem()+1;
            //in this case we add it at last so and so the index which is needed to swipe to is the total size of queue
            else
                index = Core.getInstance().getDataHolder().getPlayerQueue().size();

            // Worked example: the pager is on item 2 and play-next gives index 3, right after the
            // current song. Add-last with 4 queued songs gives index 4, an append.
            Core.getInstance().getDataHolder().addToQueue(index,flingAudioModel);

            if(index<=Core.getInstance().getDataHolder().getPlayerQueue().size())
                FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);

            // The bottom-player flag stays false while the pager adapter and current item change
            // and is set back to true afterwards. MusicPlaylistRecyclerAdapter brackets its pager
            // updates the same way.
            Core.getInstance().getDataHolder().setPlayFromBottomPlayer(false);
            FlingAudioActivity.playerViewPagerAdapter.notifyDataSetChanged();

            // Play-next swipes to the inserted song. Add-last only swipes when the new song is the
            // sole entry in the queue.
            if(!isLast)
                FlingAudioActivity.playerViewPager.setCurrentItem(index);
            else if(Core.getInstance().getDataHolder().getPlayerQueue().size()>1)
            {

            }
            else
                FlingAudioActivity.playerViewPager.setCurrentItem(index);
            Core.getInstance().getDataHolder().setPlayFromBottomPlayer(true);

        }

        // Appending behind other queued songs leaves the current song alone. Every other path
        // makes this song current and starts it.
        if(isLast && Core.getInstance().getDataHolder().getPlayerQueue().size()>1)
        {

        }
        else
        {
            // The current song must be set before the notifies below, because onBindViewHolder
            // compares each row's id against it.
            Core.getInstance().getDataHolder().setCurrentPlaying(flingAudioModel);
            //the former one which needs to be "undoed", (make it visible.. or ivisible)
            notifyItemChanged(Core.getInstance().getDataHolder().getDancingOnSongFragPos());
            //the one this song launched
            notifyItemChanged(position);

            if(  Core.getInstance().getDataHolder().isHotel()){
                String path = Core.getInstance().getDataHolder().getCurrentPlaying().getPath();
                String album_title = Core.getInstance().getDataHolder().getCurrentPlaying().getTitle();
                // Assumes the adapter was built with a FlingAudioActivity, since the cast throws
                // otherwise.
                String song_img = ((FlingAudioActivity)context).getAlbumArtBySong(Core.getInstance().getDataHolder().getCurrentPlaying().get_id(),Core.getInstance().getDataHolder().getCurrentPlaying().getAlbum_id());
                String playlist_album_artist = Core.getInstance().getDataHolder().getCurrentPlaying().getArtist();

                ((FlingAudioActivity)context).doLoginOption(path, album_title, song_img, playlist_album_artist,"Song", 200, 2008);


            }
            else {
                // Outside hotel mode, the path is streamed as music through the adapter's own
                // MakeService, with the album id passed along.
                makeService.streamIt(Core.getInstance().getDataHolder().getCurrentPlaying().getPath(), StreamType.music,Core.getInstance().getDataHolder().getCurrentPlaying().getAlbum_id());
            }
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final FlingAudioModel item = data.get(position);

        holder.title.setText(item.getTitle());
        holder.artist.setText(item.getArtist());

        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri albumArtUri = (ContentUris.withAppendedId(sArtworkUri, item.getAlbum_id()));
        Picasso.get()
                .load(albumArtUri)
                .noFade()
                .resize(70, 70)
                .centerCrop()
                .placeholder(R.drawable.musicplaceholder)
                .into(holder.image);

        // The more button opens the queue dialog. Its two listeners run shareAction as play-next
        // or add-last, then dismiss the shared dialog.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View.OnClickListener onPlayNextListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareAction(position,false);
                        AltetiaDialogs.dialog.dismiss();
                    }
                };

                View.OnClickListener onAddLastListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        shareAction(position,true);
                        AltetiaDialogs.dialog.dismiss();
                    }
                };

                Core.getInstance().getAltetiaDialogs().queueDialog(context,onPlayNextListener, onAddLastListener,
                        item.getTitle(), item.getArtist(), item.getAlbum_id());
            }
        });

        // Tapping the row itself acts as play-next.
        holder.mainRelative.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v) {
                shareAction(position,false);
            }
        });

        // Rows are recycled, so every branch must set the indicator's visibility explicitly.
        if (Core.getInstance().getDataHolder().getCurrentPlaying() != null) {
            if (Core.getInstance().getDataHolder().getCurrentPlaying().get_id() == item.get_id()) {
                // Records this row as the indicator's position so later changes can refresh it and
                // clear the old indicator.
                Core.getInstance().getDataHolder().setDancingOnSongFragPos(position);

                holder.now.setVisibility(View.VISIBLE);
                // The layout must give the indicator an AnimationDrawable background, or this cast
                // throws.
                animationDrawable = (AnimationDrawable) holder.now.getBackground();
                animationDrawable.start();
                animationDrawable.setOneShot(false);

            } else {
                holder.now.setVisibility(View.GONE);
            }

        } else {
            holder.now.setVisibility(View.GONE);
        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView can attach the row itself.
        View inflate = inflater.inflate(R.layout.fling_audio_songs_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(inflate);

        return viewHolder;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title,artist;
        ImageView image, more, now;
        RelativeLayout mainRelative;

        public ViewHolder(View itemView) {

            super(itemView);

            title = (TextView) itemView.findViewById(R.id.fling_audio_songs_text);
            image = (ImageView) itemView.findViewById(R.id.fling_audio_songs_ImageView);
            more = (ImageView) itemView.findViewById(R.id.fling_audio_songs_more);
            artist = (TextView) itemView.findViewById(R.id.fling_audio_songs_text_artist);
            now = (ImageView) itemView.findViewById(R.id.fling_audio_songs_progress);
            mainRelative = (RelativeLayout) itemView.findViewById(R.id.fling_audio_songs_main_relative);

        }
    }
}
