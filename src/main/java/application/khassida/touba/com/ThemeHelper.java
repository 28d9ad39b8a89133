package application.khassida.touba.com;

import android.app.Activity;

public final class ThemeHelper {

	private boolean useHomeAsUp;
	private boolean checked;

	/**
	 * Worked out once per instance, so later calls return the first answer whatever they pass. The
	 * answer is false only for pref "none" with no parent intent.
	 */
	public final boolean shouldUseHomeAsUp(Activity activity, String pref) {
		if (!checked) {
			String message = "shouldUseHomeAsUp called from " + activity;

			useHomeAsUp = !"none".equals(pref)
					|| ActionBarHelper.getParentIntent(activity) != null;
			checked = true;
		}
		return useHomeAsUp;
	}
}
