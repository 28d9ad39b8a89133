/*
 * Binds the cache service into the Audio51035 activity. On connect it stores the service, sets
 * isPlayerReady and loads the cache from a fixed file name. On disconnect it clears isPlayerReady
 * before the activity's follow-up calls.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection
{

	/* Package-Private Instance Fields */
	final Audio51035 audio;

	/* Constructors */
	CacheServiceConnection8( Audio51035 activity )
	{
		audio = activity;
	}

	/* Public Instance Functions */
	@Override
	public final void onServiceConnected( ComponentName className, IBinder service )
	{
		audio.audioCacheService = ( AudioCacheService ) ( ( ServiceBinder ) service )
				.getService( );
		// isPlayerReady is driven here by the cache service connection, not by the playback
		// service.
		audio.isPlayerReady = true;
		audio.audioCacheService.loadCache( "Audio51035_cache.dat" );
		Audio51035.access$4600( );
	}

	@Override
	public final void onServiceDisconnected( ComponentName className )
	{
		audio.isPlayerReady = false;
		Audio51035.access$7400( audio );
		Audio51035.access$4600( );
	}

}
