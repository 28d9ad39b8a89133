/*
 * Runs on the handler's thread and hands an icon from the cache to a request's target.
 */
package application.khassida.touba.com;

import android.graphics.drawable.Drawable;

final class DeliverCachedIconTask implements Runnable {
	
	final LoadRequest request; // the request to serve from the cache
    final IconLoaderTask loader; // IconLoaderTask owner instance

	DeliverCachedIconTask(final IconLoaderTask loader, final LoadRequest request) {
		super();
        this.loader = loader;
		this.request = request;
	}

	@Override
	public final void run() {
		if (this.request.target != null) {
			// The drawable is read from the cache when this runs, not when the task was queued; if
			// it was evicted in between, nothing is delivered.
			final Drawable drawable = this.loader.owner.cache.getDrawable(this.request.position);
            if (drawable != null) {
                this.request.target.onDrawableLoaded(drawable);
            }
		}
	}
}
