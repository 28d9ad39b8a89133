/*
 * Handles seek-bar drags on Audio51387. A user move seeks the player service only while it is
 * playing this playlist. The time label updates from the progress value whenever the service is
 * bound.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class ProgressSeekBarListener 
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio51387 activity;
  
  ProgressSeekBarListener(Audio51387 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // setProgress calls made by code report fromUser false, so programmatic position updates never
    // trigger seeks.
    if (fromUser)
    {
      if (activity.audioService != null)
      {
        if (activity.isServicePlayingPlaylist())
        {
          activity.audioService.seekTo(progress);
        }
        Audio51387.access$5600(activity, Audio51387.access$3000(progress));
      }
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
