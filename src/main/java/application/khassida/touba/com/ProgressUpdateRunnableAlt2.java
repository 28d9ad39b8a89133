/*
 * Pushes the current playback position into Audio53253's seek bar and time label.
 * audio.seekUpdateRunnable is reposted 1000 ms later only if the service is playing.
 */
package application.khassida.touba.com;

final class ProgressUpdateRunnableAlt2 implements Runnable {
    final Audio53253 audio;
    
    ProgressUpdateRunnableAlt2(Audio53253 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (audio.audioService == null) {
            return;
        } else if (audio.seekBar != null) {
            int i = audio.audioService.getPosition();
            // For -1 the bar still receives -1, while the label shows the fixed text 0:00 rather
            // than a formatted position.
            if (i != -1) {
                audio.seekBar.setProgress(i);
                Audio53253.access$5600(audio, Audio53253.access$3000(i));
            } else {
                audio.seekBar.setProgress(i);
                Audio53253.access$5600(audio, "0:00");
            }
            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.seekUpdateRunnable, 1000L);
            }
        } else {
            Audio53253.access$3900();
        }
    }
}
