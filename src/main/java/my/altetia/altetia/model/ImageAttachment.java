/*
 * Pairs an image's Uri, caption and Bitmap with an id and a selection flag, and lets the Uri,
 * caption, Bitmap and selection change after construction.
 */
package my.altetia.altetia.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class ImageAttachment {
    private Uri uri;
    private String caption;
    private Bitmap bitmap;
    private int id;
    private boolean isSelected;

    /**
     * Leaves id at 0 and isSelected false, and no setter changes id later.
     */
    public ImageAttachment(Uri uri, String caption, Bitmap bitmap) {
        this.uri = uri;
        this.caption = caption;
        this.bitmap = bitmap;
    }

    /**
     * Sets every field, including the id, which stays fixed afterwards because no setter exists
     * for it.
     */
    public ImageAttachment(int id, Uri fileUri, String fileCaption, Bitmap fileBitmap, boolean isSelected) {
        this.id = id;
        uri = fileUri;
        caption = fileCaption;
        bitmap = fileBitmap;
        this.isSelected = isSelected;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getCaption() {
        return caption;
    }

    public int getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }


}
