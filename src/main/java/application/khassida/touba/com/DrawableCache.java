package application.khassida.touba.com;

import android.graphics.drawable.Drawable;

/**
 * An icon cache keyed by integer position. getDrawable can return null even when containsDrawable
 * is true, so callers check both.
 */
public interface DrawableCache {

    /**
     * Given an integer key, return a Drawable object.
     * @param keyIn the index of the desired icon
     * @return the icon as a Drawable object.
     */
    Drawable getDrawable(int keyIn);

    /**
     * Put an icon into the cache.
     *
     * @param key the index of the icon
     * @param drawable the icon
     */
    void putDrawable(int key, Drawable drawable);

    /**
     * Test for existence.
     *
     * @param keyIn the index of the desired icon
     * @return true or false, indicating whether the icon is cached
     */
    boolean containsDrawable(int keyIn);
}
