/*
 * Groups audio tracks for an artist: a flat song list plus a map from a string key to lists of
 * tracks. TreeMap keeps the keys in sorted order.
 */
package my.altetia.altetia.model.push2tv;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class FlingArtistModel {
    private TreeMap<String, List<FlingAudioModel>> albumsOfArtist;
    private List<FlingAudioModel> songs;

    public TreeMap<String, List<FlingAudioModel>> getAlbumsOfArtist() {
        // Creates an empty map when none is set. If a caller sets null, the next call replaces it
        // with a new empty map, so this getter never returns null.
        if (albumsOfArtist == null) albumsOfArtist = new TreeMap<>();
        return albumsOfArtist;
    }

    public List<FlingAudioModel> getSongs() {
        // Same lazy creation as the map: an unset or null list becomes a new empty ArrayList.
        if (songs == null) songs = new ArrayList<>();
        return songs;
    }

    public void setAlbumsOfArtist(TreeMap<String, List<FlingAudioModel>> albumsOfArtist) {
        this.albumsOfArtist = albumsOfArtist;
    }

    public void setSongs(List<FlingAudioModel> songs) {
        this.songs = songs;
    }
}
