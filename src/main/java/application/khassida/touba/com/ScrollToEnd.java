/*
 * Restores the track info scroll position by scrolling to the activity's trackInfoScrollY, with x
 * always 0. The offset is read at run time, so the latest saved value is used.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToEnd implements Runnable {
        
        final Audio53363       activity;
        final ScrollView       scrollView;
        
        ScrollToEnd(Audio53363 activity, ScrollView scrollView) {
            this.activity   = activity;
            this.scrollView = scrollView;
        }
        
        @Override
        public final void run() {
            scrollView.scrollTo(0, activity.trackInfoScrollY);
        }
        
    }
