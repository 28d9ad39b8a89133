package application.khassida.touba.com;

/**
 * Stand-in for the Millennial Media network: shows no ad and reports failure, as AdNetworkStub does.
 */
public class NoOpMediaControls extends AdNetworkStub {
}
