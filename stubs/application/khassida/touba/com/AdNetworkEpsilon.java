package application.khassida.touba.com;

/**
 * Stand-in for the javascript ad network: shows no ad and reports failure, as AdNetworkStub does.
 */
public class AdNetworkEpsilon extends AdNetworkStub {
}
