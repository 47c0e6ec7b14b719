/*
 * Shows an album's tracks as numbered rows with title and formatted duration, and turns taps into
 * changes to the player queue held by the Core singleton's data holder. Tapping a row copies the
 * track into a new FlingAudioModel, inserts it one past the pager's current page (or as the first
 * entry when the queue is empty), marks it as currently playing and starts it, through the
 * activity's login option when isHotel is set or by streaming otherwise. The "more" icon opens a
 * queue dialog whose two listeners insert the copy either next or at the end, and both dismiss the
 * shared static dialog. Every handler reaches into FlingAudioActivity's static pager and pager
 * adapter, so those must be set up before any row is tapped.
 */
package my.altetia.altetia.adapter.push2tv;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.push2tv.FlingAudioActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.AltetiaDialogs;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.model.push2tv.FlingAudioModel;

public class FlingFromAlbumRecyclerAdapter extends RecyclerView.Adapter<FlingFromAlbumRecyclerAdapter.ViewHolder> {

    LayoutInflater inflater;
    Activity context;
    List<FlingAudioModel> data;
    AnimationDrawable animationDrawable;
    MakeService makeService;

    /**
     * Holds the copy built by the most recent click on any row; each click replaces it, so it only
     * has meaning inside the handler that just assigned it.
     */
    FlingAudioModel audioModel;

    public FlingFromAlbumRecyclerAdapter(Activity context, List<FlingAudioModel> data){
        this.context=context;
        this.data=data;
        inflater= LayoutInflater.from(context);

        // Created once per adapter and used by the row-tap handler; the two queue-dialog listeners
        // build their own local instance instead.
        makeService=new MakeService();
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds with integer division and
     * remainders, for example 3,725,000 ms gives 1 hour, remainder 125,000, then 2 minutes and 5
     * seconds, so "01:02:05", while 185,000 ms gives "03:05". Hours are not capped, so 36,000,000
     * ms gives "10:00:00".
     */
    private String getTimeString(long duration) { // Getting Time in Duration 00:00 00:00:00 etc
        StringBuffer buf = new StringBuffer();

        int hours = (int) (duration / (1000 * 60 * 60));
        int minutes = (int) ((duration % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((duration % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

        // The hour field is left out entirely for anything under one hour, so short tracks show
        // only minutes and seconds.
        if (hours == 0) {
            buf.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
        } else {
            buf.append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
        }

        return buf.toString();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View myView=inflater.inflate(R.layout.song_from_album_row,parent,false);
        ViewHolder myViewHolder=new ViewHolder(myView);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final FlingAudioModel model=data.get(position);

        // Pads the 1-based row number to at least two digits: position 0 shows "01", position 11
        // shows "12", and position 99 shows "100".
        NumberFormat formatter = new DecimalFormat("00");
        holder.counter.setText(formatter.format(position+1));

        holder.songTitle.setText(model.getTitle());

        // A duration that is not a whole number is logged, and the duration view is cleared.
        try{
            // The model keeps the duration as text, and the parsed number is read as milliseconds
            // by getTimeString.
            holder.duration.setText(getTimeString(Long.parseLong(model.getDuration())));
        }
        catch (NumberFormatException n){
            n.printStackTrace();
            holder.duration.setText("");
        }
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inserts the copy so it plays next, but when the queue already has entries it
                // does not change what is playing and only refreshes the pager's pages.
                View.OnClickListener playNext = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        audioModel = new FlingAudioModel();
                        audioModel.setTitle(model.getTitle());
                        audioModel.setPath(model.getPath());
                        audioModel.setAlbum(model.getAlbum());
                        audioModel.setAlbum_id(model.getAlbum_id());
                        audioModel.setArtist(model.getArtist());
                        audioModel.setArtist_id(model.getArtist_id());
                        audioModel.setDuration(model.getDuration());
                        audioModel.set_id(model.get_id());
                        // Tags the copy with the data holder's current counter value as its added
                        // time.
                        audioModel.setAddedTime(Core.getInstance().getDataHolder().getCounter());

                        //Adding to queue
                        if (Core.getInstance().getDataHolder().getPlayerQueue().size() > 0) {
                            // One past the pager's current page puts the track directly after the
                            // one being shown.
                            Core.getInstance().getDataHolder().addToQueue(FlingAudioActivity.playerViewPager.getCurrentItem() + 1, audioModel);
                            FlingAudioActivity.playerViewPagerAdapter.notifyDataSetChanged();
                            AltetiaDialogs.dialog.dismiss();
                        } else {
                            Core.getInstance().getDataHolder().addToQueue(0, audioModel);
                            // With an empty queue the adapter is attached to the pager anew, the
                            // player is shown, and the single entry at index 0 becomes the current
                            // track and starts streaming.
                            FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
                            FlingAudioActivity.playerSetVisible();
                            Core.getInstance().getDataHolder().setCurrentPlaying(Core.getInstance().getDataHolder().getPlayerQueue().get(0));
                            // This local instance hides the adapter's field, and this streamIt
                            // call passes no album id, unlike the row-tap handler.
                            MakeService makeService = new MakeService();
                            makeService.streamIt(Core.getInstance().getDataHolder().getPlayerQueue().get(0).getPath(),StreamType.music);
                            AltetiaDialogs.dialog.dismiss();
                        }
                    }

                };

                // Same as playNext except that, when the queue already has entries, the copy is
                // appended with the index-free addToQueue rather than inserted after the current
                // page.
                View.OnClickListener addToEnd = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        audioModel = new FlingAudioModel();
                        audioModel.setTitle(model.getTitle());
                        audioModel.setPath(model.getPath());
                        audioModel.setAlbum(model.getAlbum());
                        audioModel.setAlbum_id(model.getAlbum_id());
                        audioModel.setArtist(model.getArtist());
                        audioModel.setArtist_id(model.getArtist_id());
                        audioModel.setDuration(model.getDuration());
                        audioModel.set_id(model.get_id());
                        audioModel.setAddedTime(Core.getInstance().getDataHolder().getCounter());

                        //Adding to queue
                        if (Core.getInstance().getDataHolder().getPlayerQueue().size() > 0) {
                            Core.getInstance().getDataHolder().addToQueue(audioModel);
                            FlingAudioActivity.playerViewPagerAdapter.notifyDataSetChanged();
                            AltetiaDialogs.dialog.dismiss();
                        } else {
                            Core.getInstance().getDataHolder().addToQueue(0, audioModel);
                            FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
                            FlingAudioActivity.playerSetVisible();
                            Core.getInstance().getDataHolder().setCurrentPlaying(Core.getInstance().getDataHolder().getPlayerQueue().get(0));
                            MakeService makeService = new MakeService();
                            makeService.streamIt(Core.getInstance().getDataHolder().getPlayerQueue().get(0).getPath(),StreamType.music);
                            AltetiaDialogs.dialog.dismiss();
                        }
                    }
                };

                // Hands both listeners to the dialog along with title, artist and album id; the
                // listeners themselves close the dialog after acting.
                Core.getInstance().getAltetiaDialogs().queueDialog(context,playNext,addToEnd,model.getTitle(),model.getArtist(),model.getAlbum_id());
            }
        });

        //Playing Song
        holder.mainRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh copy is queued, so the queue entry is a separate object from the model
                // backing this row.
                audioModel = new FlingAudioModel();
                audioModel.setTitle(model.getTitle());
                audioModel.setPath(model.getPath());
                audioModel.setAlbum(model.getAlbum());
                audioModel.setAlbum_id(model.getAlbum_id());
                audioModel.setArtist(model.getArtist());
                audioModel.setArtist_id(model.getArtist_id());
                audioModel.setDuration(model.getDuration());
                audioModel.set_id(model.get_id());
                audioModel.setAddedTime(Core.getInstance().getDataHolder().getCounter());

                //Adding to queue
                if (Core.getInstance().getDataHolder().getPlayerQueue().size() > 0) {
                    // The copy is made current first and then read back through getCurrentPlaying
                    // for the insert, so both the current track and the new queue entry are the
                    // same object.
                    Core.getInstance().getDataHolder().setCurrentPlaying(audioModel);
                    Core.getInstance().getDataHolder().addToQueue(FlingAudioActivity.playerViewPager.getCurrentItem() + 1, Core.getInstance().getDataHolder().getCurrentPlaying());
                    // The pager adapter is refreshed before the page change below, so the page
                    // count already includes the new entry when the pager moves to it.
                    FlingAudioActivity.playerViewPagerAdapter.notifyDataSetChanged();
                    // Clears the bottom-player flag before the page change, marking this switch as
                    // coming from the list.
                    Core.getInstance().getDataHolder().setPlayFromBottomPlayer(false);
                    FlingAudioActivity.playerViewPager.setCurrentItem(FlingAudioActivity.playerViewPager.getCurrentItem() + 1);

                    // In hotel mode playback goes through the activity's doLoginOption with path,
                    // title, album art, artist and a source label, instead of streaming straight
                    // away.
                    if (Core.getInstance().getDataHolder().isHotel()) {
                        ((FlingAudioActivity) context).doLoginOption(audioModel.getPath(),
                                audioModel.getTitle(),
                                ((FlingAudioActivity) context).getAlbumArtBySong(audioModel.get_id(),
                                        audioModel.getAlbum_id()),
                                audioModel.getArtist(),
                                "AlbumSong",
                                200,
                                2008);

                    } else {
                        makeService.streamIt(audioModel.getPath(), StreamType.music,audioModel.getAlbum_id());
                    }
                    // Redraws this list after the current track changes.
                    notifyDataSetChanged();
                } else {
                    // The index-free add puts the copy at position 0 of the empty queue, which is
                    // why the code below reads it back with get(0).
                    Core.getInstance().getDataHolder().addToQueue(audioModel);
                    FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
                    FlingAudioActivity.playerSetVisible();
                    Core.getInstance().getDataHolder().setCurrentPlaying(Core.getInstance().getDataHolder().getPlayerQueue().get(0));
                    if (Core.getInstance().getDataHolder().isHotel()) {
                        ((FlingAudioActivity) context).doLoginOption(Core.getInstance().getDataHolder().getPlayerQueue().get(0).getPath(),
                                Core.getInstance().getDataHolder().getPlayerQueue().get(0).getTitle(),
                                ((FlingAudioActivity) context).getAlbumArtBySong(Core.getInstance().getDataHolder().getPlayerQueue().get(0).get_id(),
                                        Core.getInstance().getDataHolder().getPlayerQueue().get(0).getAlbum_id()),
                                Core.getInstance().getDataHolder().getPlayerQueue().get(0).getArtist(),
                                "AlbumSong",
                                200,
                                2008);

                    } else {
                        makeService.streamIt(Core.getInstance().getDataHolder().getPlayerQueue().get(0).getPath(), StreamType.music,Core.getInstance().getDataHolder().getPlayerQueue().get(0).getAlbum_id());
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed to the constructor, so changes to that list need a
        // notify call to show.
        return data.size();
    }

    /**
     * Looks up the five row views once per inflated row from song_from_album_row so binding does
     * not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        TextView counter, songTitle, duration;
        ImageView more;
        RelativeLayout mainRelative;

        public ViewHolder(View itemView) {
            super(itemView);

            counter=(TextView)itemView.findViewById(R.id.song_from_album_row_counter);
            songTitle=(TextView)itemView.findViewById(R.id.song_from_album_row_songTitle);
            duration=(TextView)itemView.findViewById(R.id.song_from_album_row_songDuration);
            more=(ImageView) itemView.findViewById(R.id.song_from_album_row_more);

            mainRelative=(RelativeLayout)itemView.findViewById(R.id.song_from_album_row_mainRelative);
        }
    }
}
