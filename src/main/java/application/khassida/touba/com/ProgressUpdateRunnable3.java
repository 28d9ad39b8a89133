/*
 * Copies the player service's A() value into the seek bar and the current-time label. While B() is
 * true, it posts audio.progressRunnable on the seek bar again after 1000 ms. Without a seek bar,
 * it calls refreshState instead, and with no service it does nothing.
 */
package application.khassida.touba.com;

// Refreshes the seek bar and current time during playback
final class ProgressUpdateRunnable3 implements Runnable {
    final Audio50707 audio;
    
    ProgressUpdateRunnable3(Audio50707 audio) {this.audio = audio;}
    
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int duration = audio.audioService.A();
                
                // A value of -1 is still passed to setProgress, but the label shows 0:00 instead
                // of a formatted -1.
                if (duration != -1) {
                    audio.seekBar.setProgress(duration);
                    Audio50707.setCurrentTime(audio, TimeFormatter.format(duration));
                }
                else {
                    audio.seekBar.setProgress(duration);
                    Audio50707.setCurrentTime(audio, "0:00");
                }

                if (audio.audioService.B())
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            }
            else {
                Audio50707.refreshState();
            }
        }
    }
}
