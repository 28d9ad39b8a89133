package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives ringtone service events; no UI update is made for them. */
public class Audio50691$SetRingtoneReceiver
	extends BroadcastReceiver
{
	final Audio50691 activity;

	public Audio50691$SetRingtoneReceiver(Audio50691 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Both results are received, but neither changes the UI. Only the checks in setAsRingtone
		// show toasts.
		String action = intent.getAction();

		if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// Nothing to show.
		}
		else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action))
		{
			// Nothing to show.
		}
	}
}
