/*
 * Static lifecycle hooks through which every screen drives the ad code. onCreate prepares
 * AdManager's networks, onStart starts them and then tells AdFallbackController, onRestart resets
 * AdManager's percentages and onResume resumes the networks. onStop and onDestroy report only to
 * AdFallbackController. launch lets a picked network show an interstitial and then runs the
 * caller's start action. Each hook can also be reached under five other names, and the one-letter
 * names are overloads that differ only by their parameters.
 */
package application.khassida.touba.com;

import android.app.Activity;

/**
 * The screens' lifecycle hooks, which drive the ad networks of AdManager and
 * AdFallbackController; ActivityLauncher hands each screen start to launch. The screens call the
 * hooks under several names: the first of each group holds the logic, the rest delegate.
 */
public final class ActivityHooks {

	/**
	 * There is one AdManager for the whole process, created when this class loads; only launch
	 * uses the instance, while the other hooks call AdManager's static methods.
	 */
	private static final AdManager adManager = new AdManager();

	public static void beforeLaunch() {
	}

	/**
	 * The network AdManager picks may show its interstitial; the screen starts either way.
	 */
	public static void launch(Activity activity, Runnable start) {
		// pickNetwork may return null, and then no interstitial is tried.
		AdNetwork network = adManager.pickNetwork();
		if (network != null) {
			network.showInterstitial(activity);
		}
		// start.run() follows on the same thread once showInterstitial returns, whatever it
		// returned.
		start.run();
	}

	public static void onCreate(Activity activity) {
		AdManager.prepareNetworks(activity);
	}

	public static void onStart(Activity activity) {
		// The networks are started before AdFallbackController is told of the start.
		AdManager.startNetworks(activity);
		AdFallbackController.dispatchActivityStart(activity);
	}

	public static void onRestart() {
		// This takes no activity, because the reset is global and not tied to one screen.
		AdManager.resetPercentages();
	}

	public static void onResume(Activity activity) {
		AdManager.resumeNetworks(activity);
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
		AdFallbackController.dispatchActivityStop(activity);
	}

	public static void onDestroy(Activity activity) {
		AdFallbackController.dispatchActivityDestroy(activity);
	}

	public static void onBackPressed(Activity activity) {
	}

	/**
	 * Five names for onCreate; the groups below follow the same pattern for each of the other
	 * hooks.
	 */
	public static void a(Activity activity) {
		onCreate(activity);
	}

	public static void created(Activity activity) {
		onCreate(activity);
	}

	public static void notifyCreate(Activity activity) {
		onCreate(activity);
	}

	public static void onActivityCreate(Activity activity) {
		onCreate(activity);
	}

	public static void onCreated(Activity activity) {
		onCreate(activity);
	}

	public static void c(Activity activity) {
		onStart(activity);
	}

	public static void started(Activity activity) {
		onStart(activity);
	}

	public static void notifyStart(Activity activity) {
		onStart(activity);
	}

	public static void onActivityStart(Activity activity) {
		onStart(activity);
	}

	public static void onStarted(Activity activity) {
		onStart(activity);
	}

	/**
	 * c() with no argument reaches onRestart, while c(Activity) above reaches onStart; only the
	 * parameter list tells them apart.
	 */
	public static void c() {
		onRestart();
	}

	public static void restarted() {
		onRestart();
	}

	public static void notifyRestart() {
		onRestart();
	}

	public static void onActivityRestart() {
		onRestart();
	}

	public static void onRestarted() {
		onRestart();
	}

	public static void f(Activity activity) {
		onResume(activity);
	}

	public static void resumed(Activity activity) {
		onResume(activity);
	}

	public static void notifyResume(Activity activity) {
		onResume(activity);
	}

	public static void onActivityResume(Activity activity) {
		onResume(activity);
	}

	public static void onResumed(Activity activity) {
		onResume(activity);
	}

	public static void e(Activity activity) {
		onPause(activity);
	}

	public static void paused(Activity activity) {
		onPause(activity);
	}

	public static void notifyPause(Activity activity) {
		onPause(activity);
	}

	public static void onActivityPause(Activity activity) {
		onPause(activity);
	}

	public static void onPaused(Activity activity) {
		onPause(activity);
	}

	public static void d(Activity activity) {
		onStop(activity);
	}

	public static void stopped(Activity activity) {
		onStop(activity);
	}

	public static void notifyStop(Activity activity) {
		onStop(activity);
	}

	public static void onActivityStop(Activity activity) {
		onStop(activity);
	}

	public static void onStopped(Activity activity) {
		onStop(activity);
	}

	public static void g(Activity activity) {
		onDestroy(activity);
	}

	public static void destroyed(Activity activity) {
		onDestroy(activity);
	}

	public static void notifyDestroy(Activity activity) {
		onDestroy(activity);
	}

	public static void onActivityDestroy(Activity activity) {
		onDestroy(activity);
	}

	public static void onDestroyed(Activity activity) {
		onDestroy(activity);
	}

	public static void h(Activity activity) {
		onBackPressed(activity);
	}

	public static void backPressed(Activity activity) {
		onBackPressed(activity);
	}

	public static void notifyBackPressed(Activity activity) {
		onBackPressed(activity);
	}

	public static void onActivityBackPressed(Activity activity) {
		onBackPressed(activity);
	}

	public static void onBack(Activity activity) {
		onBackPressed(activity);
	}
}
