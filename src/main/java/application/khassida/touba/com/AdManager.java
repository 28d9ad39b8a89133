/*
 * Chooses which ad network serves an ad, and supplies a fallback network when asked. pickNetwork
 * splits 100 percentage points among the enabled networks (AdMob unless inactive, LeadBolt when
 * debugMode). It turns those shares into running cut-offs and matches a random number from 0 to 99
 * against them. attach walks a fixed index order from fallbackIndex to put a banner into a given
 * view. Both paths make this manager the chosen network's callback and clear its loaded flag. All
 * state is static and shared. Networks are built lazily, and the lifecycle methods forward only to
 * ones already built.
 */
package application.khassida.touba.com;

import android.app.Activity;
import android.view.View;

import java.util.Random;

public final class AdManager implements ActivityViewCallback {
    /**
     * Assigned once in the static block. When true, LeadBolt joins the count, the percentages, the
     * cut-offs and fallback index 4.
     */
    private static final boolean debugMode;
    private static final boolean enabled = true;
    /**
     * When true, AdMob is left out of counting, selection and fallback. resetPercentages clears
     * it.
     */
    private static boolean inactive;
    /**
     * Position in the fallback order. It is set to 0 by a pick or a release and raised by one on
     * each attach. Index 1 is AdMob and index 4 is LeadBolt.
     */
    private static int fallbackIndex;
    /**
     * Last index the scan in attach tries before giving up.
     */
    private static final int maxFallbackIndex;
    private static boolean percentagesInitialized;
    private static AdIQuityNetwork adIQuityNetwork;
    /**
     * Percentage fields start at -1, meaning not set yet. pickNetwork overwrites the enabled ones
     * whenever their sum is not 100.
     */
    private static int adIQuityPercentage = -1;
    private static AdZerkStubNetwork adZerkNetwork;
    private static int adZerkPercentage = -1;
    private static AdMobNetwork adMobNetwork;
    private static int adMobPercentage = -1;
    private static AirpushStubNetwork airpushNetwork;
    private static int airpushPercentage = -1;
    private static Airpush360StubNetwork airpush360Network;
    private static int airpush360Percentage = -1;
    private static AmazonStubNetwork amazonNetwork;
    private static int amazonPercentage = -1;
    private static EmptyAdNetwork appLovinNetwork;
    private static int appLovinPercentage = -1;
    private static LeadBoltAdNetwork leadBoltNetwork;
    private static int leadBoltPercentage = -1;
    private static AdNetworkEpsilon javascriptAdNetwork;
    private static int javascriptAdPercentage = -1;
    private static NoOpMediaControls millennialMediaNetwork;
    private static int millennialMediaPercentage = -1;
    private static NoOpMediaControlsAlt mobPartnerNetwork;
    private static int mobPartnerPercentage = -1;
    private static NullAdNetwork staticAdNetwork;
    private static int staticAdPercentage = -1;
    private static AdNetworkTheta samsungAdHubNetwork;
    private static int samsungAdHubPercentage = -1;
    private static NullBannerAdNetwork startAppNetwork;
    private static int startAppPercentage = -1;
    /**
     * Each cut-off is the exclusive upper bound of that network's slice of 0 to 99, built as a
     * running sum. -1 means not built, which is the state resetPercentages restores.
     */
    private static int adIQuityCutOff = -1;
    private static int adZerkCutOff = -1;
    private static int adMobCutOff = -1;
    private static int airpushCutOff = -1;
    private static int airpush360CutOff = -1;
    private static int amazonCutOff = -1;
    private static int appLovinCutOff = -1;
    private static int leadBoltCutOff = -1;
    private static int javascriptAdCutOff = -1;
    private static int millennialMediaCutOff = -1;
    private static int mobPartnerCutOff = -1;
    private static int staticAdCutOff = -1;
    private static int samsungAdHubCutOff = -1;
    private static int startAppCutOff = -1;

    static {
        debugMode = false;
        percentagesInitialized = false;
        // At class load inactive is false and debugMode is false, so the count is 1 and the bound
        // becomes max(1, 9) = 9. Taking the max keeps index 4 inside the scan even when fewer
        // networks count.
        maxFallbackIndex = Math.max(countEnabledNetworks(), 9);
    }

    /**
     * Forwards prepare to each network built so far, in a fixed order. Null fields are skipped
     * because the getters create networks lazily, so a network created after this call does not
     * receive it.
     */
    static void prepareNetworks(Activity parent) {
        if (adMobNetwork != null) {
            adMobNetwork.prepare(parent);
        }
        if (millennialMediaNetwork != null) {
            millennialMediaNetwork.prepare(parent);
        }
        if (mobPartnerNetwork != null) {
            mobPartnerNetwork.prepare(parent);
        }
        if (adZerkNetwork != null) {
            adZerkNetwork.prepare(parent);
        }
        if (javascriptAdNetwork != null) {
            javascriptAdNetwork.prepare(parent);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.prepare(parent);
        }
        if (adIQuityNetwork != null) {
            adIQuityNetwork.prepare(parent);
        }
        if (amazonNetwork != null) {
            amazonNetwork.prepare(parent);
        }
        if (samsungAdHubNetwork != null) {
            samsungAdHubNetwork.prepare(parent);
        }
        if (appLovinNetwork != null) {
            appLovinNetwork.prepare(parent);
        }
        if (startAppNetwork != null) {
            startAppNetwork.prepare(parent);
        }
        if (airpushNetwork != null) {
            airpushNetwork.prepare(parent);
        }
        if (airpush360Network != null) {
            airpush360Network.prepare(parent);
        }
        if (staticAdNetwork != null) {
            staticAdNetwork.prepare(parent);
        }
    }

    /**
     * Makes the manager active again. Cut-offs and the initialized flag are cleared only if it was
     * inactive, so the next pickNetwork rebuilds the cut-offs with AdMob included. The percentages
     * are kept, and pickNetwork recomputes them only if their sum is not 100.
     */
    static void resetPercentages() {
        if (inactive) {
            percentagesInitialized = false;
            adMobCutOff = -1;
            millennialMediaCutOff = -1;
            mobPartnerCutOff = -1;
            adZerkCutOff = -1;
            javascriptAdCutOff = -1;
            leadBoltCutOff = -1;
            adIQuityCutOff = -1;
            amazonCutOff = -1;
            samsungAdHubCutOff = -1;
            appLovinCutOff = -1;
            startAppCutOff = -1;
            airpushCutOff = -1;
            airpush360CutOff = -1;
            staticAdCutOff = -1;
        }
        // Cleared in every case, after the check above has read the old value.
        inactive = false;
    }

    /**
     * Same order and null skipping as prepareNetworks, forwarding start instead.
     */
    static void startNetworks(Activity parent) {
        if (adMobNetwork != null) {
            adMobNetwork.start(parent);
        }
        if (millennialMediaNetwork != null) {
            millennialMediaNetwork.start(parent);
        }
        if (mobPartnerNetwork != null) {
            mobPartnerNetwork.start(parent);
        }
        if (adZerkNetwork != null) {
            adZerkNetwork.start(parent);
        }
        if (javascriptAdNetwork != null) {
            javascriptAdNetwork.start(parent);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.start(parent);
        }
        if (adIQuityNetwork != null) {
            adIQuityNetwork.start(parent);
        }
        if (amazonNetwork != null) {
            amazonNetwork.start(parent);
        }
        if (samsungAdHubNetwork != null) {
            samsungAdHubNetwork.start(parent);
        }
        if (appLovinNetwork != null) {
            appLovinNetwork.start(parent);
        }
        if (startAppNetwork != null) {
            startAppNetwork.start(parent);
        }
        if (airpushNetwork != null) {
            airpushNetwork.start(parent);
        }
        if (airpush360Network != null) {
            airpush360Network.start(parent);
        }
        if (staticAdNetwork != null) {
            staticAdNetwork.start(parent);
        }
    }

    /**
     * Same order and null skipping as prepareNetworks, forwarding resume instead.
     */
    static void resumeNetworks(Activity parent) {
        if (adMobNetwork != null) {
            adMobNetwork.resume(parent);
        }
        if (millennialMediaNetwork != null) {
            millennialMediaNetwork.resume(parent);
        }
        if (mobPartnerNetwork != null) {
            mobPartnerNetwork.resume(parent);
        }
        if (adZerkNetwork != null) {
            adZerkNetwork.resume(parent);
        }
        if (javascriptAdNetwork != null) {
            javascriptAdNetwork.resume(parent);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.resume(parent);
        }
        if (adIQuityNetwork != null) {
            adIQuityNetwork.resume(parent);
        }
        if (amazonNetwork != null) {
            amazonNetwork.resume(parent);
        }
        if (samsungAdHubNetwork != null) {
            samsungAdHubNetwork.resume(parent);
        }
        if (appLovinNetwork != null) {
            appLovinNetwork.resume(parent);
        }
        if (startAppNetwork != null) {
            startAppNetwork.resume(parent);
        }
        if (airpushNetwork != null) {
            airpushNetwork.resume(parent);
        }
        if (airpush360Network != null) {
            airpush360Network.resume(parent);
        }
        if (staticAdNetwork != null) {
            staticAdNetwork.resume(parent);
        }
    }

    static void touchNetworks() {
        if (adMobNetwork != null) {
            AdMobNetwork adMobNetwork2 = adMobNetwork;
        }
        if (millennialMediaNetwork != null) {
            NoOpMediaControls noOpMediaControls = millennialMediaNetwork;
        }
        if (mobPartnerNetwork != null) {
            NoOpMediaControlsAlt noOpMediaControlsAlt = mobPartnerNetwork;
        }
        if (adZerkNetwork != null) {
            AdZerkStubNetwork adZerkStubNetwork = adZerkNetwork;
        }
        if (javascriptAdNetwork != null) {
            AdNetworkEpsilon adNetworkEpsilon = javascriptAdNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork leadBoltAdNetwork = leadBoltNetwork;
        }
        if (adIQuityNetwork != null) {
            AdIQuityNetwork adIQuityNetwork2 = adIQuityNetwork;
        }
        if (amazonNetwork != null) {
            AmazonStubNetwork amazonStubNetwork = amazonNetwork;
        }
        if (samsungAdHubNetwork != null) {
            AdNetworkTheta adNetworkTheta = samsungAdHubNetwork;
        }
        if (appLovinNetwork != null) {
            EmptyAdNetwork emptyAdNetwork = appLovinNetwork;
        }
        if (startAppNetwork != null) {
            NullBannerAdNetwork nullBannerAdNetwork = startAppNetwork;
        }
        if (airpushNetwork != null) {
            AirpushStubNetwork airpushStubNetwork = airpushNetwork;
        }
        if (airpush360Network != null) {
            Airpush360StubNetwork airpush360StubNetwork = airpush360Network;
        }
        if (staticAdNetwork != null) {
            NullAdNetwork nullAdNetwork = staticAdNetwork;
        }
    }

    static void checkNetworks() {
        if (adMobNetwork != null) {
            AdMobNetwork adMobNetwork2 = adMobNetwork;
        }
        if (millennialMediaNetwork != null) {
            NoOpMediaControls noOpMediaControls = millennialMediaNetwork;
        }
        if (mobPartnerNetwork != null) {
            NoOpMediaControlsAlt noOpMediaControlsAlt = mobPartnerNetwork;
        }
        if (adZerkNetwork != null) {
            AdZerkStubNetwork adZerkStubNetwork = adZerkNetwork;
        }
        if (javascriptAdNetwork != null) {
            AdNetworkEpsilon adNetworkEpsilon = javascriptAdNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork leadBoltAdNetwork = leadBoltNetwork;
        }
        if (adIQuityNetwork != null) {
            AdIQuityNetwork adIQuityNetwork2 = adIQuityNetwork;
        }
        if (amazonNetwork != null) {
            AmazonStubNetwork amazonStubNetwork = amazonNetwork;
        }
        if (samsungAdHubNetwork != null) {
            AdNetworkTheta adNetworkTheta = samsungAdHubNetwork;
        }
        if (appLovinNetwork != null) {
            EmptyAdNetwork emptyAdNetwork = appLovinNetwork;
        }
        if (startAppNetwork != null) {
            NullBannerAdNetwork nullBannerAdNetwork = startAppNetwork;
        }
        if (airpushNetwork != null) {
            AirpushStubNetwork airpushStubNetwork = airpushNetwork;
        }
        if (airpush360Network != null) {
            Airpush360StubNetwork airpush360StubNetwork = airpush360Network;
        }
        if (staticAdNetwork != null) {
            NullAdNetwork nullAdNetwork = staticAdNetwork;
        }
    }

    static void initHooks() {
    }

    /**
     * Counts the networks taking part in selection: AdMob unless inactive, plus LeadBolt when
     * debugMode. The result is 0, 1 or 2, and pickNetwork divides 100 by it.
     */
    private static int countEnabledNetworks() {
        int c = 0;
        if (!inactive) {
            c = 0 + 1;
        }
        if (debugMode) {
            return c + 1;
        }
        return c;
    }

    /**
     * Creates the shared AdMob instance on first use and returns that same instance afterwards.
     * Setting the field here is what lets the lifecycle forwarders reach it.
     */
    private static AdNetwork getAdMobNetwork() {
        if (adMobNetwork == null) {
            adMobNetwork = new AdMobNetwork();
        }
        return adMobNetwork;
    }

    /**
     * Same lazy creation as getAdMobNetwork, for the shared LeadBolt instance.
     */
    private static AdNetwork getLeadBoltNetwork() {
        if (leadBoltNetwork == null) {
            leadBoltNetwork = new LeadBoltAdNetwork();
        }
        return leadBoltNetwork;
    }

    /**
     * Resets the fallback position, so the next attach scans again from index 1 (AdMob).
     */
    @Override
    public final void release() {
        String str = "resetting mCurrentFallbackIndex from " + fallbackIndex + " to 0";
        fallbackIndex = 0;
    }

    /**
     * Puts the next fallback network's banner into adParentView. A null view leaves fallbackIndex
     * untouched. Example: after pickNetwork sets the index to 0, the first attach raises it to 1
     * and picks AdMob if active. A second attach raises it to 2 and skips AdMob. It then finds
     * LeadBolt at 4 only in debugMode; otherwise no network is chosen and nothing is shown.
     */
    @Override
    public final void attach(Activity activity, View adParentView) {
        if (adParentView != null) {
            String str = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;
            str = "getNextFallbackNetwork starting from: " + (fallbackIndex + 1);
            // Advanced before the scan, so each call starts one past where the previous call
            // started.
            fallbackIndex++;
            int i = fallbackIndex;
            AdNetwork nextFallbackNetwork = null;
            // Indices other than 1 and 4 match no network and are stepped over. Once i passes
            // maxFallbackIndex, the loop ends with no network.
            while (i <= maxFallbackIndex) {
                String str2;
                if (!inactive && i == 1) {
                    nextFallbackNetwork = getAdMobNetwork();
                    str2 = "chose AdMob, index: " + i;
                    break;
                } else if (debugMode && i == 4) {
                    nextFallbackNetwork = getLeadBoltNetwork();
                    str2 = "chose LeadBolt, index: " + i;
                    break;
                } else {
                    i++;
                }
            }
            if (nextFallbackNetwork != null) {
                // The chosen network keeps this manager as its callback, and its loaded flag
                // starts false for the new request.
                nextFallbackNetwork.callback = this;
            }
            if (nextFallbackNetwork != null) {
                nextFallbackNetwork.loaded = false;
            }
            View adView = null;
            if (nextFallbackNetwork != null) {
                // The network's ad type decides what replaceView puts in place. The null check
                // below skips showBanner when no view comes back.
                adView = ViewInflater.replaceView(adParentView, nextFallbackNetwork.getAdType());
            }
            if (adView != null) {
                nextFallbackNetwork.showBanner(activity, adView);
            }
        }
    }

    /**
     * Picks one enabled network at random, weighted by its percentage. Returns null when no
     * network is enabled or the draw is not below any active cut-off.
     */
    public final AdNetwork pickNetwork() {
        AdNetwork adNetwork = null;
        if (enabled) {
            // Uniform over 0 to 99, compared against exclusive cut-offs.
            int randomNumber = new Random().nextInt(100);
            int numberOfEnabledNetworks = countEnabledNetworks();
            int totalProbablePercentage = 0;
            if (!inactive) {
                totalProbablePercentage = 0 + adMobPercentage;
            }
            if (debugMode) {
                totalProbablePercentage += leadBoltPercentage;
            }
            // Shares are redistributed evenly whenever the enabled ones don't sum to 100, which
            // includes the initial -1 values. With one network: total -1, remainder 100 % 1 = 0,
            // share 100, so AdMob gets 100. With two: share 50 and remainder 0, so each gets 50.
            // The count check prevents division by zero when nothing is enabled.
            if (totalProbablePercentage != 100 && numberOfEnabledNetworks > 0) {
                int remainder = 100 % numberOfEnabledNetworks;
                int percentagePerNetwork = numberOfEnabledNetworks != 1 ? 100 / numberOfEnabledNetworks : 100;
                if (!inactive) {
                    // Any remainder goes to the first enabled network and is then zeroed, so
                    // LeadBolt gets the plain share.
                    adMobPercentage = percentagePerNetwork + remainder;
                    remainder = 0;
                }
                if (debugMode) {
                    leadBoltPercentage = percentagePerNetwork + remainder;
                }
            }
            // Builds running sums from the percentages. For 50 and 50, the AdMob cut-off is 50 and
            // LeadBolt's is 100. This runs on each call while percentagesInitialized is false.
            if (!percentagesInitialized) {
                int cutOff = 0;
                if (!inactive) {
                    cutOff = 0 + adMobPercentage;
                    adMobCutOff = cutOff;
                }
                if (debugMode) {
                    cutOff += leadBoltPercentage;
                    leadBoltCutOff = cutOff;
                }
                String str = "initAdPercentages mAdMobPercentage: " + adMobPercentage;
                str = "initAdPercentages mMillennialMediaPercentage: " + millennialMediaPercentage;
                str = "initAdPercentages mMobPartnerPercentage: " + mobPartnerPercentage;
                str = "initAdPercentages mAdZerkPercentage: " + adZerkPercentage;
                str = "initAdPercentages mJavascriptAdPercentage: " + javascriptAdPercentage;
                str = "initAdPercentages mLeadBoltPercentage: " + leadBoltPercentage;
                str = "initAdPercentages mAdIQuityPercentage: " + adIQuityPercentage;
                str = "initAdPercentages mAmazonPercentage: " + amazonPercentage;
                str = "initAdPercentages mSamsungAdHubPercentage: " + samsungAdHubPercentage;
                str = "initAdPercentages mAppLovinPercentage: " + appLovinPercentage;
                str = "initAdPercentages mStartAppPercentage: " + startAppPercentage;
                str = "initAdPercentages mAirpushPercentage: " + airpushPercentage;
                str = "initAdPercentages mAirpush360Percentage: " + airpush360Percentage;
                str = "initAdPercentages mStaticAdPercentage: " + staticAdPercentage;
                str = "initAdPercentages mAdMobCutOff: " + adMobCutOff;
                str = "initAdPercentages mMillennialMediaCutOff: " + millennialMediaCutOff;
                str = "initAdPercentages mMobPartnerCutOff: " + mobPartnerCutOff;
                str = "initAdPercentages mAdZerkCutOff: " + adZerkCutOff;
                str = "initAdPercentages mJavascriptAdCutOff: " + javascriptAdCutOff;
                str = "initAdPercentages mLeadBoltCutOff: " + leadBoltCutOff;
                str = "initAdPercentages mAdIQuityCutOff: " + adIQuityCutOff;
                str = "initAdPercentages mAmazonCutOff: " + amazonCutOff;
                str = "initAdPercentages mSamsungAdHubCutOff: " + samsungAdHubCutOff;
                str = "initAdPercentages mAppLovinCutOff: " + appLovinCutOff;
                str = "initAdPercentages mStartAppCutOff: " + startAppCutOff;
                str = "initAdPercentages mAirpushCutOff: " + airpushCutOff;
                str = "initAdPercentages mAirpush360CutOff: " + airpush360CutOff;
                str = "initAdPercentages mStaticAdCutOff: " + staticAdCutOff;
            }
            // The first cut-off above the draw wins. With cut-offs 50 and 100, a draw of 37 picks
            // AdMob and 73 picks LeadBolt. With AdMob alone at 100, every draw picks AdMob.
            if (!inactive && randomNumber < adMobCutOff) {
                adNetwork = getAdMobNetwork();
            } else if (debugMode && randomNumber < leadBoltCutOff) {
                adNetwork = getLeadBoltNetwork();
            }
            if (adNetwork != null) {
                adNetwork.callback = this;
                adNetwork.loaded = false;
                // A fresh pick restarts the fallback sequence, so the next attach tries index 1
                // first.
                fallbackIndex = 0;
            }
        }
        return adNetwork;
    }
}
