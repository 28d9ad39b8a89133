package application.khassida.touba.com;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * IconLoader class. Loads icons from a typed array resource and delivers them through a handler.
 * The context and the typed array are held through weak references.
 *
 */
public final class IconLoader {
    // Create a new 'Handler' on the same thread as the current thread, so that results are
    // posted back to that thread's looper.
    final Handler handler = new Handler();

    /**
     * The byte argument only selects the package constructor.
     */
    final IconLoaderTask loaderTask = new IconLoaderTask(this, (byte) 0);

    final DrawableCache cache;

    final ArrayList pendingRequests;

    WeakReference contextRef = null;

    WeakReference iconArrayRef = null;

    /**
     * Kept so that reloadIcons can obtain the same array again.
     */
    private int iconArrayResId = 0;

    Thread loaderThread;

    /**
     * Constructor.
     *
     * @param cache for locating Drawable objects
     * @param context Context whose resources hold the icon array.
     */
    IconLoader(final DrawableCache cache, final Context context) {
        super();

        this.cache = cache;

        this.pendingRequests = new ArrayList();

        this.iconArrayResId = R.array.activity_000_icons;

        this.contextRef = new WeakReference(context);

        // If getResources() returns null, iconArrayRef stays null. The loader task then obtains
        // the array through reloadIcons when it has a context.
        Resources resources = context.getResources();
        if (resources != null) {
            this.iconArrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }
        // The thread is created here but not started.
        this.loaderThread = new Thread(this.loaderTask);
    }

    /**
     * The weak reference still points at the recycled array afterwards, so the array must not be
     * read until reloadIcons replaces it.
     */
    public final void recycleIcons() {
        if (this.iconArrayRef != null) {
            TypedArray oldTypedArray = (TypedArray)this.iconArrayRef.get();
            if (oldTypedArray != null) {
                oldTypedArray.recycle();
            }
        }
    }

    public final void reloadIcons(final Resources resources) {
        // clean up anything in need of clean up
        recycleIcons();
        // With null resources, iconArrayRef keeps pointing at the array that was just recycled.
        if (resources != null) {
            // attach to the new typed array
            this.iconArrayRef = new WeakReference(resources.obtainTypedArray(this.iconArrayResId));
        }
    }
}
