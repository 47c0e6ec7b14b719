/*
 * Lists media folders by name in a ListView, for either images or videos. Each row shows the
 * folder name in the Hero font, a fixed photo or video icon, and background colors taken from
 * Core's data holder. The boolean constructor takes folder names and folder maps from the data
 * holder, while the second takes an image map and names directly and leaves isVideo false. Row
 * count and order come only from the header list. A downsampling decoder and a background task can
 * also turn a file path into a thumbnail bitmap and set it on a given ImageView.
 */
package my.altetia.altetia.adapter.push2tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.push2tv.FlingImageModel;
import my.altetia.altetia.model.push2tv.FlingVideoModel;

public class FlingFoldersListViewAdapter extends BaseAdapter {


    /**
     * Image folders keyed by name; it is filled only when the adapter is built for images, and
     * dataVideoHash only when it is built for videos.
     */
    HashMap<String, List<FlingImageModel>> dataHash;
    List<String> headers;
    LayoutInflater inflater;
    Context context;
    Typeface heroFont;
    /**
     * Decides which icon each row shows and which thumbnail method the background task uses; it
     * stays false under the second constructor.
     */
    boolean isVideo;
    HashMap<String, List<FlingVideoModel>> dataVideoHash;


    public FlingFoldersListViewAdapter(Context context, boolean isVideo) {
        this.context = context;
        this.isVideo = isVideo;
        if (isVideo) {
            this.dataVideoHash = Core.getInstance().getDataHolder().getVideoFolderHashMap();
            this.headers = Core.getInstance().getDataHolder().getVideoFolderHeaders();
        } else {
            this.dataHash = Core.getInstance().getDataHolder().getImageFolderHashMap();
            this.headers = Core.getInstance().getDataHolder().getImageFolderHeaders();
        }
        this.inflater = LayoutInflater.from(context);
        // The font is loaded from the app's assets each time an adapter is constructed.
        heroFont = Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf");
    }

    public FlingFoldersListViewAdapter(Context context, HashMap<String, List<FlingImageModel>> dataHash,
                                       List<String> headers) {
        this.context = context;
        this.dataHash = dataHash;
        this.headers = headers;
        this.inflater = LayoutInflater.from(context);
        heroFont = Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf");

    }

    /**
     * Reads the file twice: first for its size only, since inJustDecodeBounds decodes no pixels,
     * then for a bitmap shrunk by the chosen sample size; it returns null if either read throws an
     * IOException.
     */
    private Bitmap decodeFile(File f) {
        final int IMAGE_MAX_SIZE = 70;

        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, o);
            }

            // Largest power-of-two downscale that keeps both sides at least IMAGE_MAX_SIZE
            int scale = 1;
            // For a 1000 by 800 image the loop tests halves of 500 by 400, then 250 by 200, then
            // 125 by 100, all at least 70, so scale becomes 8; the next test gives 62 by 50 and
            // stops it, and the image is decoded at about 125 by 100.
            while (o.outWidth / scale / 2 >= IMAGE_MAX_SIZE && o.outHeight / scale / 2 >= IMAGE_MAX_SIZE) {
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // Because scale only doubles, it is always a power of two.
            o2.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(in, null, o2);
            }
        } catch (IOException e) {
            return null;
        }
    }


    @Override
    public int getCount() {
        return headers.size();
    }

    @Override
    public Object getItem(int position) {
        return headers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.push2tv_list_item_row, null);
        // Colors are read from the data holder on every call, so a changed theme color shows on
        // rows created after the change.
        row.findViewById(R.id.push2tv_list_item_icon_more).setBackgroundColor(Core.getInstance().getDataHolder().getBaseColorDark());
        row.findViewById(R.id.push2tv_list_item_mainRelative).setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());

        TextView textView = (TextView) row.findViewById(R.id.push2tv_list_item_title);
        textView.setTypeface(heroFont);
        ImageView imageView = (ImageView) row.findViewById(R.id.push2tv_list_item_icon);

        // The row title is the folder name, which getItem takes from the header list.
        textView.setText((String) getItem(position));
        if (isVideo) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videocategory));
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.photocategory));
        }

        return row;
    }

    /**
     * Builds a thumbnail off the main thread in doInBackground and sets it on the ImageView in
     * onPostExecute, which runs on the main thread where views may be changed.
     */
    class LoadImageAsync extends AsyncTask<Void,Void,Void> {

        Bitmap bitmap;
        String path;
        ImageView imageView;
        int position;


        LoadImageAsync(String path,ImageView imageView,int position) {
            super();
            this.path = path;
            this.imageView = imageView;
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isVideo) {
                // Video thumbnails come from the framework at MINI_KIND size and image thumbnails
                // from decodeFile; either can be null.
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            } else {
                bitmap = decodeFile(new File(path));
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // A null bitmap clears whatever the ImageView was showing.
            imageView.setImageBitmap(bitmap);

            super.onPostExecute(aVoid);
        }
    }
}
