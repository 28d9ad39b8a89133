/*
 * Maps user drags of Audio52288's seek bar to seeks on its audio service and keeps its
 * current-time text in step with the thumb, using Audio52288.formatTime; the touch start and stop
 * callbacks are ignored.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class SeekChangeListener52288
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    public final void onProgressChanged(SeekBar seekbar, int mPosition, boolean fromUser)
    {
        // Only user drags act here; programmatic setProgress calls also fire this callback and
        // must not seek.
        if(fromUser && owner.audioService != null)
        {
            // The time label follows the thumb even when no playlist plays, but the service is
            // only seeked while one does.
            if(owner.isPlayingPlaylist())
                owner.audioService.seekTo(mPosition);
            // mPosition is both the seek target and the time shown, so while a playlist plays the
            // label matches the new playback position.
            owner.setCurrentTimeText(Audio52288.formatTime(mPosition));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    SeekChangeListener52288(Audio52288 audio52288)
    {
        owner = audio52288;
    }

    /**
     * The screen this listener seeks and relabels; it is fixed at construction.
     */
    final Audio52288 owner;
}
