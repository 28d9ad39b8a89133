/*
 * The service creates one task per start and passes it the start intent. doInBackground runs off
 * the main thread. It reads the item, folder and type extras, picks the target folder, inserts the
 * MediaStore row, streams the audio into it and sets the default. Its boolean result reaches
 * onPostExecute on the main thread, which reports the outcome by broadcast and stops that start.
 * Any exception in the work counts as failure.
 */
package application.khassida.touba.com;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * SetRingtoneService's work for one start intent: adds the item to MediaStore in the public
 * Ringtones, Notifications or Alarms folder, with the flag of its type and its title, copies its
 * file there (a bundled asset in the playlist's folder, or a remote file) and makes it that type's
 * default. Then RINGTONE_SET, or ERROR when a step fails, is broadcast and the start is stopped.
 */
final class RingtoneTask extends AsyncTask<Intent, Void, Boolean> {

	/**
	 * Shared prefix for the extra names read here and for the broadcast actions sent, e.g. SERVICE
	 * + "RINGTONE_SET".
	 */
	private static final String SERVICE = "application.khassida.touba.com.SetRingtoneService.";

	private final Service service;
	/**
	 * The start ID this task answers. It is passed to stopSelf so that each start is stopped
	 * separately.
	 */
	private final int startId;

	RingtoneTask(Service service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	@Override
	protected Boolean doInBackground(Intent... intents) {
		AudioItem item = intents[0].getParcelableExtra(SERVICE + "AUDIO_ITEM");
		String folder = intents[0].getStringExtra(SERVICE + "AUDIO_FOLDER");
		// A missing type extra defaults to TYPE_RINGTONE.
		int type = intents[0].getIntExtra(SERVICE + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// Notification and alarm types get their own public folders. Every other type value, the
		// default included, goes to Ringtones.
		String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
		try {
			String uri = item.getUri();
			// For an asset, a non-empty folder is prefixed: folder "qasida" with uri "a.mp3" opens
			// "qasida/a.mp3", while a null or empty folder opens "a.mp3". Anything else is opened
			// as a URL.
			InputStream in = item.isAsset()
					? service.getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + uri : uri)
					: new URL(uri).openStream();
			ContentValues values = new ContentValues();
			// The file name shown in MediaStore is the last path segment of the item's URI.
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, Uri.parse(uri).getLastPathSegment());
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			// Exactly one of the three type flags is true for notification and alarm types. For
			// any other value only IS_RINGTONE follows it, so an unknown type sets no flag.
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			ContentResolver resolver = service.getContentResolver();
			Uri mediaUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			OutputStream out = resolver.openOutputStream(mediaUri);
			try {
				// Copies in 8 KB chunks until read returns -1 (or 0).
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
			} finally {
				in.close();
				out.close();
			}
			// Runs only after the copy finishes, so the default points at a complete file.
			RingtoneManager.setActualDefaultRingtoneUri(service, type, mediaUri);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean set) {
		service.sendBroadcast(new Intent(SERVICE + (set ? "RINGTONE_SET" : "ERROR")));
		// stopSelf(startId) stops the service only when this is its most recent start, so later
		// starts keep running.
		service.stopSelf(startId);
	}
}
