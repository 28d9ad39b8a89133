/*
 * Copies the player's position into the seek bar and time label. It posts activity.progressUpdater
 * again after 1000 ms only while the player is playing, so updates stop once playback halts.
 */
package application.khassida.touba.com;

final class ProgressUpdateRunnable6
  implements Runnable 
{
  final Audio51387 activity;
  
  ProgressUpdateRunnable6(Audio51387 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    if (activity.audioService != null)
    {
      if (activity.seekBar != null)
      {
        int position = activity.audioService.getPosition();
        // A position of -1 means no position is known. The bar still receives -1, but the label
        // shows "0:00" instead of a formatted value.
        if (position != -1)
        {
          activity.seekBar.setProgress(position);
          Audio51387.access$5600(activity, Audio51387.access$3000(position));
        }
        else
        {
          activity.seekBar.setProgress(position);
          Audio51387.access$5600(activity, "0:00");
        }
        if (activity.audioService.isPlaying() == true)
        {
          activity.seekBar.postDelayed(activity.progressUpdater, 1000);
        }
      }
      else
      {
        Audio51387.access$3900();
      }
    }
  }
}
