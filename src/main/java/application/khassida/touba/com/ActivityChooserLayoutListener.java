/*
 * Keeps the object returned by the chooser view's f() in step with the view's visibility on each
 * global layout pass, but only while c() returns true.
 */
package application.khassida.touba.com;

import android.view.ViewTreeObserver;

final class ActivityChooserLayoutListener
implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooserView;

    ActivityChooserLayoutListener(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    public final void onGlobalLayout() {
        if (this.chooserView.c()) {
            // Returning right after dismiss skips both show and the subUiVisibilityChanged(true)
            // notice, which are sent only while the view is still shown and a is set.
            if (!this.chooserView.isShown()) {
                this.chooserView.f().dismiss();
                return;
            }
            this.chooserView.f().show();
            if (this.chooserView.a != null) {
                this.chooserView.a.subUiVisibilityChanged(true);
            }
        }
    }
}
