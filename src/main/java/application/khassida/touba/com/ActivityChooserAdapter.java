/*
 * Turns an ActivityChooserModel into list rows, each with an icon and a label. The model's default
 * activity can be hidden, the row count is capped, and one footer row can be added at the end.
 * getCount, getItemViewType, getItem and getView all work from the same three settings:
 * showDefaultActivity, maxActivityCount and showFooter. That is why each setter calls
 * notifyDataSetChanged only when a value really changes. A data model must be set before any count
 * or item method runs, since they use dataModel without a null check.
 */
package application.khassida.touba.com;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter
	extends BaseAdapter
{

	/**
	 * Starts with at most four rows and the default activity shown, with no footer and no
	 * highlight until those are set.
	 */
	ActivityChooserAdapter(ActivityChooserView activitychooserview)
	{
		maxActivityCount = 4;
		showDefaultActivity = true;
		chooserView = activitychooserview;
	}

	/**
	 * Binds every row with unspecified (mode 0) width and height specs and returns the widest
	 * measured width. The cap is saved and raised to Integer.MAX_VALUE so getCount covers every
	 * activity. It is restored afterwards without notifyDataSetChanged, so observers never see the
	 * temporary value.
	 */
	public final int measureContentWidth()
	{
		int i;
		int j;
		int k;
		i = maxActivityCount;
		maxActivityCount = 0x7fffffff;
		j = 0;
		k = android.view.View.MeasureSpec.makeMeasureSpec(0, 0);
		int heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, 0);
		int l = getCount();
		View view = null;
		for (int i1 = 0; i1 < l; i1++)
		{
			// Passing the previous view back in lets getView reuse it when its id matches the row
			// type, so not every row inflates a new layout.
			view = getView(i1, view, null);
			view.measure(k, heightSpec);
			j = Math.max(j, view.getMeasuredWidth());
		}

		maxActivityCount = i;
		return j;
	}

	public final void setMaxActivityCount(int i)
	{
		if (maxActivityCount != i)
		{
			maxActivityCount = i;
			notifyDataSetChanged();
		}
	}

	/**
	 * Moves the observer chooserView.k from the model read through chooserView to the new model,
	 * but only while the chooser view is shown. A hidden view gets no registration here.
	 */
	public final void setDataModel(ActivityChooserModel activitychoosermodel)
	{
		ActivityChooserModel activitychoosermodel1 = chooserView.b.dataModel;
		if (activitychoosermodel1 != null && chooserView.isShown())
			try
			{
				activitychoosermodel1.unregisterObserver(chooserView.k);
			}
			catch (IllegalStateException _ex) { }
		dataModel = activitychoosermodel;
		if (activitychoosermodel != null && chooserView.isShown())
			activitychoosermodel.registerObserver(chooserView.k);
		notifyDataSetChanged();
	}

	public final void setShowFooterView(boolean flag)
	{
		if (showFooter != flag)
		{
			showFooter = flag;
			notifyDataSetChanged();
		}
	}

	public final void setShowDefaultActivity(boolean flag, boolean flag1)
	{
		// Both flags are compared together, so a change to either one, or to both, gives a single
		// notification.
		if (showDefaultActivity != flag || highlightDefault != flag1)
		{
			showDefaultActivity = flag;
			highlightDefault = flag1;
			notifyDataSetChanged();
		}
	}

	public final ResolveInfo getDefaultActivity()
	{
		return dataModel.getDefaultActivity();
	}

	public final int getActivityCount()
	{
		return dataModel.getActivityCount();
	}

	public final int getMaxActivityCount()
	{
		return maxActivityCount;
	}

	public final ActivityChooserModel getDataModel()
	{
		return dataModel;
	}

	public final boolean getShowDefaultActivity()
	{
		return showDefaultActivity;
	}

	@Override
	public final int getCount()
	{
		// Example: 6 activities, default hidden and present, cap 4 gives min(6 - 1, 4) = 4 rows,
		// and 5 with the footer. With the default shown, j stays 0 and the cap is min(6, 4) = 4.
		int i = dataModel.getActivityCount();
		boolean flag = showDefaultActivity;
		int j = 0;
		if (!flag)
		{
			ResolveInfo resolveinfo = dataModel.getDefaultActivity();
			j = 0;
			if (resolveinfo != null)
				j = 1;
		}
		int k = Math.min(i - j, maxActivityCount);
		if (showFooter)
			return 1 + k;
		else
			return k;
	}

	@Override
	public final Object getItem(int i)
	{
		switch (getItemViewType(i))
		{
		default:
			throw new IllegalArgumentException();

		case 1:
			return null;

		case 0:
			int j;
			// A hidden default shifts every position by one, skipping model index 0, so position 0
			// returns model activity 1.
			if (!showDefaultActivity && dataModel.getDefaultActivity() != null)
				j = i + 1;
			else
				j = i;
			return dataModel.getActivity(j);
		}
	}

	@Override
	public final long getItemId(int i)
	{
		return (long)i;
	}

	@Override
	public final int getItemViewType(int i)
	{
		// Only the last position can be the footer, and only when showFooter is set. Example: a
		// count of 5 with a footer makes position 4 type 1.
		if (showFooter && i == -1 + getCount())
			return 1;
		else
			return 0;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		Object obj = view;
		switch (getItemViewType(i))
		{
		default:
			throw new IllegalArgumentException();

		case 1:
			// The footer view is tagged with id 1 so a recycled footer is reused as is. Any other
			// view is inflated again and gets the see-all title.
			if (obj == null || ((View) (obj)).getId() != 1)
			{
				LayoutInflater layoutinflater1 = LayoutInflater.from(chooserView.getContext());
				obj = layoutinflater1.inflate(R.layout.abs__activity_chooser_view_list_item, viewgroup, false);
				((View) (obj)).setId(1);
				((TextView) (((View) (obj)).findViewById(R.id.abs__title))).setText(chooserView.s.getString(R.string.activity_chooser_view_see_all));
			}
			break;

		case 0:
			// Item rows are reused only if they carry the R.id.abs__list_item id; otherwise a new
			// row is inflated from the same layout. The icon and label are reloaded either way.
			if (obj != null && ((View) (obj)).getId() == R.id.abs__list_item)
				obj = view;
			else
			{
				LayoutInflater layoutinflater = LayoutInflater.from(chooserView.getContext());
				obj = layoutinflater.inflate(R.layout.abs__activity_chooser_view_list_item, viewgroup, false);
			}
			PackageManager packagemanager = chooserView.s.getPackageManager();
			ImageView imageview = (ImageView)((View) (obj)).findViewById(R.id.abs__icon);
			ResolveInfo resolveinfo = (ResolveInfo)getItem(i);
			imageview.setImageDrawable(resolveinfo.loadIcon(packagemanager));
			((TextView) (((View) (obj)).findViewById(R.id.abs__title))).setText(resolveinfo.loadLabel(packagemanager));
			// While ActivityChooserView.t is false the activated state is never touched. Otherwise
			// only row 0 is activated, and only when the default is shown and highlighting is on.
			if (!ActivityChooserView.t)
				break;
			if (showDefaultActivity && i == 0 && highlightDefault)
				((View) (obj)).setActivated(true);
			else
				((View) (obj)).setActivated(false);
			break;
		}
		return ((View) (obj));
	}

	@Override
	public final int getViewTypeCount()
	{
		return 3;
	}

	private final ActivityChooserView chooserView;
	private ActivityChooserModel dataModel;
	private boolean highlightDefault;
	private int maxActivityCount;
	private boolean showDefaultActivity;
	private boolean showFooter;
}
