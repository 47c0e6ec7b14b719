/*
 * Describes one audio track: ids for the track, album and artist, an added time, path, title,
 * artist and album names, and duration as text. It also holds two int values, fragType and index,
 * and an optional thumbnail Bitmap. Its accessors only read and write fields; toString is the only
 * method with logic of its own.
 */
package my.altetia.altetia.model.push2tv;

import android.graphics.Bitmap;

public class FlingAudioModel {
    /**
     * The id fields and the added time are longs, and each defaults to 0 until set.
     */
    private long _id, album_id, artist_id, addedTime;
    private String path, title, artist, album, duration;
    private int fragType, index;
    /**
     * Holds a decoded Bitmap in memory, so keeping many models with thumbnails keeps all those
     * bitmaps alive.
     */
    private Bitmap thumb;

    public long getAddedTime() {
        return addedTime;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbum_id() {
        return album_id;
    }

    public String getArtist() {
        return artist;
    }

    public long getArtist_id() {
        return artist_id;
    }

    public String getDuration() {
        return duration;
    }

    public int getFragType() {
        return fragType;
    }

    public int getIndex() {
        return index;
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

    public long get_id() {
        return _id;
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbum_id(long album_id) {
        this.album_id = album_id;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtist_id(long artist_id) {
        this.artist_id = artist_id;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFragType(int fragType) {
        this.fragType = fragType;
    }

    public void setIndex(int index) {
        this.index = index;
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

    public void set_id(long _id) {
        this._id = _id;
    }

    @Override
    public String toString() {
        // Returns only the added time as a decimal string, so 42 becomes "42". Every other field
        // is left out, so two tracks with the same added time print identically.
        return getAddedTime() + "";
    }
}
