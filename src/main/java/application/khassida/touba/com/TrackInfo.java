/*
 * An immutable set of six tag strings whose getters return them as stored; c(), d() and e() are
 * other names for artist, album and year.
 */
package application.khassida.touba.com;

/**
 * The tags of a track file, as MediaMetadataRetriever reads them. A tag the file lacks is null;
 * empty() is the shared result of a failed read.
 */
final class TrackInfo {

    /**
     * Every field here is an empty string, not null, so none of this instance's getters returns
     * null.
     */
    private static final TrackInfo EMPTY = new TrackInfo("", "", "", "", "", "");

    private final String title, artist, album, year, duration, genre;

    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /**
     * Returns the same object every time, so callers can test for it with ==.
     */
    static TrackInfo empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getGenre() {
        return genre;
    }

    String c() {
        return getArtist();
    }

    String d() {
        return getAlbum();
    }

    String e() {
        return getYear();
    }
}
