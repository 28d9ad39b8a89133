/*
 * Copies the player position into the Audio53346 seek bar and time label. While the service
 * reports playing, it re-posts the activity's progressRunnable on the seek bar after 1000 ms, so
 * the refresh loop ends once playback is no longer playing.
 */
package application.khassida.touba.com;

final class AltProgressUpdateRunnable
    implements Runnable
{

    AltProgressUpdateRunnable(Audio53346 audio53346)
    {
        audio = audio53346;
    }

    @Override
    public final void run()
    {
        if(audio.audioService != null)
            if(audio.seekBar != null)
            {
                int position = audio.audioService.getPosition();
                // A position of -1 still goes to the bar unchanged, but the label shows 0:00
                // instead of a formatted time.
                if(position != -1)
                {
                    audio.seekBar.setProgress(position);
                    Audio53346.setCurrentTimeText(audio, Audio53346.formatTime(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    Audio53346.setCurrentTimeText(audio, "0:00");
                }
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            } else
            {
                // With a service but no seek bar, nothing is drawn or rescheduled. With no
                // service, the method does nothing at all.
                Audio53346.shouldUpdateSeekBar();
            }
    }

    final Audio53346 audio;
}
