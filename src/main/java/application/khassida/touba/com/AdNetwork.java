/*
 * Base type for one ad network. Subclasses report whether they are available, show a banner, a
 * container ad or an interstitial, and name their layout and size. The package-private lifecycle
 * hooks do nothing unless a subclass overrides them.
 */
package application.khassida.touba.com;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network that AdManager and AdFallbackController choose between. The chosen network
 * reports back to its callback; the lifecycle calls follow the screen that shows the ad.
 */
public abstract class AdNetwork {
    ActivityViewCallback callback;
    boolean loaded;
    boolean fallback;

    public abstract boolean showInContainer(Activity activity, ViewGroup adParentView, AdContainer container);

    protected abstract boolean isAvailable();

    protected abstract boolean showBanner(Activity activity, View adView);

    public abstract boolean showInterstitial(Activity activity);

    /**
     * The layout that takes the place of the ad container while this network shows its banner.
     */
    protected abstract int getAdType();

    protected abstract int getAdSize();

    void prepare(Activity activity) {
    }

    void start(Activity activity) {
    }

    void resume(Activity activity) {
    }

    /**
     * Unless this is overridden, an activity start is handled the same way as start, so overriding
     * start alone covers both.
     */
    void onActivityStart(Activity activity) {
        start(activity);
    }

    void onActivityStop(Activity activity) {
    }

    void onActivityDestroy(Activity activity) {
    }
}
