/*
 * Periodic position update for Audio52283. It reads the service's position and writes the bar and
 * the label through the activity's accessor methods. While playing, it reposts progressRunnable.
 * With the service set but no seek bar, it calls access$3900 instead.
 */
package application.khassida.touba.com;

/**
 * Audio52283's progress update: moves the seek bar and the time label to the player's position
 * and posts itself again 1000 ms later while the player is playing.
 */
final class ProgressUpdateRunnable52283
  implements Runnable
{
  final Audio52283 activity;

  ProgressUpdateRunnable52283(Audio52283 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // A null service ends the run with no update and no repost.
    if (activity.audioService != null)
    {
      if (activity.seekBar != null)
      {
        int position = activity.audioService.getPosition();
        activity.seekBar.setProgress(position);
        // -1 gives 0:00. Other positions are passed through access$3000 before access$5600 sets
        // them.
        Audio52283.access$5600(activity, position != -1 ? Audio52283.access$3000(position) : "0:00");
        if (activity.audioService.isPlaying())
        {
          // Reposts the activity's field rather than this, so the loop depends on that field
          // holding this runnable.
          activity.seekBar.postDelayed(activity.progressRunnable, 1000);
        }
      }
      else
      {
        // This branch neither updates nor reposts, so the loop ends.
        Audio52283.access$3900();
      }
    }
  }
}
