/*
 * Pairs a ResolveInfo with a mutable weight for sorting.
 */
package application.khassida.touba.com;

import android.content.pm.ResolveInfo;

/**
 * One activity of the chooser model with the weight its sorter gave it. The natural order puts
 * the heaviest first; equal weights keep their order.
 */
final class WeightedResolveInfo implements Comparable
{

	WeightedResolveInfo(ActivityChooserModel model, ResolveInfo info)
	{
		owner = model;
		resolveInfo = info;
	}

	@Override
	public final int compareTo(Object other)
	{
		// The arguments are swapped to give descending order: weights 0.5 and 2.0 give
		// Float.compare(2.0, 0.5) = 1, so the 0.5 entry sorts after the other. A NaN weight counts
		// as largest and sorts first.
		return Float.compare(((WeightedResolveInfo) other).weight, weight);
	}

	final ActivityChooserModel owner;
	final ResolveInfo resolveInfo;
	float weight;
}
