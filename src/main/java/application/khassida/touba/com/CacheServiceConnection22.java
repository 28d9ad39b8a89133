/*
 * Connects an Audio52283 to the cache service. On connect it stores the service taken from the
 * binder, sets hasStarted and switches the service to that activity's own cache file; on
 * disconnect it clears hasStarted.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22
  implements ServiceConnection 
{
  final Audio52283 activity;
  
  CacheServiceConnection22(Audio52283 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) 
  {
    // The binder must be a ServiceBinder whose service is an AudioCacheService, otherwise these
    // casts throw ClassCastException.
    activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    activity.hasStarted = true;
    activity.audioCacheService.switchCache("Audio52283_cache.dat");
    Audio52283.access$4600();
  }

  @Override
  public final void onServiceDisconnected(ComponentName arg0)
  { 
    activity.hasStarted = false;
    Audio52283.access$7400(activity);
    Audio52283.access$4600();
  }
}
