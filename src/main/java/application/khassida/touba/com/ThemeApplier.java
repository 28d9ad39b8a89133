/*
 * A static helper: apply reads the activity's theme id through ActionBarHelper.getThemeId and
 * passes it, with the support action bar, to updateActionBar. a and applyTheme just call apply.
 */
package application.khassida.touba.com;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Applies the screen's theme (its theme id, read through ActionBarHelper) to its action bar once
 * the screen is created.
 */
public final class ThemeApplier {

	public static void apply(SherlockListActivity activity) {
		ActionBarHelper.updateActionBar(activity.getSupportActionBar(), ActionBarHelper.getThemeId(activity));
	}

	public static void a(SherlockListActivity activity) { apply(activity); }
	public static void applyTheme(SherlockListActivity activity) { apply(activity); }
}
