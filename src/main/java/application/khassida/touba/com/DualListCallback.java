/*
 * Single-method callback to which the chooser model hands both lists.
 */
package application.khassida.touba.com;

import java.util.List;

/**
 * The chooser model's sorter: orders the activity list (WeightedResolveInfo entries) in place from
 * the history list (ActivityTimeWeight records, oldest first).
 */
interface DualListCallback
{
	/**
	 * Returns nothing; the result is the new order of primaryList.
	 */
	void update(List primaryList, List secondaryList);
}
