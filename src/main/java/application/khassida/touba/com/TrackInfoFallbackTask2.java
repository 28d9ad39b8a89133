/*
 * Runs in place of a lookup result for Audio50748: dialog 3 is removed first, then showTrackInfo
 * receives the item's title and description with four empty strings between them.
 */
package application.khassida.touba.com;

/**
 * Shows dialog 2 with only what the item itself carries when no tags can be read.
 */
final class TrackInfoFallbackTask2 implements Runnable {
    private final Audio50748 audio;
    private final AudioItem item;

    TrackInfoFallbackTask2(Audio50748 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.showTrackInfo(item.getTitle(), "", "", "", "", item.getDescription());
    }
}
