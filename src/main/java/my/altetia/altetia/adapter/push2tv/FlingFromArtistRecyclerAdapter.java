/*
 * Shows an artist's tracks with title, artist and album art, animating an indicator on the row
 * whose id matches the currently playing track. Row taps and the two queue-dialog choices all go
 * through shareAction, which either inserts the track after the pager's current page and plays it,
 * or appends it and plays it only when it is the first entry. Album art loads in a background task
 * from the media store's album-art content URI; a placeholder is shown first and a position tag on
 * the image view stops a late result from landing on a recycled row. Queue, current track and
 * player pager are shared with FlingAudioActivity's statics and the Core data holder.
 */
package my.altetia.altetia.adapter.push2tv;

import android.app.Activity;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.push2tv.FlingAudioActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.AltetiaDialogs;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.model.push2tv.FlingAudioModel;

public class FlingFromArtistRecyclerAdapter extends RecyclerView.Adapter<FlingFromArtistRecyclerAdapter.ViewHolder> {
    LayoutInflater inflater;
    Activity context;
    List<FlingAudioModel> data;
    AnimationDrawable animationDrawable;
    /**
     * Assigned in onCreateViewHolder rather than the constructor, so it is only set once a row has
     * been created; shareAction is reached only from bound rows.
     */
    MakeService makeService;

    FlingAudioModel audioModel;

    public FlingFromArtistRecyclerAdapter(Activity context, List<FlingAudioModel> data){
    this.context=context;
    this.data=data;

    inflater= LayoutInflater.from(context);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        makeService=new MakeService();
        View myView=inflater.inflate(R.layout.fling_audio_songs_row,parent,false);
        ViewHolder myViewHolder=new ViewHolder(myView);

        return myViewHolder;
    }

    private Bitmap getAlbumArt(long album_id) throws FileNotFoundException {
        Bitmap bitmap = null;
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, album_id);

        InputStream inputStream = null;
        inputStream = context.getContentResolver().openInputStream(albumArtUri);
        try {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return bitmap;
    }

    /**
     * Refreshes the player pager's pages and then makes the player visible.
     */
    void playerPosition(){
        FlingAudioActivity.playerViewPagerAdapter.notifyDataSetChanged();
        FlingAudioActivity.playerSetVisible();
    }

    public void shareAction(int position, boolean isAddToEnd) {

        int id;
        FlingAudioModel model = data.get(position);
        // These setters change the list's own model, not a copy, so the queued entry and this row
        // share one object.
        model.setFragType(1);
        model.setIndex(position);


        // Traces: queue of 3 on page 1, play next gives id 2, insert, set page 2, play. Add to end
        // on an empty queue gives id 0, size becomes 1, page 0, play. Add to end on a queue of 3
        // gives id 3 and appends without changing page or playback. The else branch runs only for
        // play next on an empty queue.
        if (isAddToEnd || Core.getInstance().getDataHolder().getPlayerQueue().size() > 0) {
            if (!isAddToEnd)
                id = FlingAudioActivity.playerViewPager.getCurrentItem() + 1;
            else
                id = Core.getInstance().getDataHolder().getPlayerQueue().size();

            Core.getInstance().getDataHolder().addToQueue(id, model);

            if (id <= Core.getInstance().getDataHolder().getPlayerQueue().size()) {
                // Re-attaching the adapter makes the pager rebuild all its pages from the updated
                // queue.
                FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
            }
            Core.getInstance().getDataHolder().setPlayFromBottomPlayer(false);
            FlingAudioActivity.playerViewPagerAdapter.notifyDataSetChanged();

            if (!isAddToEnd || Core.getInstance().getDataHolder().getPlayerQueue().size() <= 1)
                FlingAudioActivity.playerViewPager.setCurrentItem(id);


        } else {
            Core.getInstance().getDataHolder().addToQueue(model);
            FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
            FlingAudioActivity.playerSetVisible();

        }
        // Playback starts for play next, or for add to end when the queue now holds at most one
        // entry.
        if (!(isAddToEnd) || Core.getInstance().getDataHolder().getPlayerQueue().size() <= 1) {
            Core.getInstance().getDataHolder().setCurrentPlaying(model);
            // Redraws the list so the playing indicator moves to the newly current row.
            notifyDataSetChanged();

            // Hotel mode routes through the activity's doLoginOption with an "ArtisSong" label;
            // otherwise the current track is streamed directly with its album id.
            if (Core.getInstance().getDataHolder().isHotel()) {
                ((FlingAudioActivity) context).doLoginOption(Core.getInstance().getDataHolder().getCurrentPlaying().getPath(),
                        Core.getInstance().getDataHolder().getCurrentPlaying().getTitle(),
                        ((FlingAudioActivity) context).getAlbumArtBySong(Core.getInstance().getDataHolder().getCurrentPlaying().get_id(),
                                Core.getInstance().getDataHolder().getCurrentPlaying().getAlbum_id()),
                        Core.getInstance().getDataHolder().getCurrentPlaying().getArtist(),
                        "ArtisSong",
                        200,
                        2008);

            } else {
                makeService.streamIt(Core.getInstance().getDataHolder().getCurrentPlaying().getPath(),
                        StreamType.music,
                        Core.getInstance().getDataHolder().getCurrentPlaying().getAlbum_id());
            }
        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final FlingAudioModel model=data.get(position);

        holder.title.setText(model.getTitle());
        holder.artist.setText(model.getArtist());

        // The placeholder is set and the row's position stored as tag before any loading, so a
        // recycled view never keeps a previous row's art while the new one loads.
        holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.musicplaceholder));
        holder.image.setTag(position);

        // A thumbnail already on the model is used directly; otherwise the background task loads
        // it, and the loaded bitmap is only set on the view.
        if(model.getThumb()==null)
            new LoadAlbumArtAsync(holder.image,position).execute();
        else
            holder.image.setImageBitmap(model.getThumb());


        holder.mainRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A plain row tap behaves like play next.
                shareAction(position,false);
            }
        });

        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View.OnClickListener playNext = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        shareAction(position, false);
                        AltetiaDialogs.dialog.dismiss();

                    }

                };

                View.OnClickListener addToEnd = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        shareAction(position, true);
                        AltetiaDialogs.dialog.dismiss();
                    }
                };

                Core.getInstance().getAltetiaDialogs().queueDialog(context, playNext, addToEnd, model.getTitle(), model.getArtist(), model.getAlbum_id());
            }
        });

        // Views are recycled, so the indicator must be hidden explicitly on every row that is not
        // the current track.
        if (Core.getInstance().getDataHolder().getCurrentPlaying() != null)
        {
            if (Core.getInstance().getDataHolder().getCurrentPlaying().get_id() == model.get_id()) {
                // Records which list position shows the playing indicator in the shared data
                // holder.
                Core.getInstance().getDataHolder().setDancingOnArtistFragPos(position);
                holder.now.setVisibility(View.VISIBLE);
                animationDrawable = (AnimationDrawable) holder.now.getBackground();
                animationDrawable.start();
                // Disabling one-shot keeps the indicator animation looping rather than stopping
                // after one pass.
                animationDrawable.setOneShot(false);
            }
            else
                holder.now.setVisibility(View.GONE);
        } else
            holder.now.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
      TextView title;
      TextView artist;
        ImageView image, more, now;
        RelativeLayout mainRelative;
        public  ViewHolder(View itemView){
            super(itemView);

            title=(TextView)itemView.findViewById(R.id.fling_audio_songs_text);
            image=(ImageView)itemView.findViewById(R.id.fling_audio_songs_ImageView);
            more=(ImageView)itemView.findViewById(R.id.fling_audio_songs_more);
            artist=(TextView)itemView.findViewById(R.id.fling_audio_songs_text_artist);
            now=(ImageView)itemView.findViewById(R.id.fling_audio_songs_progress);

            mainRelative=(RelativeLayout)itemView.findViewById(R.id.fling_audio_songs_main_relative);
        }
    }

    /**
     * Reads album art off the main thread; any failure, including the FileNotFoundException for
     * albums without art, is logged and leaves the bitmap null.
     */
    class LoadAlbumArtAsync extends AsyncTask<Void,Void,Void>{

        ImageView imageView;
        int position;
        Bitmap bitmap;

        LoadAlbumArtAsync(ImageView imageView,int position){
            this.imageView=imageView;
            this.position=position;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                bitmap=getAlbumArt(data.get(position).getAlbum_id());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The tag was stored as a boxed Integer by setTag(position), so it is compared with
            // equals; a mismatch means the view was rebound to another row and the result is
            // dropped.
            if(bitmap!=null && Integer.valueOf(position).equals(imageView.getTag()))
             imageView.setImageBitmap(bitmap);

            super.onPostExecute(aVoid);
        }
    }
}
