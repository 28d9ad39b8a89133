/*
 * Runnable that starts an animation on a view later, holding the view only weakly so a pending
 * post does not keep a discarded view alive.
 */
package application.khassida.touba.com;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(final View v, final Animation a) {
        this.viewRef = new WeakReference<View>(v);
        this.animation = a;
    }

    @Override
    public final void run() {
        WeakReference ref = this.viewRef;
        final View v = (View) ref.get();
        final Animation a = this.animation;
        // Skips when the view has been collected or no animation was given. A GONE view is left
        // alone, while an INVISIBLE one still animates.
        if ((v != null) && (a != null)) {
            if (v.getVisibility() != View.GONE) {
                v.startAnimation(a);
            }
        }
    }
}
