/*
 * Holds a playlist as a list of Track entries plus an int version, with toString output that
 * prints every track. The list is stored as given and not copied, so changes made through another
 * reference to it show in getTracks.
 */
package dravoria.polytron.com.polytronaudioconnect.models;

import java.util.List;

public final class Playlist {
    private final List<Track> tracks;
    private final int version;

    public Playlist(List<Track> tracks, int version) {
        this.tracks = tracks;
        this.version = version;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // The list's own toString calls Track.toString for each entry.
        return "Playlist{" +
                "tracks=" + tracks +
                ", version=" + version +
                '}';
    }

    /**
     * Public mutable fields with the implicit no-argument constructor, so file and title start
     * null and length starts at 0 until assigned.
     */
    public static final class Track {
        public String file;
        public String title;
        public long length;

        public String getFile() {
            return file;
        }

        public String getTitle() {
            return title;
        }

        public long getLength() {
            return length;
        }

        @Override
        public String toString() {
            return "Track{" +
                    "file='" + file + '\'' +
                    ", title='" + title + '\'' +
                    ", length=" + length +
                    '}';
        }
    }
}
