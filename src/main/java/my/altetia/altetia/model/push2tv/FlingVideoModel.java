/*
 * Describes one video by path, title, duration text, MIME type and an optional thumbnail Bitmap,
 * with plain getters and setters.
 */
package my.altetia.altetia.model.push2tv;

import android.graphics.Bitmap;

public class FlingVideoModel {
    /**
     * Package-private fields, so other classes in the push2tv package can read and write them
     * directly without the accessors.
     */
    String path, title, duration, mimeType;
    Bitmap thumb;

    public String getDuration() {
        return duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
