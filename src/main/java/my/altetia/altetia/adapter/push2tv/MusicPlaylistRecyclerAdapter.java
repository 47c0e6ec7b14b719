/*
 * Shows the player queue as a list that can be reordered by dragging and trimmed by swiping,
 * through the RVHAdapter callbacks onItemMove and onItemDismiss. Each edit goes first to the queue
 * in Core's data holder and to FlingAudioActivity's static pager, then to dataList, so the two
 * lists must stay in the same order. The pager's current item marks the playing song, and
 * onBindViewHolder puts the animated indicator on that row. Removing the playing song moves
 * playback to a neighbour, streams it and refreshes the indicator rows in the songs fragment and
 * the artist-songs fragment. Emptying the queue clears the current song.
 */
package my.altetia.altetia.adapter.push2tv;

import android.content.ContentUris;
import android.content.Context;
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

import java.util.Collections;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.push2tv.FlingAudioActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.fragments.push2tv.SongFromArtistFragment;
import my.altetia.altetia.model.push2tv.FlingAudioModel;
import my.altetia.altetia.utils.push2tv.recyclerviewhelper.RVHAdapter;
import my.altetia.altetia.utils.push2tv.recyclerviewhelper.RVHViewHolder;

public class MusicPlaylistRecyclerAdapter extends RecyclerView.Adapter<MusicPlaylistRecyclerAdapter.ItemViewHolder> implements RVHAdapter {

    /**
     * Mirrors the data holder's player queue index for index. remove and swap rely on that when
     * they apply the same position to both lists.
     */
    private final List<FlingAudioModel> dataList;
    /**
     * Set in onCreateViewHolder and cast to FlingAudioActivity in the hotel branch of remove.
     */
    private Context mContext;
    private AnimationDrawable animationDrawable;

    public MusicPlaylistRecyclerAdapter(List<FlingAudioModel> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onItemDismiss(int position, int dir) {
        remove(position);
    }

    private void remove(int position) {

        //play has been removed as well
        int ifPlayerSet = 0;

        //currentset is reset
        int idCurrent = 0;

        FlingAudioModel currentPlaying = null;

        // The queue entry is removed before the pager is read, so the pager adapter already sees
        // the shorter queue.
        Core.getInstance().getDataHolder().getPlayerQueue().remove(position);
        Core.getInstance().getDataHolder().setPlayFromBottomPlayer(false);
        FlingAudioActivity.playerViewPagerAdapter.notifyDataSetChanged();

        final int selected = FlingAudioActivity.playerViewPager.getCurrentItem();

        // The playing song was removed. If the queue is now empty, only the empty-queue flag is
        // set. Otherwise a neighbour takes over and is started.
        if(position==selected){

            if(Core.getInstance().getDataHolder().getPlayerQueue().size()==0) {
                idCurrent = 1;
                FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
            }
            else {
                ifPlayerSet = 1;
                // Worked example: with queue [A,B,C] and the pager on B, removing index 1 leaves
                // [A,C]. Since 1 < 2, the pager stays at 1 and C takes over. Removing C at index 2
                // leaves [A,B], so the pager moves to 1 and B takes over.
                if(position< Core.getInstance().getDataHolder().getPlayerQueue().size()) {
                    FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
                    FlingAudioActivity.playerViewPager.setCurrentItem(position);
                }
                else
                {
                    FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
                    FlingAudioActivity.playerViewPager.setCurrentItem(position-1);
                }

                // The song under the pager after the re-set becomes current.
                Core.getInstance().getDataHolder().setCurrentPlaying(Core.getInstance().getDataHolder().getPlayerQueue().get(FlingAudioActivity.playerViewPager.getCurrentItem()));
                currentPlaying = Core.getInstance().getDataHolder().getCurrentPlaying();


                if(  Core.getInstance().getDataHolder().isHotel()){
                    String path = Core.getInstance().getDataHolder().getCurrentPlaying().getPath();
                    String album_title = Core.getInstance().getDataHolder().getCurrentPlaying().getTitle();
                    String song_img = ((FlingAudioActivity)mContext).getAlbumArtBySong(Core.getInstance().getDataHolder().getCurrentPlaying().get_id(),Core.getInstance().getDataHolder().getCurrentPlaying().getAlbum_id());
                    String playlist_album_artist = Core.getInstance().getDataHolder().getCurrentPlaying().getArtist();

                    ((FlingAudioActivity)mContext).doLoginOption(path, album_title, song_img, playlist_album_artist,"removeSong", 200, 2008);


                }
                else {
                    MakeService makeService = new MakeService();

                    makeService.streamIt(Core.getInstance().getDataHolder().getCurrentPlaying().getPath(), StreamType.music, Core.getInstance().getDataHolder().getCurrentPlaying().getAlbum_id());
                }
            }

        }
        else if(position<selected)
        {
            FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
            FlingAudioActivity.playerViewPager.setCurrentItem(selected-1);
        }
        else
        {
            FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
            FlingAudioActivity.playerViewPager.setCurrentItem(selected);
        }
        Core.getInstance().getDataHolder().setPlayFromBottomPlayer(true);


        // dataList changes only after the queue, so notifyItemRemoved lines up with the positions
        // the pager now uses.
        dataList.remove(position);
        notifyItemRemoved(position);


        if(ifPlayerSet==1)
        {
            // The new current song's queue row is re-bound so onBindViewHolder moves the indicator
            // to it.
            notifyItemChanged(FlingAudioActivity.playerViewPager.getCurrentItem());

            FlingAudioModel newCurrent = Core.getInstance().getDataHolder().getPlayerQueue().get(FlingAudioActivity.playerViewPager.getCurrentItem());

            RecyclerView recyclerView = FlingAudioActivity.songsFragment.recyclerView;
            if(recyclerView != null) {

                RecyclerView.Adapter songsFragadapter = recyclerView.getAdapter();
                // Clears the old indicator row in the songs fragment before marking the new
                // current song's row.
                songsFragadapter.notifyItemChanged(Core.getInstance().getDataHolder().getDancingOnSongFragPos());

                // Songs queued from the songs list carry frag type 2 and their list index, which
                // is used directly. Any other song is found by a linear id search over all songs.
                if (newCurrent.getFragType() != 2) {
                    int index = 0;
                    for (FlingAudioModel flingAudioModel : Core.getInstance().getDataHolder().getAllSongs()) {
                        if (flingAudioModel.get_id() == newCurrent.get_id()) {
                            songsFragadapter.notifyItemChanged(index);
                            break;
                        }
                        ++index;
                    }
                } else {
                    songsFragadapter.notifyItemChanged(currentPlaying.getIndex());
                }

            }

            SongFromArtistFragment songsFromArtistFragment = FlingArtistRecyclerAdapter.songFromArtistFragment;
            if(songsFromArtistFragment != null){
                RecyclerView recyclerViewArtist = songsFromArtistFragment.recyclerView;
                if(recyclerViewArtist != null) {
                    RecyclerView.Adapter songsFromArtistAdapter =recyclerViewArtist.getAdapter();
                    // The same refresh in the artist-songs fragment. Its song list is looked up by
                    // the data holder's title key.
                    songsFromArtistAdapter.notifyItemChanged(Core.getInstance().getDataHolder().getDancingOnArtistFragPos());

                    int ii = 0;
                    for(FlingAudioModel flingAudioModel : Core.getInstance().getDataHolder().getFolderArtistHashMap().get(Core.getInstance().getDataHolder().getTitleKey()).getSongs()){
                        if(flingAudioModel.get_id() == newCurrent.get_id()){
                            songsFromArtistAdapter.notifyItemChanged(ii);
                            break;
                        }
                        ++ii;
                    }
                }

            }

        }
        else
        {
            // The queue is now empty, so the current song is cleared and only the old indicator
            // rows are refreshed.
            if(idCurrent==1)
            { //  make remove current playing
                Core.getInstance().getDataHolder().setCurrentPlaying(null);

                RecyclerView recyclerView = FlingAudioActivity.songsFragment.recyclerView;
                if(recyclerView != null) {
                    RecyclerView.Adapter songsFragadapter = recyclerView.getAdapter();
                    songsFragadapter.notifyItemChanged(Core.getInstance().getDataHolder().getDancingOnSongFragPos());
                }

                SongFromArtistFragment songsFromArtistFragment = FlingArtistRecyclerAdapter.songFromArtistFragment;
                if(songsFromArtistFragment != null){

                    RecyclerView recyclerViewArtist = songsFromArtistFragment.recyclerView;

                    if(recyclerViewArtist != null) {
                        RecyclerView.Adapter songsFromArtistAdapter =recyclerViewArtist.getAdapter();
                        songsFromArtistAdapter.notifyItemChanged(Core.getInstance().getDataHolder().getDancingOnArtistFragPos());
                    }

                }
            }
        }

    }

    /**
     * Worked example: with the pager on 2, swap(2,3) moves the pager to 3, so it keeps following
     * the same song. A pager on neither position stays where it was.
     */
    private void swap(int firstPosition, int secondPosition) {

        Core.getInstance().getDataHolder().setPlayFromBottomPlayer(false);

        FlingAudioModel firstNow = Core.getInstance().getDataHolder().getPlayerQueue().get(firstPosition);
        Core.getInstance().getDataHolder().getPlayerQueue().set(firstPosition, Core.getInstance().getDataHolder().getPlayerQueue().get(secondPosition));
        Core.getInstance().getDataHolder().getPlayerQueue().set(secondPosition, firstNow);

        FlingAudioActivity.playerViewPagerAdapter.notifyDataSetChanged();

        int currentItem = FlingAudioActivity.playerViewPager.getCurrentItem();
        FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);

        if (currentItem == firstPosition) {
            FlingAudioActivity.playerViewPager.setCurrentItem(secondPosition);

        } else if (currentItem == secondPosition) {
            FlingAudioActivity.playerViewPager.setCurrentItem(firstPosition);
        } else
            FlingAudioActivity.playerViewPager.setCurrentItem(currentItem);
        Core.getInstance().getDataHolder().setPlayFromBottomPlayer(true);

        // dataList is swapped after the queue so that both keep the same order.
        Collections.swap(dataList, firstPosition, secondPosition);
        notifyItemMoved(firstPosition, secondPosition);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        swap(fromPosition, toPosition);


        // The swap is applied right away and false is returned.
        return false;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        FlingAudioModel data = dataList.get(position);

        holder.title.setText(data.getTitle());
        // Queue rows hide the more button used by song rows.
        holder.dots.setVisibility(View.GONE);
        holder.title.setText(data.getTitle());
        holder.artist.setText(data.getArtist());

        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri albumArtUri = (ContentUris.withAppendedId(sArtworkUri, data.getAlbum_id()));
        Picasso.get().load(albumArtUri).noFade().resize(70, 70).centerCrop().placeholder(R.drawable.musicplaceholder).into(holder.image);

        // Any exception in the indicator setup is only printed, which leaves the row's indicator
        // as it was.
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.now.getLayoutParams();

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The indicator is aligned right with margins in pixels, 50 on the left and 30 on the
            // right.
            layoutParams.setMargins(50, 0, 30, 0);
            holder.now.setLayoutParams(layoutParams);

            // The indicator follows the pager's current item, not the current song's id.
            if (FlingAudioActivity.playerViewPager.getCurrentItem() == position) {
                Core.getInstance().getDataHolder().setDancingOnQueueFragPos(position);

                holder.now.setVisibility(View.VISIBLE);

                animationDrawable = (AnimationDrawable) holder.now.getBackground();
                animationDrawable.start();
                animationDrawable.setOneShot(false);

            } else {
                // INVISIBLE keeps the indicator's space in the row.
                holder.now.setVisibility(View.INVISIBLE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fling_audio_songs_row, parent, false);
        mContext = parent.getContext();
        ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);

        return itemViewHolder;
    }

    /**
     * Caches the row's views. hoverBorder is shown while the row is selected for dragging and
     * hidden when the helper clears it.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements RVHViewHolder {

        final ImageView hoverBorder;
        final TextView title;
        final TextView artist;
        final ImageView image;
        final ImageView dots;
        final ImageView now;

        public ItemViewHolder(View itemView) {
            super(itemView);

            hoverBorder = (ImageView) itemView.findViewById(R.id.music_pl_hover_img);
            title = (TextView) itemView.findViewById(R.id.fling_audio_songs_text);
            artist = (TextView) itemView.findViewById(R.id.fling_audio_songs_text_artist);
            image = (ImageView) itemView.findViewById(R.id.fling_audio_songs_ImageView);
            dots = (ImageView) itemView.findViewById(R.id.fling_audio_songs_more);
            now = (ImageView) itemView.findViewById(R.id.fling_audio_songs_progress);


        }

        @Override
        public void onItemSelected(int position) {
            hoverBorder.setVisibility(View.VISIBLE);

        }

        @Override
        public void onItemClear() {
            hoverBorder.setVisibility(View.GONE);
        }

    }
}
