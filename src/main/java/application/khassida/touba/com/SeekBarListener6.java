/*
 * Turns user drags of Audio53252's seek bar into seeks and time-label updates.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {
    final Audio53252 audio;
    
    SeekBarListener6(Audio53252 audio) {
        this.audio = audio;
    }
    
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // flag is the fromUser argument, so progress set by code is ignored. The label updates
        // even when no playlist is playing and no seek is sent.
        if (flag && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(i);
            }
            Audio53252.access$5600(audio, Audio53252.access$3000(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar s) {
    }

    public final void onStopTrackingTouch(SeekBar s) {
    }
}
