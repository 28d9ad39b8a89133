/*
 * Updates the seek bar and current-time label from the player's position while playback continues.
 */
package application.khassida.touba.com;

final class ProgressUpdateTask3 implements Runnable {

    final Audio53363 activity;

    ProgressUpdateTask3(Audio53363 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService == null) {
            return;
        }
        if (activity.seekBar != null) {
            int progress = activity.audioService.getPosition();
            // A position of -1 sets the bar to -1 and shows "0:00" instead of formatting it.
            if (progress != -1) {
                int secsElapsed = progress;
                activity.seekBar.setProgress(secsElapsed);
                activity.setCurrentTime(Audio53363.formatTime(secsElapsed));
            } else {
                progress = -1;
                activity.seekBar.setProgress(progress);
                activity.setCurrentTime("0:00");
            }
            // The next update is posted only while playing, so updates stop once playback stops or
            // pauses.
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(
                    activity.seekUpdater, 1000L);
            }
        } else {
            // With no seek bar yet, the update is handed to updateSeekBarView.
            Audio53363.updateSeekBarView();
        }
    }

}
