/*
 * Answers whether the current configuration's screen size is large or bigger, from the
 * screenLayout bits.
 */
package application.khassida.touba.com;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The device's screen size class.
 */
public final class ScreenSizeUtils {

	/** True for large and extra-large screens. */
	public static boolean isLargeScreen(Context context) {
		// The mask keeps only the size bits of screenLayout. UNDEFINED (0), SMALL and NORMAL fall
		// below LARGE and give false, while LARGE and XLARGE give true.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
