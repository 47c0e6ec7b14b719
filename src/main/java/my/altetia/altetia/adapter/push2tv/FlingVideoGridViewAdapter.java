/*
 * Backs a grid of videos in which each cell shows the clip's duration as mm:ss or hh:mm:ss, plus a
 * thumbnail. The first time a cell is shown, LoadImageAsync builds the thumbnail on a background
 * thread and stores it on the model. Later getView calls for that position reuse the stored
 * bitmap. decodeFile is a separate helper that reads an image file downsampled by a power of two.
 */
package my.altetia.altetia.adapter.push2tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.model.push2tv.FlingVideoModel;

public class FlingVideoGridViewAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<FlingVideoModel> data;

    public FlingVideoGridViewAdapter(Context context, List<FlingVideoModel> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Splits millis into hours, minutes and seconds. For example, 3725000 gives 1, 2 and 5, so the
     * result is "01:02:05". 65000 gives "01:05" because hours are omitted when zero.
     */
    private String getTimeString(long millis) {
        StringBuffer buf = new StringBuffer();

        int hours = (int) (millis / (1000 * 60 * 60));
        int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

        if (hours == 0) {
            buf
                    .append(String.format("%02d", minutes))
                    .append(":")
                    .append(String.format("%02d", seconds));
        } else {
            buf
                    .append(String.format("%02d", hours))
                    .append(":")
                    .append(String.format("%02d", minutes))
                    .append(":")
                    .append(String.format("%02d", seconds));
        }

        return buf.toString();
    }

    /**
     * The first decode pass only reads bounds, so it gets the width and height without allocating
     * pixels. A new stream is opened for the second pass. Returns null on IOException.
     */
    private Bitmap decodeFile(File f) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            final int REQUIRED_SIZE = 70;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Doubles the scale while halving again would keep both sides at 70 or more. For
            // example, 1000x800 stops at scale 8 and decodes to about 125x100.
            while (true) {
                if (width_tmp / scale / 2 < REQUIRED_SIZE
                        || height_tmp / scale / 2 < REQUIRED_SIZE)
                {
                    break;
                }
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(in, null, o2);
            }
        } catch (IOException e) {
        }
        return null;
    }

    @Override
    public int getCount() {
        // data must be non-null here, unlike the null check in the song adapter.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        rowView = inflater.inflate(R.layout.fling_video_grid_row, null, true);
        TextView textTitle = (TextView) rowView.findViewById(R.id.fling_image_row_text);
        ImageView image = (ImageView) rowView.findViewById(R.id.fling_image_row_ImageView);

        FlingVideoModel audioModel = (FlingVideoModel) getItem(position);
        // The duration is stored as a string of milliseconds. A null duration shows blank text,
        // and a non-numeric one throws NumberFormatException.
        if(audioModel.getDuration()!=null) {
            textTitle.setText(getTimeString(Long.parseLong(audioModel.getDuration())));
        } else
            textTitle.setText(null);


        if (audioModel.getThumb() == null)
            new LoadImageAsync(audioModel.getPath(), image, position).execute();
        else
            image.setImageBitmap(audioModel.getThumb());

        return rowView;
    }

    class GridViewHolder {

        public TextView title;
        public ImageView image;

        public GridViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.fling_image_row_text);
            image = (ImageView) view.findViewById(R.id.fling_image_row_ImageView);
        }

    }

    /**
     * doInBackground runs off the UI thread, creates a MINI_KIND thumbnail and stores it on the
     * model at position. onPostExecute, on the UI thread, sets the bitmap on the ImageView
     * captured at creation. If no thumbnail is produced, the model keeps null and the next getView
     * starts another task.
     */
    class LoadImageAsync extends AsyncTask<Void, Void, Void> {

        String path;
        Bitmap bitmap;
        ImageView imageView;
        int position;

        LoadImageAsync(String path, ImageView imageView, int position) {
            this.path = path;
            this.imageView = imageView;
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... params) {

            bitmap = ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Video.Thumbnails.MINI_KIND);

            data.get(position).setThumb(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            imageView.setImageBitmap(bitmap);
            super.onPostExecute(aVoid);
        }
    }

}
