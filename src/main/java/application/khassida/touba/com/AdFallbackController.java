/*
 * Picks a fallback ad network for a banner container and relays activity lifecycle events to the
 * networks it holds. All state is static, so every instance shares one fallback position. attach
 * advances currentFallbackIndex and scans forward for a network to show, and release sets the
 * position back to 0. The network objects live in static fields and are reused across calls. The
 * three dispatch methods forward start, stop and destroy to each network that is not null.
 */
package application.khassida.touba.com;

import android.app.Activity;
import android.view.View;

public final class AdFallbackController implements ActivityViewCallback {
    /**
     * Compile-time constants. With debugEnabled false, the guarded debug strings are never built
     * and the selection loop takes no network.
     */
    private static final boolean debugEnabled = false;
    private static final boolean testMode = false;
    /**
     * Shared by all instances: it holds the index the last attach started scanning from, and
     * release resets it to 0.
     */
    private static int currentFallbackIndex = 0;
    /**
     * Upper bound of the scan. Math.max gives 9 whether debugEnabled is true (max of 1 and 9) or
     * false (max of 0 and 9).
     */
    private static final int maxFallbackIndex = Math.max(debugEnabled ? 1 : 0, 9);
    private static int networkIndexC = -1;
    /**
     * Held in static fields, so these networks outlive a single activity and are reached by the
     * dispatch methods whenever they are not null.
     */
    private static AdMobNetwork fallbackNetworkF;

    private static int networkIndexD = -1;
    private static int networkIndexE = -1;
    private static int networkIndexF = -1;
    private static NoOpMediaControls fallbackNetworkG;

    private static int networkIndexG = -1;
    private static int networkIndexH = 0;
    private static NoOpMediaControlsAlt fallbackNetworkH;
    private static int networkIndexI = -1;
    private static AdZerkStubNetwork fallbackNetworkI;

    private static int networkIndexJ = -1;
    private static int networkIndexK = -1;
    private static AdNetworkEpsilon fallbackNetworkJ;
    /**
     * Built on its first selection in attach and reused by later selections.
     */
    private static LeadBoltAdNetwork leadBoltNetwork;

    private static int networkIndexL = -1;
    private static int networkIndexM = -1;
    private static AdIQuityNetwork fallbackNetworkL;
    private static AmazonStubNetwork fallbackNetworkM;

    private static int networkIndexN = -1;
    private static int networkIndexO = -1;
    private static AdNetworkTheta fallbackNetworkN;
    private static EmptyAdNetwork fallbackNetworkO;

    private static int networkIndexP = -1;
    private static int networkIndexQ = -1;
    private static NullBannerAdNetwork fallbackNetworkP;
    private static AirpushStubNetwork fallbackNetworkQ;

    private static int networkIndexR = -1;
    private static int networkIndexS = -1;
    private static Airpush360StubNetwork fallbackNetworkR;
    private static AdNetworkStub fallbackNetworkS;

    private static int networkIndexT = -1;
    private static int networkIndexU = -1;
    private static int networkIndexV = -1;
    private static int networkIndexW = -1;

    private static int networkIndexX2 = -1;
    private static int networkIndexY = -1;
    private static int networkIndexZ = -1;
    private static int networkIndexAa = -1;
    private static int networkIndexAb = -1;
    private static int networkIndexAc = -1;
    private static int networkIndexAd = -1;
    private static boolean loadingFlag = false;

    /**
     * Attaches the next fallback network to the container, and does nothing when the container is
     * null. The shared position is bumped before the scan, so consecutive calls never start at the
     * same index: after release the first call scans from 1, the next from 2.
     */
    @Override
    public final void attach(Activity activity, View adContainerView) {
        if (adContainerView == null) {
            return;
        }
        if (debugEnabled) {
            String str = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
        }
        if (debugEnabled) {
            String str = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
        }
        AdNetwork adNetwork = null;
        int i = currentFallbackIndex + 1;
        currentFallbackIndex = i;

        loop:
        do {
            // The scan stops once i passes maxFallbackIndex; a scan starting at 1 stops when i
            // reaches 10.
            if (i > maxFallbackIndex) {
                break;
            }
            // With debugEnabled false, every pass only steps i. A scan from 1 therefore runs up to
            // 10 and exits with adNetwork still null, leaving the container untouched.
            if (!debugEnabled) {
                i++;
                continue;
            }
            // Each case maps an index to a network; an index that matches no case falls to default
            // and moves on to the next one.
            switch (i) {
                case -1: // LeadBolt
                    if (leadBoltNetwork == null) {
                        leadBoltNetwork = new LeadBoltAdNetwork();
                    }
                    adNetwork = leadBoltNetwork;
                    if (debugEnabled) {
                        String str = "chose LeadBolt, index: " + i;
                    }
                    // The labelled break leaves the do-while, not just the switch. A plain break
                    // would end only the switch, and the loop would repeat with the same i without
                    // end.
                    break loop;
                default:
                    i++;
                    continue;
            }
        } while (true);

        // Before it is shown, a chosen network gets this controller as its callback and is marked
        // as a fallback.
        if (adNetwork != null) {
            adNetwork.callback = this;
            adNetwork.fallback = true;
        }

        if (adNetwork != null) {
            // The container is replaced by a view made for the network's ad type, and the banner
            // is shown only if that replacement view is not null.
            View adView = ViewInflater.replaceView(adContainerView, adNetwork.getAdType());
            if (adView != null) {
                adNetwork.showBanner(activity, adView);
            }
        }
    }

    /**
     * Forwards the activity's start to each network held, in a fixed order, skipping any that are
     * null. The stop and destroy dispatchers use the same order and the same null checks.
     */
    static void dispatchActivityStart(Activity activity) {
        if (fallbackNetworkF != null) {
            fallbackNetworkF.onActivityStart(activity);
        }
        if (fallbackNetworkG != null) {
            fallbackNetworkG.onActivityStart(activity);
        }
        if (fallbackNetworkH != null) {
            fallbackNetworkH.onActivityStart(activity);
        }
        if (fallbackNetworkI != null) {
            fallbackNetworkI.onActivityStart(activity);
        }
        if (fallbackNetworkJ != null) {
            fallbackNetworkJ.onActivityStart(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStart(activity);
        }
        if (fallbackNetworkL != null) {
            fallbackNetworkL.onActivityStart(activity);
        }
        if (fallbackNetworkM != null) {
            fallbackNetworkM.onActivityStart(activity);
        }
        if (fallbackNetworkN != null) {
            fallbackNetworkN.onActivityStart(activity);
        }
        if (fallbackNetworkO != null) {
            fallbackNetworkO.onActivityStart(activity);
        }
        if (fallbackNetworkP != null) {
            fallbackNetworkP.onActivityStart(activity);
        }
        if (fallbackNetworkQ != null) {
            fallbackNetworkQ.onActivityStart(activity);
        }
        if (fallbackNetworkR != null) {
            fallbackNetworkR.onActivityStart(activity);
        }
        if (fallbackNetworkS != null) {
            fallbackNetworkS.onActivityStart(activity);
        }
    }

    static void checkLoadedNetworks() {
    }

    static void dispatchActivityStop(Activity activity) {
        if (fallbackNetworkF != null) {
            fallbackNetworkF.onActivityStop(activity);
        }
        if (fallbackNetworkG != null) {
            fallbackNetworkG.onActivityStop(activity);
        }
        if (fallbackNetworkH != null) {
            fallbackNetworkH.onActivityStop(activity);
        }
        if (fallbackNetworkI != null) {
            fallbackNetworkI.onActivityStop(activity);
        }
        if (fallbackNetworkJ != null) {
            fallbackNetworkJ.onActivityStop(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStop(activity);
        }
        if (fallbackNetworkL != null) {
            fallbackNetworkL.onActivityStop(activity);
        }
        if (fallbackNetworkM != null) {
            fallbackNetworkM.onActivityStop(activity);
        }
        if (fallbackNetworkN != null) {
            fallbackNetworkN.onActivityStop(activity);
        }
        if (fallbackNetworkO != null) {
            fallbackNetworkO.onActivityStop(activity);
        }
        if (fallbackNetworkP != null) {
            fallbackNetworkP.onActivityStop(activity);
        }
        if (fallbackNetworkQ != null) {
            fallbackNetworkQ.onActivityStop(activity);
        }
        if (fallbackNetworkR != null) {
            fallbackNetworkR.onActivityStop(activity);
        }
        if (fallbackNetworkS != null) {
            fallbackNetworkS.onActivityStop(activity);
        }
    }

    static void checkLoadedNetworksAgain() {
    }

    /**
     * Same walk for destroy; no network field is cleared here, so the objects stay referenced
     * afterwards.
     */
    static void dispatchActivityDestroy(Activity activity) {
        if (fallbackNetworkF != null) {
            fallbackNetworkF.onActivityDestroy(activity);
        }
        if (fallbackNetworkG != null) {
            fallbackNetworkG.onActivityDestroy(activity);
        }
        if (fallbackNetworkH != null) {
            fallbackNetworkH.onActivityDestroy(activity);
        }
        if (fallbackNetworkI != null) {
            fallbackNetworkI.onActivityDestroy(activity);
        }
        if (fallbackNetworkJ != null) {
            fallbackNetworkJ.onActivityDestroy(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityDestroy(activity);
        }
        if (fallbackNetworkL != null) {
            fallbackNetworkL.onActivityDestroy(activity);
        }
        if (fallbackNetworkM != null) {
            fallbackNetworkM.onActivityDestroy(activity);
        }
        if (fallbackNetworkN != null) {
            fallbackNetworkN.onActivityDestroy(activity);
        }
        if (fallbackNetworkO != null) {
            fallbackNetworkO.onActivityDestroy(activity);
        }
        if (fallbackNetworkP != null) {
            fallbackNetworkP.onActivityDestroy(activity);
        }
        if (fallbackNetworkQ != null) {
            fallbackNetworkQ.onActivityDestroy(activity);
        }
        if (fallbackNetworkR != null) {
            fallbackNetworkR.onActivityDestroy(activity);
        }
        if (fallbackNetworkS != null) {
            fallbackNetworkS.onActivityDestroy(activity);
        }
    }

    static void clearNetworks() {
    }

    /**
     * Resets the shared position so the next attach scans from index 1 again; network objects are
     * kept.
     */
    @Override
    public final void release() {
        if (debugEnabled) {
            String str = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
        }
        currentFallbackIndex = 0;
    }
}
