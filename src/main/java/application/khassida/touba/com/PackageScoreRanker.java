/*
 * Ranks activity choices by recent use. update resets every primary entry to weight 0 and indexes
 * the entries by package name. It then adds each history record's weight with geometric decay,
 * from the newest record back, and sorts the primary list. Entries are updated in place, so the
 * caller's objects carry the new weights.
 */
package application.khassida.touba.com;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageScoreRanker implements DualListCallback
{

	/* Package-Private Instance Fields */
	final ActivityChooserModel owner;

	/* Private Instance Fields */
	private final Map scores;

	/* Constructors */
	private PackageScoreRanker( ActivityChooserModel model )
	{
		owner = model;
		scores = new HashMap( );
	}

	/**
	 * The byte argument is unused; it only gives this constructor a signature different from the
	 * private one.
	 */
	PackageScoreRanker( ActivityChooserModel model, byte marker )
	{
		this( model );
	}

	/* Public Instance Functions */
	@Override
	public final void update( List primaryList, List secondaryList )
	{
		// The map is cleared on each call so packages from an earlier list receive no weight.
		scores.clear( );
		int i = primaryList.size( );
		for ( int i2 = 0; i2 < i; i2++ )
		{
			WeightedResolveInfo weightedPackage = ( WeightedResolveInfo ) primaryList
					.get( i2 );
			weightedPackage.weight = 0.0f;
			// Two activities from one package share a key, so only the last one put here gains
			// history weight.
			scores.put(
					weightedPackage.resolveInfo.activityInfo.packageName,
					weightedPackage );
		}
		// Newer entries (at the end of the list) weigh more; each older one decays by 0.95
		float f = 1.0f;
		for ( int size = secondaryList.size( ) - 1; size >= 0; size-- )
		{
			WeightedResolveInfo weightedPackage2 = ( WeightedResolveInfo ) scores
					.get( ( ( ActivityTimeWeight ) secondaryList.get( size ) ).componentName
							.getPackageName( ) );
			// History for packages absent from the primary list is skipped and does not use up a
			// decay step. Example: records of weight 1 for A, B, A, newest last, give A 1 + 0.9025
			// = 1.9025 and B 0.95.
			if ( weightedPackage2 != null )
			{
				weightedPackage2.weight += f
						* ( ( ActivityTimeWeight ) secondaryList.get( size ) ).weight;
				f *= 0.95f;
			}
		}
		// Collections.sort uses the natural ordering of the elements, so WeightedResolveInfo must
		// be Comparable.
		Collections.sort( primaryList );
	}

}
