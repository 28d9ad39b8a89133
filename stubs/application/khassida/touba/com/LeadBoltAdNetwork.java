package application.khassida.touba.com;

/**
 * Stand-in for LeadBolt network: shows no ad and reports failure, as AdNetworkStub does.
 */
public class LeadBoltAdNetwork extends AdNetworkStub {
}
