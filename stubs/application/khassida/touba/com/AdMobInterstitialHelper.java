/*
 * Adds only the stored unit id to InterstitialHelperBase.
 */
package application.khassida.touba.com;

/**
 * Stand-in for AdMob's interstitial: it holds its unit id and shows no ad.
 */
final class AdMobInterstitialHelper extends InterstitialHelperBase {
    final String unitId;

    AdMobInterstitialHelper(String unitId) {
        this.unitId = unitId;
    }
}
