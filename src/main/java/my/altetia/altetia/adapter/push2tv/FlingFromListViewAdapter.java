/*
 * Binds a list of audio models to song rows, and lets each row queue its song in the shared player
 * held by the core singleton's data holder. When a model has no thumbnail, album art is decoded in
 * the background from the media store album-art URI; the row whose id matches the current song
 * gets a looping animation. Each row's more icon opens a queue dialog with two click handlers: one
 * inserts a copy of the song right after the current song, and the other appends it to the end.
 * Both handlers share the empty-queue path: the copy becomes entry 0 and the current song, the
 * activity's static player pager is given its adapter and shown, and streaming starts.
 */
package my.altetia.altetia.adapter.push2tv;

import android.annotation.SuppressLint;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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

public class FlingFromListViewAdapter extends BaseAdapter {
    Activity context;
    LayoutInflater inflater;
    List<FlingAudioModel> data;
    /**
     * Holds the copy most recently built by either queue handler; each click replaces it with a
     * new model.
     */
    FlingAudioModel audioModel;

    /**
     * Holds the animation last started by getView, overwritten whenever another matching row is
     * built.
     */
    AnimationDrawable animationDrawable;

    public FlingFromListViewAdapter(Activity pcontext, List<FlingAudioModel> pdata){
        context = pcontext;
        data = pdata;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the model's added time, not its position, so ids stay the same when rows
        // move.
        return data.get(i).getAddedTime();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view argument is ignored, so each
        // call creates its own views and click listener.
        View layout = inflater.inflate(R.layout.fling_audio_songs_row, null, true);
        TextView txtTitle = (TextView) layout.findViewById(R.id.fling_audio_songs_text);
        ImageView imageView = (ImageView) layout.findViewById(R.id.fling_audio_songs_ImageView);
        final ImageView imageMore = (ImageView) layout.findViewById(R.id.fling_audio_songs_more);
        TextView txtAlbum = layout.findViewById(R.id.fling_audio_songs_text_artist);

        ImageView progress = layout.findViewById(R.id.fling_audio_songs_progress);

        final FlingAudioModel item = (FlingAudioModel) getItem(i);
        txtTitle.setText(item.getTitle());
        txtAlbum.setText(item.getArtist());
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.album_placeholder));//set placeholder

        // With no thumbnail on the model, the placeholder stays until the background task decodes
        // art by album id; the decoded bitmap is only set on the view and is not stored on the
        // model.
        if (item.getThumb()==null){
            new LoadAlbumArtAsync(imageView, i).execute();
        }
        else {
            imageView.setImageBitmap(item.getThumb());
        }

        imageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Queue the song right after the one currently playing
                View.OnClickListener autoWifi1 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Queues a new model that copies the song's fields rather than the list
                        // item itself, stamped with the data holder's counter as its added time,
                        // which the queue adapter later returns as the item id.
                        audioModel = new FlingAudioModel();
                        audioModel.setTitle(item.getTitle());
                        audioModel.setPath(item.getPath());
                        audioModel.setAlbum(item.getAlbum());
                        audioModel.setAlbum_id(item.getAlbum_id());
                        audioModel.setArtist(item.getArtist());
                        audioModel.setArtist_id(item.getArtist_id());
                        audioModel.setDuration(item.getDuration());
                        audioModel.set_id(item.get_id());
                        audioModel.setAddedTime(Core.getInstance().getDataHolder().getCounter());
                        if (Core.getInstance().getDataHolder().getPlayerQueue().size() > 0) {
                            if (Core.getInstance().getDataHolder().getCurrentPlaying() != null) {
                                // indexOf matches by equals; with the current song at index 2 the
                                // copy goes to index 3 and later entries shift up by one, and if
                                // the current song is not in the queue indexOf gives -1, so the
                                // copy lands at index 0.
                                int currentSongPosition = Core.getInstance().getDataHolder().getPlayerQueue().indexOf(Core.getInstance().getDataHolder().getCurrentPlaying());
                                Core.getInstance().getDataHolder().getPlayerQueue().add(currentSongPosition + 1, audioModel);
                            }
                            else {
                                // Songs are queued but none is current, so the copy is passed
                                // position 1 through the data holder's indexed add.
                                Core.getInstance().getDataHolder().addToQueue(1, audioModel);
                            }

                            // The pager already has its adapter on this path, so a refresh is
                            // enough; the dialog is closed through the dialog helper's static
                            // reference.
                            FlingAudioActivity.playerViewPagerAdapter.notifyDataSetChanged();
                            AltetiaDialogs.dialog.dismiss();
                        } else {
                            // Empty queue: the song becomes entry 0 and the current song, the player
                            // pager gets its adapter and is shown, and streaming of entry 0 starts
                            // right away.
                            Core.getInstance().getDataHolder().addToQueue(0, audioModel);
                            FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
                            FlingAudioActivity.playerSetVisible();
                            Core.getInstance().getDataHolder().setCurrentPlaying(Core.getInstance().getDataHolder().getPlayerQueue().get(0));
                            new MakeService().streamIt(Core.getInstance().getDataHolder().getPlayerQueue().get(0).getPath(), StreamType.music);

                            AltetiaDialogs.dialog.dismiss();
                        }
                        // Rebuilds these rows so the playing-row animation follows any change of
                        // the current song.
                        notifyDataSetChanged();
                    }
                };

                // Append the song to the end of the queue
                View.OnClickListener autoWifi2 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioModel = new FlingAudioModel();
                        audioModel.setTitle(item.getTitle());
                        audioModel.setPath(item.getPath());
                        audioModel.setAlbum(item.getAlbum());
                        audioModel.setAlbum_id(item.getAlbum_id());
                        audioModel.setArtist(item.getArtist());
                        audioModel.setArtist_id(item.getArtist_id());
                        audioModel.setDuration(item.getDuration());
                        audioModel.set_id(item.get_id());
                        audioModel.setAddedTime(Core.getInstance().getDataHolder().getCounter());
                        // A non-empty queue only gets the copy at its end and a pager refresh; an
                        // empty one takes the same start-playing path as the first handler.
                        if (Core.getInstance().getDataHolder().getPlayerQueue().size()>0) {
                            Core.getInstance().getDataHolder().addToQueue(audioModel); //Add to last
                            FlingAudioActivity.playerViewPagerAdapter.notifyDataSetChanged();
                            AltetiaDialogs.dialog.dismiss();
                        }
                        else {
                            Core.getInstance().getDataHolder().addToQueue(0, audioModel);
                            FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
                            FlingAudioActivity.playerSetVisible();
                            Core.getInstance().getDataHolder().setCurrentPlaying(Core.getInstance().getDataHolder().getPlayerQueue().get(0));
                            new MakeService().streamIt(Core.getInstance().getDataHolder().getPlayerQueue().get(0).getPath(), StreamType.music);
                            AltetiaDialogs.dialog.dismiss();
                        }
                        notifyDataSetChanged();
                    }
                };

                // Nothing is queued until one of the two handlers runs; the dialog receives them
                // together with the song's title, artist and album id.
                Core.getInstance().getAltetiaDialogs().queueDialog(context, autoWifi1, autoWifi2, item.getTitle(), item.getArtist(), item.getAlbum_id());
            }

        });

        // Any exception while starting the animation, such as a background that is not an
        // AnimationDrawable, is printed and the row is still returned.
        try{
            if (Core.getInstance().getDataHolder().getCurrentPlaying()!=null){
                if (Core.getInstance().getDataHolder().getCurrentPlaying().get_id() == item.get_id()){
                    progress.setVisibility(View.VISIBLE);
                    animationDrawable = (AnimationDrawable) progress .getBackground();
                    animationDrawable.start();
                    // Makes the frame sequence loop instead of stopping after one pass.
                    animationDrawable.setOneShot(false);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return layout;
    }

    /**
     * Appends the album id to the album-art content URI, so album 42 becomes .../albumart/42, then
     * decodes the stream. It throws FileNotFoundException when the resolver has no art for that
     * album and returns null when the data cannot be decoded. The stream is closed in either case.
     */
    private Bitmap getAlbumArt(long album_id) throws FileNotFoundException {

        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
        InputStream in = context.getContentResolver().openInputStream(uri);
        Bitmap artworkChosen;
        try {
            artworkChosen = BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        return artworkChosen;
    }

    /**
     * Fetches one row's art off the main thread and sets it on that row's ImageView on the main
     * thread, but only when decoding gave a bitmap; a failure is printed and the placeholder
     * stays.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadAlbumArtAsync extends AsyncTask<Void, Void, Void>{

        Bitmap bitmap;
        ImageView imageView;
        int position;
        LoadAlbumArtAsync(ImageView imageView,int pposition){
            this.imageView = imageView;
            position = pposition;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The album id is read from the adapter's list by position when the task runs, not
                // when the task was created.
                bitmap = getAlbumArt(data.get(position).getAlbum_id());
            }catch (Exception e){ e.printStackTrace(); }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (bitmap!=null){
                imageView.setImageBitmap(bitmap);

            }
            super.onPostExecute(aVoid);
        }
    }
}
