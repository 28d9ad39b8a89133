/*
 * Handles seek-bar moves on Audio53318, but only changes made by the user while a player service
 * is present. The time label follows the thumb, while the player seeks only when
 * isPlayingPlaylist() holds. Touch start and stop are ignored.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class ProgressSeekListener2
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    ProgressSeekListener2(Audio53318 audio53318)
    {
        audio = audio53318;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        // Changes from code, such as the periodic progress update, pass fromUser false and are
        // ignored here.
        if(fromUser && audio.audioService != null)
        {
            if(audio.isPlayingPlaylist())
                audio.audioService.seekTo(i);
            Audio53318.updateCurrentTime(audio, Audio53318.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio53318 audio;
}
