package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives audio cache service events; no UI update is made for them. */
public class Audio50691$AudioCacheServiceReceiver
	extends BroadcastReceiver
{
	Audio50691 activity;

	/**
	 * Every intent is ignored here, so no UI update follows.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
