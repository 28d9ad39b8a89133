package application.khassida.touba.com;

import android.graphics.drawable.Drawable;

/**
 * Target
 *
 * Receives a drawable once it has been loaded.
 *
 */
public interface DrawableTarget {
	/**
	 * IconLoader posts this through its handler, so it runs on the thread that created the loader.
	 */
	void onDrawableLoaded(final Drawable drawable);
}
