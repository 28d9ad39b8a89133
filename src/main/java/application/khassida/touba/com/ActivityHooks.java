package application.khassida.touba.com;

import android.app.Activity;

/**
 * The screens' lifecycle hooks; ActivityLauncher hands each screen start to launch.
 */
public final class ActivityHooks {

	public static void beforeLaunch() {
	}

	public static void launch(Activity activity, Runnable start) {
		start.run();
	}
}
