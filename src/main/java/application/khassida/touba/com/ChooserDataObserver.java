/*
 * Relays data-set notifications to chooser.b: after the superclass call, each change or
 * invalidation triggers the matching notifyDataSetChanged or notifyDataSetInvalidated on it.
 */
package application.khassida.touba.com;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView chooser;

    ChooserDataObserver(ActivityChooserView view) {
        super();
        chooser = view;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        chooser.b.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        chooser.b.notifyDataSetInvalidated();
    }
}
