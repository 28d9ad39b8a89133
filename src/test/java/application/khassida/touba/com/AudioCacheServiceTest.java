/*
 * Tests AudioCacheService under Robolectric against a local HttpTestServer. Each test either
 * starts the service with an action intent or binds to it, and then calls host.run() so that
 * queued work finishes before any assertion runs. The assertions then read the cached file, the
 * cache status and the broadcast actions recorded by the shadow application. setUp mounts external
 * storage and makes paused AsyncTasks run on the calling thread, so a download completes inside
 * host.run(). The three served paths cover a good MP3, an HTTP 404 and a 200 reply whose content
 * type is HTML.
 */
package application.khassida.touba.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	/**
	 * Common prefix of every cache broadcast action; tests append the state name, as in BROADCAST
	 * + "DELETED".
	 */
	private static final String BROADCAST = "application.khassida.touba.com.AudioCache.broadcast.";
	/**
	 * Body of the good track; the downloaded file must match it byte for byte.
	 */
	private static final byte[] TRACK = "ID3 a short track".getBytes();

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpTestServer server;
	private ServiceHost host;

	@Before
	public void setUp() throws Exception {
		// Reports external storage as mounted to the service for every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runs each AsyncTask's work inline on the calling thread, so a download is done by the
		// time start() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Port 0 lets the system choose a free port; server.url() reads the chosen port back.
		server = new HttpTestServer(0)
				.serve("/track.mp3", 200, "audio/mpeg", TRACK)
				.serve("/missing.mp3", 404, "text/plain", "not found".getBytes())
				.serve("/page.mp3", 200, "text/html; charset=utf-8", "<html></html>".getBytes());
		host = new ServiceHost();
	}

	@After
	public void tearDown() {
		// Stops the server after every test, so a fresh one is created for the next test.
		server.close();
	}

	/** Sends the intent as a screen does and lets the services run. */
	private void start(String action, String url) {
		Intent intent = new Intent("application.khassida.touba.com.AudioCache.action." + action, null, app, AudioCacheService.class);
		intent.putExtra("application.khassida.touba.com.extra.FROM_URI", url);
		app.startService(intent);
		host.run();
	}

	/**
	 * Returns the actions of every broadcast since the last clear, in order and with duplicates,
	 * so contains checks pass once any matching broadcast has been sent.
	 */
	private List<String> broadcasts() {
		List<String> actions = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) actions.add(intent.getAction());
		return actions;
	}

	@Test
	public void downloadFetchesTheTrackIntoTheCacheAndDeleteRemovesIt() throws Exception {
		String url = server.url("/track.mp3");
		start("DOWNLOAD", url);
		AudioCacheService cache = host.service(AudioCacheService.class);
		File file = new File(cache.getFilePath(url));
		assertArrayEquals(TRACK, Files.readAllBytes(file.toPath()));
		assertTrue(cache.isCached(url));
		assertEquals(CacheState.DOWNLOADED, cache.getStatus(url));
		// containsAll ignores order and any other actions, so extra broadcasts do not break this
		// check.
		assertTrue(broadcasts().containsAll(List.of(BROADCAST + "DOWNLOADING", BROADCAST + "DOWNLOADED", BROADCAST + "STATUS_CHANGE")));

		// A second download of a cached track fetches nothing.
		assertTrue(cache.download(url, false, false));
		host.run();
		assertTrue(broadcasts().contains(BROADCAST + "ALREADY_IN_CACHE"));
		// After the cache hit the status is READY, no longer the DOWNLOADED set by the real fetch.
		assertEquals(CacheState.READY, cache.getStatus(url));

		start("DELETE", url);
		assertFalse(file.exists());
		assertFalse(cache.isCached(url));
		assertTrue(broadcasts().contains(BROADCAST + "DELETED"));
	}

	@Test
	public void aFailedOrRefusedDownloadReportsTheError() {
		AudioCacheService cache = host.service(AudioCacheService.class);
		// Both failures must leave status ERROR, no cache entry and no file on disk.
		for (String path : List.of("/missing.mp3", "/page.mp3")) {
			// Clearing first means the ERROR broadcast found below belongs to this path and not
			// the previous one.
			shadowOf(app).clearBroadcastIntents();
			String url = server.url(path);
			start("DOWNLOAD", url);
			assertEquals(CacheState.ERROR, cache.getStatus(url));
			assertFalse(cache.isCached(url));
			assertFalse(new File(cache.getFilePath(url)).exists());
			Intent error = null;
			// Keeps the last ERROR broadcast; its FILE extra must carry the cause, "404" for the
			// missing path and "text/html" for the page.
			for (Intent intent : shadowOf(app).getBroadcastIntents()) if ((BROADCAST + "ERROR").equals(intent.getAction())) error = intent;
			assertTrue(error.getStringExtra("application.khassida.touba.com.extra.FILE").contains(path.equals("/missing.mp3") ? "404" : "text/html"));
		}
	}

	/** Binds the service as the screens' cache connections do. */
	private AudioCacheService bind() {
		// A one-element array lets the anonymous connection hand the service back; it stays null
		// until host.run() delivers onServiceConnected.
		AudioCacheService[] bound = new AudioCacheService[1];
		app.bindService(new Intent(app, AudioCacheService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = (AudioCacheService) ((ServiceBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		host.run();
		return bound[0];
	}

	@Test
	public void eachScreensMapIsSavedOnSwitchAndLoadsInTheNextInstance() {
		String url = server.url("/track.mp3");
		AudioCacheService cache = bind();
		// Loads the first screen's map, downloads into it, then switches to the second screen's
		// map, where the URL is unknown. Switching back must find the URL cached again.
		cache.switchCache("Audio49827_cache.dat");
		host.run();
		cache.download(url, false, false);
		host.run();
		cache.switchCache("Audio49900_cache.dat");
		host.run();
		assertEquals("Audio49900_cache.dat", cache.currentFile);
		assertFalse(cache.containsItem(url));
		cache.switchCache("Audio49827_cache.dat");
		host.run();
		assertTrue(cache.isCached(url));

		// onDestroy is called directly; a new ServiceHost and binding then give a new instance,
		// which must read the map back from storage with status DOWNLOADED.
		cache.onDestroy();
		host.run();
		host = new ServiceHost();
		AudioCacheService restarted = bind();
		restarted.switchCache("Audio49827_cache.dat");
		host.run();
		assertTrue(restarted.isCached(url));
		assertEquals(CacheState.DOWNLOADED, restarted.getStatus(url));
	}
}
