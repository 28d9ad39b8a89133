package application.khassida.touba.com;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class SoftImageTarget implements DrawableTarget {

    final private SoftReference imageRef;
    final private int tag;

    /**
     * Creates a SoftImageTarget object, which can be used as a DrawableTarget. The ImageView is kept
     * with a SoftReference, which means that this image view can be reclaimed if necessary by the
     * garbage collector. The drawable is only applied while the value returned by view.getTag()
     * still matches the tag value given here.
     * @param imageView inflated ImageView that this target will update on demand.
     * @param tagIn the tag value the ImageView must still carry when the drawable arrives.
     */
    public SoftImageTarget(final ImageView imageView, final int tagIn) {
        this.imageRef = new SoftReference(imageView);
        this.tag = tagIn;
    }

    @Override
    public final void onDrawableLoaded(final Drawable drawable) {
        // The view may already have been reclaimed. In that case the drawable is dropped.
        final ImageView imageView = (ImageView)this.imageRef.get();
        if (imageView != null) {
            final int tag = this.tag;
            final Object cachedTag = imageView.getTag();
            // The tag check stops a late result from landing on a view that has since been given
            // another tag, such as a recycled row now showing a different position.
            if ((cachedTag != null) && (cachedTag instanceof Integer)) {
                final int viewTag = ((Integer)cachedTag).intValue();
                if (viewTag == tag) {
                    // With the tag cleared, no later delivery to this view applies until a new
                    // Integer tag is set.
                    imageView.setTag(null);
                    imageView.setImageDrawable(drawable);
                }
            }
        }
    }
}
