package application.khassida.touba.com;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset of the info view; horizontal scroll goes back to zero.
 */
final class ScrollToPositionRunnable4 implements Runnable {

    private final Audio50841 owner;
    private final ScrollView view;

    ScrollToPositionRunnable4(Audio50841 owner, ScrollView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        // scroll the dialog info view to the saved offset
        view.scrollTo(0, owner.trackInfoScrollY);
    }
}
