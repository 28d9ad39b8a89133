/*
 * An AdNetwork that serves nothing. isAvailable and every show method return false, and ad type
 * and size are 0.
 */
package application.khassida.touba.com;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class Airpush360StubNetwork extends AdNetwork {
    @Override
    public final boolean showInContainer(Activity activity, ViewGroup adParentView, AdContainer imageView) {
        return false;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    /**
     * Returns false without touching the given view.
     */
    @Override
    protected final boolean showBanner(Activity activity, View adView) {
        return false;
    }

    @Override
    public final boolean showInterstitial(Activity activity) {
        return false;
    }

    /**
     * Type 0 is the value a caller such as ViewInflater.replaceView would receive for this
     * network.
     */
    @Override
    protected final int getAdType() {
        return 0;
    }

    @Override
    protected final int getAdSize() {
        return 0;
    }
}
