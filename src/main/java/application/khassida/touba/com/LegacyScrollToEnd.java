/*
 * Scrolls a ScrollView to the activity's trackInfoScrollY offset, with x fixed at 0. The offset is
 * read when run() executes, not when the object is built.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class LegacyScrollToEnd implements Runnable {
        
        final Audio53347       activity;
        final ScrollView       scrollView;
        
        LegacyScrollToEnd(Audio53347 activity, ScrollView scrollView) {
            this.activity   = activity;
            this.scrollView = scrollView;
        }
        
        @Override
        public final void run() {
            scrollView.scrollTo(0, activity.trackInfoScrollY);
        }
        
    }
