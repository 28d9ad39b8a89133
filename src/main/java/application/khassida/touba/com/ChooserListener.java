/*
 * Handles clicks, long clicks, list item clicks and popup dismissal for an ActivityChooserView
 * through one listener object. Taps are dispatched by comparing the view with chooserView.h and
 * chooserView.f. Any other view throws IllegalArgumentException. The flag chooserView.o is set to
 * true by a long click on h and to false by a click on f. onItemClick reads it to choose between
 * setting a default entry and launching one.
 */
package application.khassida.touba.com;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener,
                PopupWindow.OnDismissListener
{

        final ActivityChooserView chooserView;

        @Override
        public void onClick(final View view)
        {
                if (view == chooserView.h)
                {
                        chooserView.b();
                        // The default activity is looked up by its index in getDataModel() and
                        // launched from chooserView.s. A null intent launches nothing.
                        final Intent launchIntent = chooserView.b.getDataModel().chooseActivity(
                                chooserView.b.getDataModel().getActivityIndex(chooserView.b.getDefaultActivity()));
                        if (launchIntent != null)
                                chooserView.s.startActivity(launchIntent);
                } else if (view == chooserView.f)
                {
                        chooserView.o = false;
                        ActivityChooserView.showPopup(chooserView, chooserView.p);
                } else
                        throw new IllegalArgumentException();
        }

        @Override
        public void onDismiss()
        {
                if (chooserView.n != null)
                        chooserView.n.onDismiss();
                if (chooserView.a != null)
                        chooserView.a.subUiVisibilityChanged(false);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id)
        {
                int itemViewType = ((ActivityChooserAdapter) adapterView.getAdapter()).getItemViewType(index);
                switch (itemViewType)
                {
                // Item type 1 reopens the popup with Integer.MAX_VALUE as its argument. Any type
                // other than 0 or 1 throws.
                case 1:
                {
                        ActivityChooserView.showPopup(chooserView, Integer.MAX_VALUE);
                }
                        break;

                case 0:
                {
                        chooserView.b();

                        if (chooserView.o)
                        {
                                // When o is set, index 0 is not written as the default. Tapping
                                // row 2, for example, calls setDefaultActivity(2).
                                if (index > 0)
                                        chooserView.b.getDataModel().setDefaultActivity(index);
                        } else
                        {
                                // When getShowDefaultActivity() is false, rows are shifted by one
                                // against the data model: row 0 launches entry 1.
                                if (!chooserView.b.getShowDefaultActivity())
                                        index += 1;
                                // Example: with o false and getShowDefaultActivity() false,
                                // tapping row 2 calls chooseActivity(3).
                                final Intent launchIntent = chooserView.b.getDataModel().chooseActivity(index);
                                if (launchIntent != null)
                                        chooserView.s.startActivity(launchIntent);
                        }
                }
                        break;

                default:
                        throw new IllegalArgumentException();
                }
        }

        @Override
        public boolean onLongClick(final View view)
        {
                if (view == chooserView.h)
                {
                        // The popup opens only when getCount() is above zero. The event is
                        // consumed either way.
                        if (chooserView.b.getCount() > 0)
                        {
                                chooserView.o = true;
                                ActivityChooserView.showPopup(chooserView, chooserView.p);
                        }
                } else
                        throw new IllegalArgumentException();
                return true;
        }

        private ChooserListener(ActivityChooserView activitychooserview)
        {
                chooserView = activitychooserview;
        }

        /**
         * Delegates to the private constructor. The byte argument is ignored and only makes this
         * overload differ.
         */
        ChooserListener(ActivityChooserView activitychooserview, byte unused)
        {
                this(activitychooserview);
        }

}
