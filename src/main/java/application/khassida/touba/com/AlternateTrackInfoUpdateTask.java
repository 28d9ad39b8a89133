/*
 * A Runnable that opens the track info dialog without tags by passing a null result to
 * AlternateTrackInfoCallback.
 */
package application.khassida.touba.com;

/**
 * Shows Audio55090's track info dialog with the track's own title and description alone, when its
 * file could not be read.
 */
final class AlternateTrackInfoUpdateTask implements Runnable {
    final Audio55090 activity;
    final AudioItem item;

    AlternateTrackInfoUpdateTask(Audio55090 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // The null info becomes an empty artist, album and year.
        new AlternateTrackInfoCallback(activity, item).onTrackInfo(null);
    }
}
