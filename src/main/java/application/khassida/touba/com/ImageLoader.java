/*
 * Sets an ImageView's drawable from a resource id; the five extra names all just call load.
 */
package application.khassida.touba.com;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Puts a screen's background drawable into its ImageView.
 */
public final class ImageLoader {

	@SuppressWarnings("deprecation")
	public static void load(ImageView view, Resources resources, int drawableId) {
		// Resources.getDrawable(int) is the deprecated theme-less form, hence the suppression; an
		// unknown id throws Resources.NotFoundException.
		view.setImageDrawable(resources.getDrawable(drawableId));
	}

	/**
	 * Alias of load, like the four below it.
	 */
	public static void a(ImageView view, Resources resources, int drawableId) { load(view, resources, drawableId); }
	public static void loadBackground(ImageView view, Resources resources, int drawableId) { load(view, resources, drawableId); }
	public static void loadImage(ImageView view, Resources resources, int drawableId) { load(view, resources, drawableId); }
	public static void loadInto(ImageView view, Resources resources, int drawableId) { load(view, resources, drawableId); }
	public static void setImage(ImageView view, Resources resources, int drawableId) { load(view, resources, drawableId); }
}
