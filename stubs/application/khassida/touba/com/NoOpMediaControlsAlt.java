package application.khassida.touba.com;

/**
 * Stand-in for the MobPartner network: shows no ad and reports failure, as AdNetworkStub does.
 */
public class NoOpMediaControlsAlt extends AdNetworkStub {
}
