/*
 * Ad network that never shows anything. It reports itself unavailable, declines banners,
 * containers and interstitials by returning false, and gives 0 for size and type.
 */
package application.khassida.touba.com;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyAdNetwork extends AdNetwork {

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean showBanner(Activity activity, View frameView) {
        // The frame view is not touched, so whatever the container holds stays in place.
        return false;
    }

    @Override
    public final boolean showInContainer(Activity activity,
            ViewGroup frameView, AdContainer container) {
        return false;
    }

    @Override
    protected final int getAdSize() {
        return 0;
    }

    @Override
    protected final int getAdType() {
        return 0;
    }

    @Override
    public final boolean showInterstitial(Activity activity) {
        return false;
    }

}
