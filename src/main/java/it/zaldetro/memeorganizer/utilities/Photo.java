/*
 * A plain holder for a picture's path, album, modification date and time, all as strings; only
 * path and album are readable through getters.
 */
package it.zaldetro.memeorganizer.utilities;

public class Photo {
    private String album;
    private String dateModified;
    private String path;
    private String time;

    public Photo(String path, String album, String dateModified, String time) {
        this.path = path;
        this.album = album;
        this.dateModified = dateModified;
        this.time = time;
    }

    public String getPath() {
        return this.path;
    }

    public String getAlbum() {
        return this.album;
    }
}
