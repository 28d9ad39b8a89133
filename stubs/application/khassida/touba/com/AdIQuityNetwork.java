package application.khassida.touba.com;

/**
 * Stand-in for AdIQuity network: shows no ad and reports failure, as AdNetworkStub does.
 */
public class AdIQuityNetwork extends AdNetworkStub {
}
