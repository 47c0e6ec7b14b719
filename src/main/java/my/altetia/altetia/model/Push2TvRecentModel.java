/*
 * Holds one media entry's id, path, date, mime type, title and media type, plus an optional
 * thumbnail Bitmap. Every field has a setter, but only path, mediaType, title and bitmap can be
 * read back.
 */
package my.altetia.altetia.model;

import android.graphics.Bitmap;

/**
 * One recent image or video from the media store; mediaType follows MediaStore.Files (3 is video).
 */
public class Push2TvRecentModel {
    private long _id;
    /**
     * dateAdded stays text; nothing here parses it.
     */
    private String path, dateAdded, mimeType, title;
    private int mediaType;
    /**
     * Null until setBitmap is called; the Bitmap stays in memory for as long as this object is
     * referenced.
     */
    private Bitmap bitmap;

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
