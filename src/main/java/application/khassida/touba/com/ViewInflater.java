/*
 * Swaps a view in place for a freshly inflated layout, returning the new view or null when the old
 * view is null, no inflater is available, or it has no parent.
 */
package application.khassida.touba.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewInflater {

    // Replaces the view in its parent by a newly inflated layout at the same position
    public static View replaceView (final View oldView, final int newViewId) {
        if (oldView == null) {
            return null;
        }
        final LayoutInflater inflater = (LayoutInflater)oldView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return null;
        }
        // The parent must be a ViewGroup, otherwise this cast throws ClassCastException.
        final ViewGroup parent = (ViewGroup)oldView.getParent();
        if (parent == null) {
            return null;
        }
        // The index is read before removal. Example: a view at index 2 of 4 children is replaced
        // by a new view at index 2.
        final int oldViewIndex = parent.indexOfChild(oldView);
        parent.removeView(oldView);
        // Passing the parent with attachToRoot false gives the new view the parent's layout params
        // without adding it, so addView can place it at the saved index.
        final View newView = inflater.inflate(newViewId, parent, false);
        parent.addView(newView, oldViewIndex);
        return newView;
    }
}
