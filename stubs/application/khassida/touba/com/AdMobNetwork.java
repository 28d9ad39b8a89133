package application.khassida.touba.com;

/**
 * Stand-in for AdMob network: shows no ad and reports failure, as AdNetworkStub does.
 */
public class AdMobNetwork extends AdNetworkStub {
}
