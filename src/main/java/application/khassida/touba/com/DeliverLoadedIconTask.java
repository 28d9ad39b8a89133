/*
 * Hands an icon already loaded on the loader thread to the request's target on the handler's
 * thread; a request without a target gets nothing.
 */
package application.khassida.touba.com;

import android.graphics.drawable.Drawable;

final class DeliverLoadedIconTask implements Runnable {

	final LoadRequest request;
	final Drawable drawable;
    final IconLoaderTask loader;
	
	DeliverLoadedIconTask(final IconLoaderTask loader, final LoadRequest request, final Drawable drawable) {
		super();
        this.loader = loader;
		this.request = request;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		if (this.request.target != null) {
			this.request.target.onDrawableLoaded(this.drawable);
		}
	}
}
