/*
 * Reads image rows from the external and then the internal media store volume and groups them into
 * folders, keyed by a directory name taken from each file path. It then hands the map and its
 * header list to the data holder. A folder key is the first directory after the storage volume,
 * except that images under Pictures are keyed by the subdirectory inside Pictures. Both passes
 * fill the same map and list, and headers keep first-seen order rather than being sorted.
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
import my.altetia.altetia.model.push2tv.FlingImageModel;

public class MakeImageFolder {

   Context context;
   /**
    * Folder name to its images, in the order the rows were read.
    */
   HashMap<String,List<FlingImageModel>> folderHashMap;
   /**
    * Each folder key once, in the order it was first met.
    */
   List<String> headers;

   public MakeImageFolder(Context context){
      this.context = context;
      folderHashMap = new HashMap<String, List<FlingImageModel>>();
      headers = new ArrayList<String>();

   }

   public Void makeFolder(){

      String[] projection = { MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME,
      MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED};

      Cursor cursor = null;
      try {
         ContentResolver resolver = context.getContentResolver();
         // Rows come newest _ID first, so the first image in each folder list and the first header
         // come from the highest IDs.
         cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                 null, null, MediaStore.Images.Media._ID + " desc");
         int count = cursor.getCount();
         for (int i = 0; i < count; i++) {
            FlingImageModel image = new FlingImageModel();

            cursor.moveToPosition(i);
            int colpath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int coltitle = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int colmime = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
            int coldate = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);

            image.setPath(cursor.getString(colpath));
            image.setTitle(cursor.getString(coltitle));
            image.setMimeType(cursor.getString(colmime));
            image.setDate(cursor.getString(coldate));

            String filePath = cursor.getString(colpath);
            // Splitting an absolute path leaves an empty first element; for example,
            // "/storage/emulated/0/Pictures/Screenshots/a.png" gives ["", "storage", "emulated",
            // "0", "Pictures", "Screenshots", "a.png"].
            String[] part = filePath.split("/");


            for (int j = 0; j < part.length; j++) {
               // The "storage" test ignores case, while the "0" and "Pictures" tests below are
               // case-sensitive.
               if (part[j].toLowerCase().equals("storage")) {
                  // skip the volume name, and the user id "0" if present
                  j=j+1;
                  if(part[j+1].equals("0"))
                     j=j+1;
                  // Tracing the example: "storage" is at j=1, the volume moves j to 2, and "0"
                  // moves it to 3. Then part[4] is "Pictures" and 6 < 7, so the key is part[5],
                  // "Screenshots". For "/storage/emulated/0/Pictures/a.png" the length is 6, the
                  // test fails, and the key is "Pictures" itself.
                  if(part[j+1].equals("Pictures") && j+3 < part.length){
                     if(!folderHashMap.containsKey(part[j+2])){
                        List<FlingImageModel> list = new ArrayList<FlingImageModel>();
                        list.add(image);
                        folderHashMap.put(part[j+2],list);
                        headers.add(part[j+2]);
                     }
                     else
                        folderHashMap.get(part[j+2]).add(image);
                     }
                  else{
                     // Any other layout uses the directory right after the volume; for example,
                     // "/storage/emulated/0/DCIM/Camera/x.jpg" is keyed "DCIM".
                     if(!folderHashMap.containsKey(part[j+1])){
                        List<FlingImageModel> list = new ArrayList<FlingImageModel>();
                        list.add(image);
                        folderHashMap.put(part[j+1],list);
                        headers.add(part[j+1]);
                     }
                     else
                        folderHashMap.get(part[j+1]).add(image);
                  }
               // Only the first "storage" segment is used, and a path with no such segment is not
               // grouped at all.
               break;
               }
            }
         }
      }catch (Exception e){
         // Any exception, including a null cursor, ends this pass; images already grouped stay,
         // and the internal pass still runs.
         e.printStackTrace();
      }finally {
         if (cursor != null)
            cursor.close();
      }



      cursor = null;
      try {
         ContentResolver resolver = context.getContentResolver();
         // Same parsing over the internal volume, merging into the same map, so a folder name
         // found on both volumes gets one list and one header.
         cursor = resolver.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, projection,
                 null, null, MediaStore.Images.Media._ID + " desc");
         int count = cursor.getCount();
         for (int i = 0; i < count; i++) {
            FlingImageModel image = new FlingImageModel();

            cursor.moveToPosition(i);
            int colpath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int coltitle = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int colmime = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
            int coldate = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);

            image.setPath(cursor.getString(colpath));
            image.setTitle(cursor.getString(coltitle));
            image.setMimeType(cursor.getString(colmime));
            image.setDate(cursor.getString(coldate));

            String filePath = cursor.getString(colpath);
            String[] part = filePath.split("/");

            for (int j = 0; j < part.length; j++) {
               if (part[j].toLowerCase().equals("storage")) {
                  // skip the volume name, and the user id "0" if present
                  j=j+1;
                  if(part[j+1].equals("0"))
                     j=j+1;
                  if(part[j+1].equals("Pictures") && j+3 < part.length){
                     if(!folderHashMap.containsKey(part[j+2])){
                        List<FlingImageModel> list = new ArrayList<FlingImageModel>();
                        list.add(image);
                        folderHashMap.put(part[j+2],list);
                        headers.add(part[j+2]);
                     }
                     else
                        folderHashMap.get(part[j+2]).add(image);
                  }else{
                     if(!folderHashMap.containsKey(part[j+1])){
                        List<FlingImageModel> list = new ArrayList<FlingImageModel>();
                        list.add(image);
                        folderHashMap.put(part[j+1],list);
                        headers.add(part[j+1]);
                     }
                     else
                        folderHashMap.get(part[j+1]).add(image);
                  }
                  break;
               }
            }
         }
      }catch (Exception e){
         e.printStackTrace();
      }finally {
         if (cursor != null)
            cursor.close();
      }
      // The map is handed over as a HashMap, with no sorting of its keys or of the headers.
      Core.getInstance().getDataHolder().setImageFolderHashMap(folderHashMap);
      Core.getInstance().getDataHolder().setImageFolderHeaders(headers);

      return null;
   }

}
