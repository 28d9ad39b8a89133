/*
 * Base description of an interstitial ad: a priority and a unit id. Subclasses build the matching
 * InterstitialHelperBase through createHelper.
 */
package application.khassida.touba.com;

abstract class InterstitialSpec {
    final int priority;
    final String unitId;

    public InterstitialSpec(int priority, String unitId) {
        this.priority = priority;
        this.unitId = unitId;
    }

    abstract InterstitialHelperBase createHelper();
}
