/*
 * Plain data record for one audio track with media-store ids, names, duration and track number.
 */
package dravoria.polytron.com.polytronaudioconnect.models;

public class Song {
    public long id;
    public long albumId;
    public long artistId;
    public String title;
    public String artistName;
    public String albumName;
    public int duration;
    public int trackNumber;

    /**
     * Marks every id and number as -1 and every name as empty, so an unset song carries no null
     * strings.
     */
    public Song() {
        id = -1;
        albumId = -1;
        artistId = -1;
        title = "";
        artistName = "";
        albumName = "";
        duration = -1;
        trackNumber = -1;
    }

    public Song(long id, long albumId, long artistId, String title, String artistName, String albumName, int duration, int trackNumber) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
    }
}
