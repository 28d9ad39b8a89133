package application.khassida.touba.com;

/**
 * Stand-in for the Samsung AdHub network: shows no ad and reports failure, as AdNetworkStub does.
 */
public class AdNetworkTheta extends AdNetworkStub {
}
