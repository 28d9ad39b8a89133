/*
 * Copies the player position into the Audio53318 seek bar and time label. While the service
 * reports playing, it re-posts the activity's progressUpdater after 1000 ms, so updates stop once
 * playback is no longer playing.
 */
package application.khassida.touba.com;

final class ProgressUpdateRunnable11
    implements Runnable
{

    ProgressUpdateRunnable11(Audio53318 audio53318)
    {
        audio = audio53318;
    }

    @Override
    public final void run()
    {
        if(audio.audioService != null)
            if(audio.seekBar != null)
            {
                int position = audio.audioService.getPosition();
                // A position of -1 is still passed to the bar, but the label shows 0:00.
                if(position != -1)
                {
                    audio.seekBar.setProgress(position);
                    Audio53318.updateCurrentTime(audio, Audio53318.formatTime(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    Audio53318.updateCurrentTime(audio, "0:00");
                }
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            } else
            {
                // With a service but no seek bar, only syncPlayerState runs and nothing is
                // rescheduled. Without a service, nothing happens.
                Audio53318.syncPlayerState();
            }
    }

    final Audio53318 audio;
}
