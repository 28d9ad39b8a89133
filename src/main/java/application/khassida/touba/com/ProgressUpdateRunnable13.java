/*
 * Copies the service's position into the seek bar and current-time text, and reposts
 * player.progressUpdater after 1000 ms while playback continues; without a seek bar it refreshes
 * the whole display instead.
 */
package application.khassida.touba.com;

final class ProgressUpdateRunnable13 implements Runnable {
    final Audio54709 player;

    public final void run() {
        // Nothing happens until the service is bound.
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int position = player.audioService.getPosition();

                // A position of -1 shows 0:00, though the bar still receives -1.
                if (position != -1) {
                    player.seekBar.setProgress(position);
                    Audio54709.setCurrentTimeText(player, Audio54709.formatTime(position));
                } else {
                    player.seekBar.setProgress(position);
                    Audio54709.setCurrentTimeText(player, "0:00");
                }

                if (player.audioService.isPlaying()) {
                    player.seekBar.postDelayed(player.progressUpdater, 1000L);
                }
            } else {
                Audio54709.refreshDisplay();
            }
        }
    }

    ProgressUpdateRunnable13(Audio54709 activity) {
        player = activity;
    }
}
