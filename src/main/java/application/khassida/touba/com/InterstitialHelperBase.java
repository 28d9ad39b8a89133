package application.khassida.touba.com;

/**
 * A full-screen ad of one network, built by its InterstitialSpec.
 */
abstract class InterstitialHelperBase {
}
