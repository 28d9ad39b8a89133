/*
 * Parcelable creator for SlidingPanel.SavedState. It rebuilds an instance from a Parcel and
 * allocates typed arrays of the requested size.
 */
package application.khassida.touba.com;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new SlidingPanel.SavedState(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SlidingPanel.SavedState[size];
    }
}
