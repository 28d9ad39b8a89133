/*
 * One step of Audio55090's position loop. It reads the bound service's position, writes it to the
 * seek bar and the time text, and keeps the loop alive only while playback continues.
 */
package application.khassida.touba.com;

/**
 * Moves Audio55090's seek bar and current time to the service's position, and re-posts itself
 * every 1000 ms while the service plays.
 */
final class ProgressUpdateTask4 implements Runnable {
    final Audio55090 activity;

    ProgressUpdateTask4(Audio55090 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without the seek bar the screen is stopped, and the updates end until updateSeekBar.
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            activity.seekBar.setProgress(position);
            // -1 means no position: the bar still gets -1 and the text shows 0:00. Other values go
            // through TimeFormatter.format.
            activity.setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (activity.audioService.isPlaying()) {
                // Posts the activity's seekUpdateRunnable field, so the loop continues only if
                // that field holds this runnable.
                activity.seekBar.postDelayed(activity.seekUpdateRunnable, 1000L);
            }
        }
    }
}
