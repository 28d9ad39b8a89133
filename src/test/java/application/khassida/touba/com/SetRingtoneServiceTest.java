/*
 * Checks that SetRingtoneService copies a track into the matching public folder and makes it the
 * default sound of the requested type. start() sends the service the item, folder and type as
 * extras under the SERVICE prefix and lets ServiceHost deliver the intent. It then returns the
 * action of the last broadcast, RINGTONE_SET on success and ERROR on failure. Bundled tracks are
 * read from FOLDER, and a remote item is served by a local server.
 */
package application.khassida.touba.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** SetRingtoneService, started by the intent a screen's setRingtone builds. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

	/**
	 * Prefix shared by the service's extra names and its broadcast actions.
	 */
	private static final String SERVICE = "application.khassida.touba.com.SetRingtoneService.";
	/**
	 * Asset folder that holds the tracks; it is also sent as the AUDIO_FOLDER extra.
	 */
	private static final String FOLDER = "Audio53347/playlist_405191_387549_53347";

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceHost host;

	@Before
	public void setUp() {
		host = new ServiceHost();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private String start(AudioItem item, int type) {
		// Clearing first means the returned action belongs to this start; if nothing was
		// broadcast, get(-1) throws.
		shadowOf(app).clearBroadcastIntents();
		app.startService(new Intent(app, SetRingtoneService.class)
				.putExtra(SERVICE + "AUDIO_ITEM", item)
				.putExtra(SERVICE + "AUDIO_FOLDER", FOLDER)
				.putExtra(SERVICE + "RINGTONE_TYPE", type));
		// Delivers the start through the real service and waits until its work is done.
		host.run();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void eachTypeCopiesTheTrackAndMakesItTheDefault() throws Exception {
		byte[] track;
		// The bundled track's bytes, to compare with the copy the service makes.
		try (InputStream in = app.getAssets().open(FOLDER + "/track2.mp3")) {
			track = in.readAllBytes();
		}
		// Each row pairs a ringtone type with its public folder and its MediaStore flag column.
		Object[][] types = {
				{RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES, MediaStore.Audio.AudioColumns.IS_RINGTONE},
				{RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS, MediaStore.Audio.AudioColumns.IS_NOTIFICATION},
				{RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS, MediaStore.Audio.AudioColumns.IS_ALARM}};
		for (Object[] t : types) {
			int type = (Integer) t[0];
			AudioItem item = new AudioItem("Track 2", "track2.mp3", "", SourceType.ASSET, null, null, null);
			assertEquals(SERVICE + "RINGTONE_SET", start(item, type));

			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
			try (Cursor row = app.getContentResolver().query(uri, null, null, null, null)) {
				assertTrue(row.moveToFirst());
				File file = new File(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
				// The copy must lie directly in the folder for this type under external storage.
				assertEquals(new File(Environment.getExternalStorageDirectory(), (String) t[1]), file.getParentFile());
				assertArrayEquals(track, Files.readAllBytes(file.toPath()));
				assertEquals("Track 2", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
				// Only the flag column of this row's type is set to 1; the other two must not be.
				for (Object[] other : types)
					assertEquals(other == t, row.getInt(row.getColumnIndexOrThrow((String) other[2])) == 1);
			}
		}
	}

	@Test
	public void aRemoteFileIsFetchedFromItsUrl() throws Exception {
		byte[] body = "remote track".getBytes();
		try (HttpTestServer server = new HttpTestServer(0).serve("/remote.mp3", 200, "audio/mpeg", body)) {
			// The item's address comes from the server's url(), so the service must fetch the body
			// over HTTP.
			AudioItem item = new AudioItem("Remote", server.url("/remote.mp3"), "", SourceType.URL, null, null, null);
			assertEquals(SERVICE + "RINGTONE_SET", start(item, RingtoneManager.TYPE_ALARM));
		}
		// The server is already closed, so the bytes read back are the copy the service stored.
		try (InputStream in = app.getContentResolver().openInputStream(
				RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM))) {
			assertArrayEquals(body, in.readAllBytes());
		}
	}

	@Test
	public void aMissingAssetIsAnError() {
		AudioItem item = new AudioItem("Missing", "missing.mp3", "", SourceType.ASSET, null, null, null);
		// A missing asset ends in ERROR and leaves no default ringtone at all.
		assertEquals(SERVICE + "ERROR", start(item, RingtoneManager.TYPE_RINGTONE));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}
}
