package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Accepts cache broadcasts and ignores every one of them.
 */
public class Audio51387$AudioCacheServiceReceiver extends BroadcastReceiver
	{
	Audio51387 owner;
	
	@Override
	public void onReceive(Context context, Intent intent) 
		{
		// Cache status changes are not shown by this activity.
		}
	}
