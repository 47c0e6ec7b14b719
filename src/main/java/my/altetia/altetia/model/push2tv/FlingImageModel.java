/*
 * Holds one image's path, title, mime type and date as text, plus an in-progress flag; mimeType
 * and inProgress have only setters.
 */
package my.altetia.altetia.model.push2tv;

/**
 * One image of a folder; date is the media store's DATE_ADDED in epoch seconds.
 */
public class FlingImageModel {
    /**
     * Package-private, so classes in this package can read these fields directly.
     */
    String path, title, mimeType, date;
    boolean inProgress;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }
}
