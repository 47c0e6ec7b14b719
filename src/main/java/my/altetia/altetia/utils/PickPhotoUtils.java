/*
 * Static and instance helpers for handling photos. createSmallImageFile saves a Bitmap as a
 * timestamped JPEG in the app's external files folder. getRealPathFromURI resolves a content URI
 * to its media DATA path. reduceBitmapSize scales a bitmap down to about a pixel budget.
 * getAllShownImagesPath lists every image in the device media store, newest first. getMimeType
 * reads a type from the content resolver or from the file extension. Failures are logged or
 * swallowed and give back a default result rather than an exception.
 */
package my.altetia.altetia.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AltetiaApplication;
import my.altetia.altetia.model.ImageAttachment;

public class PickPhotoUtils {

    PickPhotoListener pickPhotoListener;

    public static File createSmallImageFile(Context context, Bitmap bitmap){
        // Files go in a folder named after the app's app_name string, inside the external files
        // directory. mkdirs creates the folder on first use.
        File external = new File(context.getExternalFilesDir(null), context.getResources().getString(R.string.app_name));
        if (!external.exists()) external.mkdirs();

        // The millisecond timestamp keeps names unique for calls made at least one millisecond
        // apart.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpeg";
        File imageFile = new File(external, imageFileName);
        try {
            imageFile.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Compresses at JPEG quality 80 into memory, then writes the bytes in one go. Size
            // reduction happens here and through reduceBitmapSize, not in the file name.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            byte[] bitmapdata = bos.toByteArray();

            // write the bytes in file
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e){
            Log.e("hole", "createSmallImageFile error: " + e.toString());
        }

        return imageFile;
    }

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try
        {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // Only the DATA column is asked for. If the query fails, or the URI has no such
            // column, the exception sends back "" instead of a path.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e){
            Log.e("hole", "getRealPathFromURI Exception : " + e.toString());
            return "";
        } finally{
            // The cursor is closed on every path, including the early return from inside the try
            // block.
            if (cursor != null) cursor.close();
        }
    }

    public static Bitmap reduceBitmapSize(Bitmap bitmap, int maxSize) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        // maxSize is a pixel count. bitmapRatio is how many times over budget the image is, and
        // its square root scales each side by the same factor. For example, 4000×3000 with maxSize
        // 1,000,000 gives a ratio of 12, so about 3.464 per side, and the result is 1155×866.
        double bitmapRatio = (double)height*width/maxSize;
        // An image already at or under the budget is returned as the same object, with no copy
        // made.
        if(bitmapRatio <= 1f) return bitmap;
        double ratio = Math.sqrt(bitmapRatio);

        Log.d("mylog", "Ratio: " + ratio);

        double temp = (double)height / ratio;
        // Rounding each side on its own can land a little over maxSize. In the example above,
        // 1155×866 is 1,000,230 pixels.
        height = (int)Math.round(temp);
        temp = (double)width / ratio;
        width = (int)Math.round(temp);

        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return bitmap;
    }

    /**
     * Getting all images on external storage, newest first.
     *
     * @param activity
     *            the activity
     * @return list of image attachments for the images
     */
    public List<ImageAttachment> getAllShownImagesPath(Activity activity) {
        ArrayList<ImageAttachment> listOfAllImages = new ArrayList<>();
        Cursor cursor = null;
        try{
            Uri uri;
            int column_index_data;
            uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            // DATE_ADDED DESC puts the most recently added media first.
            String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";

            cursor = activity.getContentResolver().query(uri, new String[]{ MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.MediaColumns.SIZE }, null, null, orderBy);
            column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            while (cursor.moveToNext()) {
                String absolutePathOfImage = cursor.getString(column_index_data);
                Uri fileUri = Uri.fromFile(new File(absolutePathOfImage));
                listOfAllImages.add(new ImageAttachment(0, fileUri, "", null, false));
            }

        } catch (Exception e){
        } finally {
            if (cursor != null) cursor.close();
        }

        return listOfAllImages;
    }

    public String getMimeType(Uri uri){
        String mimeType, extension;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            final ContentResolver crM = AltetiaApplication.getInstance().getAppContext().getContentResolver();
            mimeType = crM.getType(uri);
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }

        return mimeType;
    }

    public void setPickPhotoListener(PickPhotoListener listener){
        pickPhotoListener = listener;
    }

    /**
     * Callback interface with a single pickExceed event. The listener is stored by
     * setPickPhotoListener.
     */
    public static interface PickPhotoListener{
        void pickExceed();
    }
}
