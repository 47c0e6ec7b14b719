/*
 * Shows the shared player queue from the core's data holder as song rows, reading the queue
 * directly on every call rather than from a list of its own. Each row's art is loaded by Picasso
 * from the media store album-art URI for the song's album id. While building each row it also
 * moves the activity's static player pager to the current song's index, and animates the row whose
 * index equals the pager's current item. The data holder's play-from-bottom-player flag is false
 * only during that pager move.
 */
package my.altetia.altetia.adapter.push2tv;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.push2tv.FlingAudioActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.push2tv.FlingAudioModel;

public class FlingQueueListViewAdapter extends BaseAdapter {
    LayoutInflater inflater;
    AnimationDrawable animationDrawable;
    Context context;

    public FlingQueueListViewAdapter(Context pcontext, List<FlingAudioModel> pdata){
        context = pcontext;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return Core.getInstance().getDataHolder().getPlayerQueue().size();
    }

    @Override
    public Object getItem(int i) {
        return Core.getInstance().getDataHolder().getPlayerQueue().get(i);
    }

    @Override
    public long getItemId(int i) {
        // This is the added time that the from-list adapter stamps from the data holder's counter
        // when it queues a song.
        return Core.getInstance().getDataHolder().getPlayerQueue().get(i).getAddedTime();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View layout = inflater.inflate(R.layout.fling_audio_songs_row, null, true);
        TextView txtTitle = layout.findViewById(R.id.fling_audio_songs_text);
        TextView txtArtist = layout.findViewById(R.id.fling_audio_songs_text_artist);
        ImageView imageView = layout.findViewById(R.id.fling_audio_songs_ImageView);
        ImageView imageMore = layout.findViewById(R.id.fling_audio_songs_more);
        ImageView progress = layout.findViewById(R.id.fling_audio_songs_progress);
        // The more icon is hidden but keeps its space in the row, so queue rows do not open the
        // queue dialog.
        imageMore.setVisibility(View.INVISIBLE);
        FlingAudioModel item = (FlingAudioModel) getItem(i);
        txtTitle.setText(item.getTitle());
        txtArtist.setText(item.getArtist());
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.album_placeholder));//set placeholder

        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri uri = ContentUris.withAppendedId(sArtworkUri, item.getAlbum_id());

        // Picasso shows its own placeholder over the one set above until the art arrives, without
        // the fade-in, cropped to 70×70.
        Picasso.get().load(uri).noFade().resize(70,70).centerCrop().placeholder(R.drawable.musicplaceholder).into(imageView);

        try {

            // If the current song is null or not in the queue, indexOf gives -1.
            int trackPlayingPosition = Core.getInstance().getDataHolder().getPlayerQueue().indexOf(Core.getInstance().getDataHolder().getCurrentPlaying());
            // This adapter reset and pager move run again for every row that is bound.
            FlingAudioActivity.playerViewPager.setAdapter(FlingAudioActivity.playerViewPagerAdapter);
            Core.getInstance().getDataHolder().setPlayFromBottomPlayer(false);
            FlingAudioActivity.playerViewPager.setCurrentItem(trackPlayingPosition);
            Core.getInstance().getDataHolder().setPlayFromBottomPlayer(true);

            // Compares the pager's resulting page with this row's index, so the highlight follows
            // the pager position rather than song ids.
            if (FlingAudioActivity.playerViewPager.getCurrentItem() == i){
                progress.setVisibility(View.VISIBLE);
                animationDrawable = (AnimationDrawable) progress .getBackground();
                animationDrawable.start();
                animationDrawable.setOneShot(false);
            }
            else {
                progress.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return layout;
    }
}
