/*
 * Each setter stores one tag and returns the builder, so calls chain; build passes all six values
 * in title, artist, album, year, duration, genre order to the TrackInfo constructor.
 */
package application.khassida.touba.com;

/** Collects the tags MediaMetadataRetriever gives, one at a time, into a TrackInfo. */
final class TrackMetadataBuilder {

    /**
     * A tag never set stays null and reaches TrackInfo as null. A second call to a setter keeps
     * the last value, and build resets nothing, so building twice repeats the same values.
     */
    private String title, artist, album, year, duration, genre;

    TrackMetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    TrackMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    TrackMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    TrackMetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    TrackMetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}
