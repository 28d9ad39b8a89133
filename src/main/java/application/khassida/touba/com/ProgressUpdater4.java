/*
 * Copies the player position into seekBar and the time text. While audioService is playing, it
 * reschedules itself on the seek bar 1000 ms later. A null service does nothing.
 */
package application.khassida.touba.com;

final class ProgressUpdater4
    implements Runnable
{

    ProgressUpdater4(Audio55088 audio55088)
    {
        activity = audio55088;
    }

    public final void run()
    {
    	if(activity.audioService != null)
        if(activity.seekBar == null)
            Audio55088.access$3900();
        else
        {
        	int position = activity.audioService.getPosition();
        	// A position of -1 from getPosition shows "0:00" rather than a formatted time.
        	if(position != -1)
        	{
        		activity.seekBar.setProgress(position);
        		Audio55088.access$5600(activity, Audio55088.access$3000(position));
        	} else
        	{
        		activity.seekBar.setProgress(position);
        		Audio55088.access$5600(activity, "0:00");
        	}
            if(activity.audioService.isPlaying())
                activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
        }
    }

    final Audio55088 activity;
}
