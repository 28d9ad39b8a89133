package application.khassida.touba.com;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Stores icons as bitmaps in a Picasso LruCache under the key's decimal string. Example: key 12 is
 * stored as "12".
 */
public final class LruDrawableCache implements DrawableCache {

    /**
     * Held weakly so the cache does not keep the context alive.
     */
    private WeakReference contextRef = null;

    // An LRU cache takes care of reclaiming memory, if resources are running low.
    private final LruCache bitmapCache;

    public LruDrawableCache(final Context context) {
        super();

        this.bitmapCache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    /**
     * Get drawable from the Picasso LRU cache.
     *
     * @param keyIn
     *            Integer key of the cached icon.
     * @return the cached bitmap converted to a Drawable object.
     */
    @Override
    final public Drawable getDrawable(int keyIn) {
        final Bitmap bitmap = this.bitmapCache.get(Integer.toString(keyIn));

        Context context;
        WeakReference ref = this.contextRef;

        Resources resources = null;

        // The WeakReference could reference null.
        if ((ref != null) && ((context = (Context) ref.get()) != null)) {
            resources = context.getResources();
        }

        // A drawable is rebuilt only when both the bitmap and the context's resources are present.
        // Otherwise this returns null, even for a cached key.
        return (((bitmap != null) && (resources != null)) ? new BitmapDrawable(resources, bitmap) : null);
    }

    /**
     * Put drawable into the bitmap cache.
     *
     * @param keyIn
     *            Integer key to be associated with the cache entry.
     * @param drawable
     *            Drawable object to be cached.
     */
    @Override
    final public void putDrawable(int keyIn, Drawable drawable) {
        Bitmap bitmap;

        // A BitmapDrawable shares its bitmap directly. Any other drawable is rendered into a new
        // ARGB_8888 bitmap.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w, h;

            w = drawable.getIntrinsicWidth();
            // Drawables with no intrinsic size, such as a ColorDrawable that reports -1, are drawn
            // at 1x1 so createBitmap gets a positive size.
            if (w <= 0) {
                w = 1;
            }

            h = drawable.getIntrinsicHeight();
            if (h <= 0) {
                h = 1;
            }

            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, or the drawable paints nothing.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        // An empty BitmapDrawable gives a null bitmap, which is not cached.
        if (bitmap != null) {
            this.bitmapCache.set(Integer.toString(keyIn), bitmap);
        }
    }

    @Override
    final public boolean containsDrawable(int keyIn) {
        // This is true only until the entry is evicted, so a later get can still miss.
        return (this.bitmapCache.get(Integer.toString(keyIn)) != null);
    }
}
