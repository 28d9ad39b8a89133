/*
 * Connects an Audio51387 to the cache service. On connect it stores the service taken from the
 * binder, sets playerReady and switches the service to that activity's own cache file; on
 * disconnect it clears playerReady.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9
  implements ServiceConnection 
{
  final Audio51387 activity;
  
  CacheServiceConnection9(Audio51387 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) 
  {
    // The binder must be a ServiceBinder whose service is an AudioCacheService, otherwise these
    // casts throw ClassCastException.
    activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    activity.playerReady = true;
    activity.audioCacheService.switchCache("Audio51387_cache.dat");
    Audio51387.access$4600();
  }

  @Override
  public final void onServiceDisconnected(ComponentName arg0)
  { 
    activity.playerReady = false;
    Audio51387.access$7400(activity);
    Audio51387.access$4600();
  }
}
