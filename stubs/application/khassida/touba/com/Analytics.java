// Stand-in for the analytics service, which can't run here: it records nothing.
package application.khassida.touba.com;

public final class Analytics {

	private static final Analytics INSTANCE = new Analytics();

	public static Analytics getInstance() {
		return INSTANCE;
	}
}
