/*
 * Stands in for Android's media store as a ContentProvider registered under the MediaStore
 * authority. install() empties the shared static rows, points external storage at a phone-like
 * subfolder, writes three media files there and adds one row for each. query() returns those rows
 * as a MatrixCursor, choosing the rows by the URI path or by media_type in the selection. Rows
 * added later come first, and each gets a larger id and date_added.
 */
package my.altetia.altetia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store (authority "media"), which Android keeps and Robolectric lacks: it lists the
 * files put on the phone's storage by kind (1 image, 2 audio, 3 video). add(..) puts a few small files
 * there, as a person's phone would have.
 */
public class MediaStoreHost extends ContentProvider {
    /**
     * Each row maps MediaStore column names to values; add() inserts at the front, so index 0 is
     * always the newest row.
     */
    static final List<Map<String, Object>> rows = new ArrayList<>();

    /** Registers the store and puts a photo, a video and a song on the phone. */
    public static void install() {
        // Clearing also restarts ids at 1, because add() derives each id from the list size.
        rows.clear();
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        File root = new File(Environment.getExternalStorageDirectory(), "storage/emulated/0"); // the phone's path, which the folder lists read
        // From here on, getExternalStorageDirectory() returns root, so the app and later calls see
        // the nested folder as the storage root.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        try {
            // A real 64 by 48 JPEG filled with one colour, so the photo can be decoded as an
            // image, unlike the patterned bytes used for the video and song.
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff3366cc);
            File photo = new File(root, "DCIM/Camera/beach.jpg");
            photo.getParentFile().mkdirs();
            try (FileOutputStream o = new FileOutputStream(photo)) { b.compress(Bitmap.CompressFormat.JPEG, 80, o); }
            add(photo, 1, "image/jpeg", "beach", null, null, 0);
            // Ids follow the order of the calls: beach 1, party 2, song 3; durations are in
            // milliseconds.
            add(bytes(new File(root, "DCIM/Camera/party.mp4"), 48000), 3, "video/mp4", "party", null, null, 3000);
            add(bytes(new File(root, "Music/song.mp3"), 32000), 2, "audio/mpeg", "Morning Song", "Sunrise", "The Testers", 2000);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fills n bytes with i times 31 cut to a byte; for example i = 9 gives 279, stored as 23.
     * Returns f so the result can go straight into add().
     */
    static File bytes(File f, int n) throws IOException {
        f.getParentFile().mkdirs();
        byte[] d = new byte[n];
        for (int i = 0; i < n; i++) d[i] = (byte) (i * 31);
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(d); }
        return f;
    }

    static void add(File f, int type, String mime, String title, String album, String artist, long duration) {
        Map<String, Object> r = new HashMap<>();
        // Read before the row is inserted, so the first row gets id 1.
        long id = rows.size() + 1;
        r.put("_id", id);
        r.put("_data", f.getAbsolutePath());
        r.put("_display_name", f.getName());
        r.put("title", title);
        r.put("mime_type", mime);
        r.put("media_type", type);
        // Adding the id keeps dates distinct when files share a second: with all three written in
        // second T, beach gets T+1, party T+2 and song T+3.
        r.put("date_added", f.lastModified() / 1000 + id);
        r.put("duration", duration);
        r.put("album", album);
        // Masking to 16 bits gives a non-negative id from 0 to 65535; a row with no album gets a
        // null id, and the artist id below works the same way.
        r.put("album_id", album == null ? null : (long) album.hashCode() & 0xffff);
        r.put("artist", artist);
        r.put("artist_id", artist == null ? null : (long) artist.hashCode() & 0xffff);
        r.put("year", 2024);
        // Inserting at the front orders the list newest first, as the dates above also do.
        rows.add(0, r);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> seg = uri.getPathSegments();
        // Without a projection, the columns are the first row's keys in HashMap order, or just _id
        // when there are no rows; a requested column a row lacks comes out null.
        String[] cols = projection != null ? projection : rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor c = new MatrixCursor(cols);
        // Only "external" volume URIs return rows; any other URI gets an empty cursor with the
        // columns.
        if (seg.isEmpty() || !seg.get(0).equals("external")) return c;
        String kind = seg.size() > 1 ? seg.get(1) : "";
        for (Map<String, Object> r : rows) {
            int t = (Integer) r.get("media_type");
            // A kind segment of images, audio or video picks the media type. Otherwise the
            // selection is matched with spaces removed, so "media_type = 3 OR media_type=1"
            // returns the video and the photo, and a null selection returns every row.
            boolean want = kind.equals("images") ? t == 1 : kind.equals("audio") ? t == 2 : kind.equals("video") ? t == 3
                    : selection == null || selection.replace(" ", "").contains("media_type=" + t);
            if (!want) continue;
            Object[] v = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) v[i] = r.get(cols[i]);
            c.addRow(v);
        }
        return c;
    }

    /**
     * Writes are not stored: insert returns null, and delete and update report zero rows changed.
     */
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
