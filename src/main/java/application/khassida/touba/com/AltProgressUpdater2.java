/*
 * Refreshes the progress bar and the time text from audioService's position. While playback
 * continues it reposts itself on the bar every 1000 ms, so updates stop on their own once playing
 * ends.
 */
package application.khassida.touba.com;

final class AltProgressUpdater2 implements Runnable
{

    AltProgressUpdater2(Audio55089 audio55089)
    {
        activity = audio55089;
    }

    public final void run()
    {
    	if(activity.audioService != null)
        if(activity.progressBar == null)
            Audio55089.access$3900();
        else
        {
        	int position = activity.audioService.getPosition();
        	// A position of -1 shows "0:00" instead of a formatted time.
        	if(position != -1)
        	{
        		activity.progressBar.setProgress(position);
        		Audio55089.access$5600(activity, Audio55089.access$3000(position));
        	} else
        	{
        		activity.progressBar.setProgress(position);
        		Audio55089.access$5600(activity, "0:00");
        	}
            if(activity.audioService.isPlaying())
                activity.progressBar.postDelayed(activity.progressUpdater, 1000L);
        }
    	
    }

    final Audio55089 activity;
}
