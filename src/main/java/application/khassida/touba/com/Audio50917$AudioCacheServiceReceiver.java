/*
 * Receives the audio cache service's status-change, downloaded, deleted and error broadcasts; the
 * activity sets its activity field and registers it in onStart.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50917$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio50917 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Audio50917 audio = this.activity;
    Audio50917.shouldLogCacheStatus();
  }
}
