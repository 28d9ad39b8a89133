/*
 * Decides once whether an activity should use home-as-up and caches that answer. Sixteen more
 * methods return the same cached value by delegation.
 */
package application.khassida.touba.com;

import android.app.Activity;

public final class ThemeHelper {

	private boolean useHomeAsUp;
	private boolean checked;

	public final boolean shouldUseHomeAsUp(Activity activity, String pref) {
		// Only the first call computes the answer, and later calls ignore their arguments. One
		// instance therefore gives one answer for every activity and pref it is later asked about.
		if (!checked) {
			String message = "shouldUseHomeAsUp called from " + activity;

			// The result is true unless pref equals "none" and no parent intent is found. A null
			// pref is not "none", so it gives true. Pref "none" with no parent intent gives false.
			useHomeAsUp = !"none".equals(pref)
					|| ActionBarHelper.getParentIntent(activity) != null;
			checked = true;
		}
		return useHomeAsUp;
	}

	/**
	 * From here on each method only delegates to shouldUseHomeAsUp, so all of them share its
	 * cached first answer.
	 */
	public final boolean getIcon(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
	public final boolean isEnabled(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
	public final boolean getBackground(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
	public final boolean a(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
	public final boolean getValue(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
	public final boolean resolve(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
	public final boolean get(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
	public final boolean getDrawable(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
	public final boolean getDrawableId(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
	public final boolean lookup(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
	public final boolean getSetting(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
	public final boolean getThemeId(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
	public final boolean getResourceId(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
	public final boolean getStyle(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
	public final boolean getThemeOption(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
	public final boolean resolveTheme(Activity activity, String pref) { return shouldUseHomeAsUp(activity, pref); }
}
