/*
 * Collects up to seven recent images and videos whose paths contain a DCIM directory, attaches a
 * small bitmap to each, and stores the list in the data holder. makeRecents queries the external
 * files table for image and video rows and walks them newest first. For each DCIM match it builds
 * a model with either a video thumbnail or an image scaled down by decodeFile.
 */
package my.altetia.altetia.utils.push2tv;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.Push2TvRecentModel;

public class MakeImageVideoRecent {

   Context context;
   List<Push2TvRecentModel> recentItems;
   /**
    * Row count of the last query, kept as a field.
    */
   int count;
   Cursor cursor;
   /**
    * Counts the DCIM items added; it is checked after each add to stop at seven.
    */
   int counter = 0;

   public MakeImageVideoRecent(Context context){
      this.context = context;
      recentItems =  new ArrayList<Push2TvRecentModel>();
   }

   /**
    * Decodes in two reads of the file: the first only fills in the image size, and the second
    * decodes a subsampled bitmap. Returns null when an IOException occurs; other exceptions reach
    * the caller.
    */
   private Bitmap decodeFile(String path){
      try{
         File f = new File(path);
         //decode image size
         BitmapFactory.Options o = new BitmapFactory.Options();
         o.inJustDecodeBounds = true;
         FileInputStream in = new FileInputStream(f);
         try {
            BitmapFactory.decodeStream(in,null,o);
         } finally {
            in.close();
         }

         //find correct scale value
         final int REQUIRED_SIZE=150;
         int width_tmp=o.outWidth,height_tmp=o.outHeight;
         // Doubles the scale while halving once more would still leave both sides at least 150
         // pixels. For 4000x3000, scales 1, 2, 4 and 8 pass (at 8 the halved sides are 250 and
         // 187); at 16 they are 125 and 93, so the scale stays 16 and the bitmap is about 250x187.
         // An image under 300 pixels on either side keeps scale 1.
         int scale=1;
         while(true){
            if(width_tmp/scale/2<REQUIRED_SIZE || height_tmp/scale/2<REQUIRED_SIZE)
               break;
            scale*=2;
         }

         //decode with inSampleSize
         BitmapFactory.Options o2 = new BitmapFactory.Options();
         // inSampleSize tells BitmapFactory to keep one pixel in every scale along each side.
         o2.inSampleSize=scale;
         FileInputStream in2 = new FileInputStream(f);
         try {
            return BitmapFactory.decodeStream(in2, null, o2);
         } finally {
            in2.close();
         }
      }catch (IOException e){
         e.printStackTrace();
         return null;
      }
   }

   public void makeRecents() {

      String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
              MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE,
              MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE};


         Uri uri = MediaStore.Files.getContentUri("external");
         // Selects rows whose media type is image or video; other file types in the table are left
         // out.
         String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                 + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR "
                 + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                 + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

         // Newest first by DATE_ADDED. Nothing is caught here, so a null cursor or a failing row
         // throws to the caller; a failing row still closes the cursor.
         cursor = context.getContentResolver().query(uri, projection, selection, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
         try {
          count = cursor.getCount();

         int idColumn = 0;
         int pathColumn = 0;
         int dateAddedColumn = 0;

         for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);

            idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
            pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            dateAddedColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED);
             int mediaTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE);
             int mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
             int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE);

            // The match is on the lowercased path, so "/DCIM/" and "/dcim/" both count; rows
            // outside DCIM are skipped without touching counter.
            if(cursor.getString(pathColumn).toLowerCase().contains("/dcim/")) {

               Push2TvRecentModel recentModel = new Push2TvRecentModel();

               recentModel.set_id(cursor.getLong(idColumn));
               recentModel.setPath(cursor.getString(pathColumn));
               recentModel.setDateAdded(cursor.getString(dateAddedColumn));
               recentModel.setMediaType(cursor.getInt(mediaTypeColumn));
               recentModel.setMimeType(cursor.getString(mimeTypeColumn));
               recentModel.setTitle(cursor.getString(titleColumn));


               // Videos get a platform mini thumbnail and all other rows go through decodeFile;
               // either call may leave the bitmap null.
               if (recentModel.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) { // for video
                  recentModel.setBitmap(ThumbnailUtils.createVideoThumbnail(recentModel.getPath(), MediaStore.Video.Thumbnails.MINI_KIND));
               } else { // for image
                  recentModel.setBitmap(decodeFile(recentModel.getPath()));
               }

               recentItems.add(recentModel);

               // The test sees counter before the increment, so it is true when counter was 6,
               // that is, right after the seventh item is added.
               if (counter++ == 6)
                  break;
            }
         }
         } finally {
            cursor.close();
         }

      // Reached only when the query and loop finish without throwing.
      Core.getInstance().getDataHolder().setRecentItems(recentItems);
      }







}
