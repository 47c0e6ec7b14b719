/*
 * Reads video rows from the external media store volume and groups them by the first directory
 * after the storage volume in each file path. It then hands the map and its first-seen header list
 * to the data holder. Unlike the image grouping, there is no special case for subfolders and no
 * internal volume pass.
 */
package my.altetia.altetia.utils.push2tv;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.push2tv.FlingVideoModel;

public class MakeVideoFolder {

   Context context;
   HashMap<String, List<FlingVideoModel>> folderHashMap;
   List<String> headers;

   public MakeVideoFolder(Context context){
      this.context = context;
      folderHashMap = new HashMap<String, List<FlingVideoModel>>();
      headers = new ArrayList<String>();

   }

   public Void makeFolder(){

      String[] projection = { MediaStore.Video.Media.DATA,MediaStore.Video.Media.DISPLAY_NAME,
              MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION };

      Cursor cursor = null;
      try {
         ContentResolver resolver = context.getContentResolver();
         cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                 null, null, MediaStore.Video.Media._ID + " desc");
         int count = cursor.getCount();
         for (int i = 0; i < count; i++) {
            FlingVideoModel video = new FlingVideoModel();

            cursor.moveToPosition(i);

            int colpath = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int coltitle = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int colmime = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
            int colduration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

            video.setPath(cursor.getString(colpath));
            video.setTitle(cursor.getString(coltitle));
            video.setMimeType(cursor.getString(colmime));
            video.setDuration(cursor.getString(colduration));

            String filePath = cursor.getString(colpath);
            String[] part = filePath.split("/");

            // For example, "/storage/emulated/0/Movies/clip.mp4" splits into ["", "storage",
            // "emulated", "0", "Movies", "clip.mp4"]. "storage" is at j=1, the volume and "0" move
            // j to 3, and the video is filed under part[4], "Movies".
            for (int j = 0; j < part.length; j++) {
               if (part[j].toLowerCase().equals("storage")) {
                  // skip the volume name, and the user id "0" if present
                  j=j+1;
                  if(part[j+1].equals("0"))
                     j=j+1;
                  if(!folderHashMap.containsKey(part[j+1])){
                     List<FlingVideoModel> list = new ArrayList<FlingVideoModel>();
                     list.add(video);
                     folderHashMap.put(part[j+1],list);
                     headers.add(part[j+1]);
                  }
                  else
                     folderHashMap.get(part[j+1]).add(video);
               // Only the first "storage" segment counts, and a path without one is not grouped.
               break;
               }
            }
         }
      }catch (Exception e){
         // Any exception, including a null cursor, stops the scan; videos grouped so far are still
         // handed over below.
         e.printStackTrace();
      }finally {
         if (cursor != null)
            cursor.close();
      }

      // Runs whether or not the scan failed, with its own catch so a failure here does not reach
      // the caller.
      try {
         Core.getInstance().getDataHolder().setVideoFolderHashMap(folderHashMap);
         Core.getInstance().getDataHolder().setVideoFolderHeaders(headers);
      }catch (Exception e){
         e.printStackTrace();
      }

      return null;
   }

}
