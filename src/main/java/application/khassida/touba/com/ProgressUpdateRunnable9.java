/*
 * Copies the service's playback position into Audio53252's seek bar and time label.
 * audio.seekUpdateRunnable is posted again after 1000 ms only while the service reports playing.
 */
package application.khassida.touba.com;

final class ProgressUpdateRunnable9 implements Runnable {
    final Audio53252 audio;
    
    ProgressUpdateRunnable9(Audio53252 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (audio.audioService == null) {
            return;
        } else if (audio.seekBar != null) {
            int i = audio.audioService.getPosition();
            // A position of -1 still goes to setProgress as -1, but the label is forced to 0:00
            // instead of being formatted by access$3000.
            if (i != -1) {
                audio.seekBar.setProgress(i);
                Audio53252.access$5600(audio, Audio53252.access$3000(i));
            } else {
                audio.seekBar.setProgress(i);
                Audio53252.access$5600(audio, "0:00");
            }
            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.seekUpdateRunnable, 1000L);
            }
        } else {
            Audio53252.access$3900();
        }
    }
}
