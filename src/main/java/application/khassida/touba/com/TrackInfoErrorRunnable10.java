/*
 * Reuses TrackInfoLoadCallback2 with a null result, so dialog 3 closes, artist, album and year are
 * blank, and dialog 2 opens with the item's title and description.
 */
package application.khassida.touba.com;

/** Audio50276's track file could not be opened: the dialog shows what the item itself holds. */
final class TrackInfoErrorRunnable10 implements Runnable {

    final Audio50276 audio;
    final AudioItem item;

    TrackInfoErrorRunnable10(Audio50276 audioActivity, AudioItem audioItem) {
        this.audio = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        new TrackInfoLoadCallback2(audio, item).onTrackInfo(null);
    }
}
