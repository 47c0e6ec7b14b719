/*
 * Scans the audio tables of the external and then the internal media store volume, turns each row
 * into a FlingAudioModel, and groups it three ways: in one flat song list, by album title, and by
 * artist, with each artist also holding its songs split by album. Both passes add into the same
 * maps and header lists, so a title found on both volumes yields one key and one header. After
 * both passes it hands key-sorted copies of the maps, the sorted header lists and the song list to
 * the data holder, and returns null.
 */
package my.altetia.altetia.utils.push2tv;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.push2tv.FlingArtistModel;
import my.altetia.altetia.model.push2tv.FlingAudioModel;

public class MakeAudioList {

   Context context;
   /**
    * Artist name to its model; a song with a null artist is filed under the empty string.
    */
   HashMap<String, FlingArtistModel> folderArtistHashMap;
   /**
    * Album title to its songs in scan order; a song with a null album is filed under the empty
    * string.
    */
   HashMap<String, List<FlingAudioModel>> folderAlbumHashMap;
   /**
    * Each distinct album key once, added the first time that key is seen; it is sorted only at the
    * end of makeFolder.
    */
   List<String> albumHeaders;
   List<String> artistHeaders;
   /**
    * Every row read from both volumes, including rows whose album or artist grouping step threw.
    */
   List<FlingAudioModel> allSongs;

//    for audioList menu

   public MakeAudioList(Context context){
      this.context = context;
      folderAlbumHashMap = new HashMap<String, List<FlingAudioModel>>();
      folderArtistHashMap = new HashMap<String, FlingArtistModel>();
      allSongs = new ArrayList<FlingAudioModel>();
      albumHeaders = new ArrayList<String>();
      artistHeaders = new ArrayList<String>();
   }

   public Void makeFolder() {

      String projection[] = {
              MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
              MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST,
              MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION
      };

//    for sdcard
      try {
         // Rows come back ordered by title. A null cursor or any failure outside the per-song try
         // blocks lands in the outer catch, which skips the rest of this volume but still lets the
         // internal pass and the hand-off run.
         Cursor cursor = context.getContentResolver().query(
                 MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                 projection,
                 null,
                 null,
                 MediaStore.Audio.Media.TITLE);

         int count = cursor.getCount();

         for (int i = 0; i < count; i++) {

            FlingAudioModel model = new FlingAudioModel();

            cursor.moveToPosition(i);

            // Column indexes are the same for every row, but they are looked up again on each pass
            // through the loop.
            int title = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int path = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int album = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            int album_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
            int artist = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int artist_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
            int duration = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int _id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);

            model.setTitle(cursor.getString(title));
            model.setPath(cursor.getString(path));
            model.setAlbum(cursor.getString(album));
            model.setAlbum_id(cursor.getLong(album_id));
            model.setArtist(cursor.getString(artist));
            model.setArtist_id(cursor.getLong(artist_id));
            // Duration is read as a string, not as a number.
            model.setDuration(cursor.getString(duration));
            model.set_id(cursor.getLong(_id));
            // Stamps each song with the data holder's current counter value.
            model.setAddedTime(Core.getInstance().getDataHolder().getCounter());

            allSongs.add(model);

            // Null album titles map to the empty string so that all untitled songs share one
            // group; for example, two songs with no album both land in the list under "".
            String albumKey = model.getAlbum() != null ? model.getAlbum() : "";
            // Album and artist grouping sit in separate try blocks, so a failure in one still lets
            // the song reach the other; the song is already in allSongs either way.
            try {
               if (folderAlbumHashMap.containsKey(albumKey)) {
                  folderAlbumHashMap.get(albumKey).add(model);
               } else {
                  List<FlingAudioModel> list = new ArrayList<FlingAudioModel>();
                  list.add(model);
                  // Both branches store under the same key as albumKey. The header is recorded
                  // only here, when the key is new, so album headers never repeat.
                  if (model.getAlbum() != null) {
                     folderAlbumHashMap.put(model.getAlbum(), list);
                     albumHeaders.add(model.getAlbum());
                  } else {
                     folderAlbumHashMap.put("", list);
                     albumHeaders.add("");
                  }
               }
            }catch (Exception e){
               e.printStackTrace();
            }

            try {
               String artistKey = model.getArtist() != null ? model.getArtist() : "";
               // For an existing artist, the song is appended to its song list and to its
               // per-album list under the same albumKey used above, and that album list is created
               // on first use.
               if (folderArtistHashMap.containsKey(artistKey)) {
//    adding to songs
                  folderArtistHashMap.get(artistKey).getSongs().add(model);
//   adding to artistofalbums hashmap
                  if (folderArtistHashMap.get(artistKey).getAlbumsOfArtist().containsKey(albumKey)) {
                     folderArtistHashMap.get(artistKey).getAlbumsOfArtist().get(albumKey).add(model);
                  } else {
                     List<FlingAudioModel> list = new ArrayList<FlingAudioModel>();
                     list.add(model);
                     folderArtistHashMap.get(artistKey).getAlbumsOfArtist().put(albumKey, list);
                  }
               } else {
                  // For a new artist, the model starts with this one song and one album entry, and
                  // the header is recorded alongside the map entry, so artist headers also never
                  // repeat.
                  FlingArtistModel flingArtistModel = new FlingArtistModel();
                  flingArtistModel.getSongs().add(model);
                  List<FlingAudioModel> list = new ArrayList<FlingAudioModel>();
                  list.add(model);
                  if (model.getArtist() != null) {
                     flingArtistModel.getAlbumsOfArtist().put(albumKey, list);
                     folderArtistHashMap.put(model.getArtist(), flingArtistModel);
                     artistHeaders.add(model.getArtist());
                  } else {
                     flingArtistModel.getAlbumsOfArtist().put(albumKey, list);
                     folderArtistHashMap.put("", flingArtistModel);
                     artistHeaders.add("");
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         cursor.close();
      }catch (Exception e){
         e.printStackTrace();
      }


//    for internalscan

      try {
         // Same steps as the external pass, run over the internal volume and merging into the same
         // maps; for example, an album titled X on both volumes gets a single list holding songs
         // from both and a single header.
         Cursor cursor = context.getContentResolver().query(
                 MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                 projection,
                 null,
                 null,
                 MediaStore.Audio.Media.TITLE);

         int count = cursor.getCount();
         for (int i = 0; i < count; i++) {

            FlingAudioModel model = new FlingAudioModel();

            cursor.moveToPosition(i);

            int title = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int path = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int album = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            int album_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
            int artist = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int artist_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
            int duration = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int _id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);

            model.setTitle(cursor.getString(title));
            model.setPath(cursor.getString(path));
            model.setAlbum(cursor.getString(album));
            model.setAlbum_id(cursor.getLong(album_id));
            model.setArtist(cursor.getString(artist));
            model.setArtist_id(cursor.getLong(artist_id));
            model.setDuration(cursor.getString(duration));
            model.set_id(cursor.getLong(_id));
            model.setAddedTime(Core.getInstance().getDataHolder().getCounter());

            allSongs.add(model);

            String albumKey = model.getAlbum() != null ? model.getAlbum() : "";
            try {
               if (folderAlbumHashMap.containsKey(albumKey)) {
                  folderAlbumHashMap.get(albumKey).add(model);
               } else {
                  List<FlingAudioModel> list = new ArrayList<FlingAudioModel>();
                  list.add(model);
                  if (model.getAlbum() != null) {
                     folderAlbumHashMap.put(model.getAlbum(), list);
                     albumHeaders.add(model.getAlbum());
                  } else {
                     folderAlbumHashMap.put("", list);
                     albumHeaders.add("");
                  }
               }
            }catch (Exception e){
               e.printStackTrace();
            }

            try {
               String artistKey = model.getArtist() != null ? model.getArtist() : "";
               if (folderArtistHashMap.containsKey(artistKey)) {
//    adding to songs
                  folderArtistHashMap.get(artistKey).getSongs().add(model);
//   adding to artistofalbums hashmap
                  if (folderArtistHashMap.get(artistKey).getAlbumsOfArtist().containsKey(albumKey)) {
                     folderArtistHashMap.get(artistKey).getAlbumsOfArtist().get(albumKey).add(model);
                  } else {
                     List<FlingAudioModel> list = new ArrayList<FlingAudioModel>();
                     list.add(model);
                     folderArtistHashMap.get(artistKey).getAlbumsOfArtist().put(albumKey, list);
                  }
               } else {
                  FlingArtistModel flingArtistModel = new FlingArtistModel();
                  flingArtistModel.getSongs().add(model);
                  List<FlingAudioModel> list = new ArrayList<FlingAudioModel>();
                  list.add(model);
                  if (model.getArtist() != null) {
                     flingArtistModel.getAlbumsOfArtist().put(albumKey, list);
                     folderArtistHashMap.put(model.getArtist(), flingArtistModel);
                     artistHeaders.add(model.getArtist());
                  } else {
                     flingArtistModel.getAlbumsOfArtist().put(albumKey, list);
                     folderArtistHashMap.put("", flingArtistModel);
                     artistHeaders.add("");
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         cursor.close();
      }catch (Exception e){
         e.printStackTrace();
      }

      // The TreeMap copies order keys by String.compareTo, so the empty-string group comes first
      // and uppercase letters sort before lowercase.
      Core.getInstance().getDataHolder().setFolderAlbumHashMap(new TreeMap<String,List<FlingAudioModel>>(folderAlbumHashMap));
      Core.getInstance().getDataHolder().setFolderArtistHashMap(new TreeMap<String,FlingArtistModel>(folderArtistHashMap));
      // Headers get the same natural ordering as the map keys, and each header list holds exactly
      // its map's keys, so positions in the list line up with the TreeMap's key order.
      Collections.sort(albumHeaders);
      Core.getInstance().getDataHolder().setAlbumHeaders(albumHeaders);
      Collections.sort(artistHeaders);
      Core.getInstance().getDataHolder().setArtistHeaders(artistHeaders);
      Core.getInstance().getDataHolder().setAllSongs(allSongs);
      // Sorts by title with String.compareTo, which is case-sensitive; this runs after setAllSongs
      // has already been called.
      Collections.sort(allSongs,new Comparator<FlingAudioModel>() {
         @Override
         public int compare(FlingAudioModel lhs, FlingAudioModel rhs) {
            return lhs.getTitle().compareTo(rhs.getTitle());
         }
      });

      // The result is always null; callers read the grouped data from the data holder.
      return null;
   }
}
