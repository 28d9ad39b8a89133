/*
 * Each time the observed data changes, this runs the base DataSetObserver handling, then calls
 * ActivityChooserView.access$2800 on the stored view.
 */
package application.khassida.touba.com;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver
{

    ChooserDataObserver2(ActivityChooserView activitychooserview)
    {
        chooserView = activitychooserview;
    }

    @Override
    public final void onChanged()
    {
        super.onChanged();
        ActivityChooserView.access$2800(chooserView);
    }

    final ActivityChooserView chooserView;
}
