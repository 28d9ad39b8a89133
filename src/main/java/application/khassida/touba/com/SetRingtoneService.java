/*
 * Each start request gets its own RingtoneTask along with its startId. Binding isn't offered,
 * because onBind returns null, so the service is only reached through startService.
 */
package application.khassida.touba.com;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Makes a playlist item the device's ringtone, notification or alarm sound. Each start intent
 * carries AUDIO_ITEM, AUDIO_FOLDER and RINGTONE_TYPE and is handed to a RingtoneTask, which
 * broadcasts RINGTONE_SET or ERROR and stops the service when done.
 */
public class SetRingtoneService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new RingtoneTask(this, startId).execute(intent);
		// START_NOT_STICKY: if the process is killed, the system does not restart the service to
		// redo pending intents.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
