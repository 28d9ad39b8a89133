/*
 * Copies the player's position into the seek bar and the elapsed-time label. While the player is
 * playing, it posts the activity's seekUpdater again one second later; once playback stops,
 * nothing is re-posted.
 */
package application.khassida.touba.com;

final class ProgressUpdateRunnable implements Runnable {

    final Audio49900 audio;

    ProgressUpdateRunnable(Audio49900 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int currentMs = audio.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the label shows 0:00
                // rather than a formatted value.
                if (currentMs != -1) {
                    audio.seekBar.setProgress(currentMs);
                    String timeText = Audio49900.formatTime(currentMs);
                    Audio49900.setCurrentTime(audio, timeText);
                } else {
                    audio.seekBar.setProgress(currentMs);
                    Audio49900.setCurrentTime(audio, "0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(
                            audio.seekUpdater, 1000L);
                }
            } else {
                // Without a seek bar, only the track display is refreshed and nothing is
                // re-posted.
                Audio49900.updateTrackDisplay();
            }
        }
    }
}
