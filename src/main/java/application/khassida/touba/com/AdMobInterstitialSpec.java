/*
 * Interstitial spec whose createHelper builds an AdMobInterstitialHelper; InterstitialSpec stores
 * the priority and unit id.
 */
package application.khassida.touba.com;

final class AdMobInterstitialSpec extends InterstitialSpec {
    AdMobInterstitialSpec(int priority, String unitId) {
        super(priority, unitId);
    }

    @Override
    final InterstitialHelperBase createHelper() {
        return new AdMobInterstitialHelper("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }
}
