/*
 * Loader-thread body that drains the owner's queue of icon requests. Each request is served from
 * the cache when possible, or else read from the owner's typed array and written to the cache on
 * this thread. Targets receive results through DeliverCachedIconTask or DeliverLoadedIconTask,
 * posted to the owner's handler.
 */
package application.khassida.touba.com;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

final class IconLoaderTask implements Runnable {

    final IconLoader owner;

    private IconLoaderTask(final IconLoader owner) {
        super();
        this.owner = owner;
    }

    /**
     * The byte is ignored; this overload only lets the package reach the private constructor.
     */
    IconLoaderTask(final IconLoader owner, final byte b) {
        this(owner);
    }

    /**
     * Process pending requests one at a time.
     */
    @Override
    public final void run() {

        final IconLoader owner;

        LoadRequest request;

        Context context;

        TypedArray pngArray;

        Drawable drawable;

        WeakReference ref;

        // The lock is this task, so threads running the same task drain the queue one after
        // another.
        synchronized (this) {
            owner = this.owner;

            while (owner.pendingRequests.size() > 0) {
                // Requests are taken oldest first and removed before they are handled, so a failed
                // request is not retried.
                request = (LoadRequest) owner.pendingRequests.remove(0);
                if (request == null) {
                    continue;
                }

                // A key that is present but yields a null drawable falls through to a fresh load.
                if (owner.cache.containsDrawable(request.position) && owner.cache.getDrawable(request.position) != null) {
                    // cached entry present: deliver it
                    owner.handler.post(new DeliverCachedIconTask(this, request));
                    continue; // skip below
                }

                context = (ref = owner.contextRef) != null ? (Context) ref.get() : null;

                pngArray = (ref = owner.iconArrayRef) != null ? (TypedArray) ref.get() : null;

                // If only the array was collected, it is obtained again from the live context;
                // with no context the request is dropped.
                if (pngArray == null && context != null) {
                    // the typed array was reclaimed: obtain it again
                    owner.reloadIcons(context.getResources());
                    if (owner.iconArrayRef != null) {
                        pngArray = (TypedArray) owner.iconArrayRef.get();
                    }
                }

                if ((context != null) && (pngArray != null) && (request != null)) {
                    // A position must lie between 0 and 0x00FFFFFF and below the array length;
                    // with an array of 3, position 5 is removed with no delivery.
                    if ((request.position >= 0) && (request.position < 0x00FFFFFF)) {
                        if (request.position < pngArray.length()) {
                            try {
                                drawable = pngArray.getDrawable(request.position);
                                if (drawable != null) {
                                    owner.cache.putDrawable(request.position, drawable);
                                    owner.handler.post(new DeliverLoadedIconTask(this, request, drawable));
                                }
                            } catch (Resources.NotFoundException e) {
                                // ignore
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }
}
