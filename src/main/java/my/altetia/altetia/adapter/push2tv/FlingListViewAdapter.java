/*
 * Backs a list of either image models or video models, chosen by the constructor and the isVideo
 * flag; each row has a title and a thumbnail and is recycled through a holder tag. Image rows load
 * a 100×100 cropped thumbnail with Picasso. Video rows use a Picasso LruCache keyed by file path
 * and created on first use; on a miss they start a background task that builds the thumbnail and
 * caches it. The path is also set as the ImageView's tag, so a task that finishes after its row
 * was reused does not overwrite the new image. A Picasso request handler for a video URI scheme is
 * declared here as well.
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

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.model.push2tv.FlingImageModel;
import my.altetia.altetia.model.push2tv.FlingVideoModel;

public class FlingListViewAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<FlingImageModel> data;
    List<FlingVideoModel> videoData;

    /**
     * Picks which list every adapter method reads; it stays false unless the video constructor
     * sets it.
     */
    boolean isVideo;

    /**
     * Maps a file path to its video thumbnail; it is built from the context on the first video
     * bind.
     */
    private LruCache thumbnailCache;

    public FlingListViewAdapter(Context context, List<FlingImageModel> data, boolean isVideo) {

        this.context = context;
        this.data = data;

        inflater = LayoutInflater.from(context);
    }

    /**
     * The list comes first here and second in the other constructor; both lists have the same
     * erased type, and only this order lets the two overloads exist together.
     */
    public FlingListViewAdapter(List<FlingVideoModel> data, Context context, boolean isVideo) {

        this.context = context;
        this.videoData = data;
        this.isVideo = isVideo;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Decodes a file at a power-of-two sample size. A bounds-only pass reads the size, then the
     * scale doubles while both halved dimensions stay at least 70. For 640×480 the scale goes 1,
     * 2, 4 and stops at 4, because 640/4/2=80 but 480/4/2=60, giving a 160×120 bitmap. It returns
     * null if the file is missing.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;

        final int MAX_SIZE = 70;

        int scale = 1;

        try {
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fis, null, o);

            while (o.outWidth / scale / 2 >= MAX_SIZE && o.outHeight / scale / 2 >= MAX_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A second stream is opened because the bounds pass has already consumed the first
            // one.
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
        } catch (FileNotFoundException e) {
            return null;
        }
        return b;
    }
    @Override
    public int getCount() {
        if (isVideo){
            return videoData.size();

        }else {
            return data.size();
        }

    }

    @Override
    public Object getItem(int position) {
        if (isVideo){
            return videoData.get(position);
        } else {
            return data.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ListViewHolder {
        TextView title;
        ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder;

        if (convertView == null){
            holder = new ListViewHolder();
            convertView = inflater.inflate(R.layout.fling_image_list_row, null, false);

            holder.title = convertView.findViewById(R.id.fling_image_row_text);
            holder.image = convertView.findViewById(R.id.fling_image_row_ImageView);

            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        if(isVideo){
            FlingVideoModel item = (FlingVideoModel) getItem(position);
            holder.title.setText(item.getTitle());

            // Video thumbnails are built in the background once and then served from the cache.
            if (thumbnailCache == null) {
                thumbnailCache = new LruCache(context);
            }
            // The view is tagged with the path before the lookup, so a finished task can check
            // that the view still shows this item.
            holder.image.setTag(item.getPath());
            Bitmap cached = thumbnailCache.get(item.getPath());
            if (cached != null) {
                holder.image.setImageBitmap(cached);
            } else {
                // Clears the recycled view's old image while the thumbnail is being built.
                holder.image.setImageDrawable(null);
                new LoadImageAsync(item.getPath(), holder.image, position).execute();
            }

        }else {
            FlingImageModel item = (FlingImageModel) getItem(position);
            holder.title.setText(item.getTitle());

            Picasso.get().load(new File(item.getPath())).resize(100,100).centerCrop().into(holder.image);
        }

        return convertView;
    }

    class LoadImageAsync extends AsyncTask<Void, Void, Void>{
        String path;
        Bitmap bitmap;
        ImageView imageView;
        int position;

        LoadImageAsync(String pathh, ImageView imageView, int position){
            path = pathh;
            this.imageView = imageView;
            this.position = position;


        }
        @Override
        protected Void doInBackground(Void... voids) {
            if (isVideo){
                // MINI_KIND asks the platform for a reduced-size frame; the call returns null when
                // no frame can be extracted, and that null is then set on the view as an empty
                // image.
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            }
            else {
                bitmap = decodeFile(new File(path));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only non-null thumbnails are cached, so a failed one is tried again on the next
            // bind.
            if (bitmap != null && thumbnailCache != null) {
                thumbnailCache.set(path, bitmap);
            }
            // Skips the update when the view has since been rebound to a different path.
            if (path.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Lets Picasso serve a URI such as video:/sdcard/clip.mp4: the scheme selects this handler,
     * the URI path names the file, and the frame is reported as loaded from disk.
     */
    public class VideoRequestHandler extends RequestHandler {

        public String SCHEME_VIDEO = "video";

        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            return (SCHEME_VIDEO.equals(scheme));

        }

        @Override
        public Result load(Request request, int networkPolicy) {

            String filePath = request.uri.getPath();
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }
}
