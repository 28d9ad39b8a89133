/*
 * Periodic position update for Audio52288. It reads the service position into the seek bar and the
 * time text, and reposts seekUpdateRunnable each second while playing. When the service is bound
 * but the seek bar is missing, it calls the activity's static stopSeekUpdates.
 */
package application.khassida.touba.com;

final class ProgressUpdateRunnable52288
    implements Runnable
{

    public final void run()
    {
        // With no service bound, neither branch runs, so nothing is updated, stopped or reposted.
        if(owner.audioService != null)
        {
            if(owner.seekBar != null)
            {
                int position = owner.audioService.getPosition();
                // -1 means no known position; the bar still gets -1, which SeekBar clamps to 0,
                // and the label reads 0:00.
                if(position != -1)
                {
                    owner.seekBar.setProgress(position);
                    // Positions other than -1 go through the static Audio52288.formatTime.
                    owner.setCurrentTimeText(Audio52288.formatTime(position));
                } else
                {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTimeText("0:00");
                }
                // Reposts itself every second only while playing, so a pause ends the loop.
                if(owner.audioService.isPlaying())
                    owner.seekBar.postDelayed(owner.seekUpdateRunnable, 1000L);
            } else
            {
                // Without a seek bar, updates are stopped.
                Audio52288.stopSeekUpdates();
            }
        }
    }

    ProgressUpdateRunnable52288(Audio52288 audio52288)
    {
        owner = audio52288;
    }

    /**
     * The activity whose service, seek bar, time text and seekUpdateRunnable this runnable uses.
     */
    final Audio52288 owner;
}
