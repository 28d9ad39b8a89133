/*
 * Every override returns false, 0 or a placeholder layout; only showBanner acts, passing the view
 * to a non-null callback.
 */
package application.khassida.touba.com;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for an ad network's SDK: it shows no ad and makes no network call. A banner it is
 * asked for fails at once and is handed back to the callback, so the fallback logic moves on.
 * The other ad network stand-ins are this one under their networks' names.
 */
public class AdNetworkStub extends AdNetwork {
    @Override
    public boolean showInContainer(Activity activity, ViewGroup adParentView, AdContainer container) {
        return false;
    }

    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected boolean showBanner(Activity activity, View adView) {
        if (callback != null) {
            callback.attach(activity, adView);
        }
        return false;
    }

    @Override
    public boolean showInterstitial(Activity activity) {
        return false;
    }

    @Override
    protected int getAdType() {
        return R.layout.ad_placeholder;
    }

    @Override
    protected int getAdSize() {
        return 0;
    }
}
