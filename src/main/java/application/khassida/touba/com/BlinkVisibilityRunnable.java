/*
 * Each run shows or hides the activity's blinkView according to blinkVisible, then flips the flag,
 * so repeated runs alternate visible and invisible.
 */
package application.khassida.touba.com;

final class BlinkVisibilityRunnable
implements Runnable {
    final Audio53254 activity;

    BlinkVisibilityRunnable(Audio53254 activity) {
        this.activity = activity;
    }

    public final void run() {
        // While blinkView is null nothing changes, not even the flag.
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden view keeps its layout
                // space.
                this.activity.blinkView.setVisibility(0);
            } else {
                this.activity.blinkView.setVisibility(4);
            }
            boolean nextVisible = !this.activity.blinkVisible;
            this.activity.blinkVisible = nextVisible;
        }
    }
}
