/*
 * Stands in for the system's service handling under Robolectric. The constructor builds each
 * manifest service that is not an IntentService and registers its onBind binder for every bind
 * intent the screens use; IntentServices are built only when their first started intent arrives.
 * run() then loops until a pass finds nothing to do: it idles the main looper, delivers queued
 * startService intents through startCommand, and idles the other loopers. Building a new host
 * destroys the previous host's IntentServices, so their worker threads end. MediaPlayer learns
 * each source's length and errors through mediaInfo.
 */
package application.khassida.touba.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part that Robolectric leaves out: builds every service the manifest declares,
 * answers bindService with its real binder and delivers each started intent to it. It also tells
 * MediaPlayer what each data source holds, as a device's decoder would find it.
 */
public final class ServiceHost {

	/** How long every playable track lasts. */
	public static final int TRACK_MILLISECS = 2000;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers keyed by service class name; each is created once and kept for the host's life.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Rises by one for each delivered start, so every startCommand gets a fresh id.
	 */
	private int startId;

	/** The actions of the intents that bind a service: none, or AudioService's START and PLAY. */
	private static final String[] BIND_ACTIONS = {null, "application.khassida.touba.com.audio.action.START",
			"application.khassida.touba.com.audio.action.PLAY"};

	/** The last test's host: its IntentServices' worker threads end when the next host is built. */
	private static ServiceHost previous;

	public ServiceHost() {
		if (previous != null) {
			previous.stopWorkers();
		}
		previous = this;
		// Installed on every construction; the provider is static, so it serves all players.
		ShadowMediaPlayer.setMediaInfoProvider(ServiceHost::mediaInfo);
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
			// A manifest with no services gives null, which is handled as an empty array.
			for (ServiceInfo s : info.services == null ? new ServiceInfo[0] : info.services) {
				Class<?> type = Class.forName(s.name);
				if (IntentService.class.isAssignableFrom(type)) {
					continue; // only started, and built then: each one runs a worker thread
				}
				Intent intent = new Intent(app, type);
				// Robolectric keeps one default binder; each bind intent the screens use gets its own.
				IBinder binder = controller(s.name).get().onBind(intent);
				for (String action : BIND_ACTIONS) {
					// Registers the one binder for each action, so bindService with any of these
					// intents reaches the same instance.
					shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
							new Intent(action, null, app, type), new ComponentName(app, type), binder);
				}
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private ServiceController<? extends Service> controller(String name) {
		// computeIfAbsent builds and creates the service on the first request only; later calls
		// return the same controller.
		return services.computeIfAbsent(name, n -> {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(n);
				return Robolectric.buildService(type, new Intent(app, type)).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private void stopWorkers() {
		for (ServiceController<? extends Service> c : services.values()) {
			if (c.get() instanceof IntentService) {
				// Destroying an IntentService ends its worker looper's thread.
				c.destroy();
			}
		}
	}

	/**
	 * A bundled track (a file descriptor) plays; a file plays when it exists; an address plays
	 * when it answers 200, else the player reports an I/O error 1 ms after it starts.
	 */
	private static MediaInfo mediaInfo(DataSource source) {
		MediaInfo info = new MediaInfo(TRACK_MILLISECS, 0);
		String name;
		try {
			// The source string is held only in DataSource's private field, so it is read by
			// reflection.
			Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			name = (String) field.get(source);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		if (name.startsWith("/")) {
			// A path gives null when the file is missing; otherwise it plays for TRACK_MILLISECS.
			return new File(name).exists() ? info : null;
		}
		if (name.startsWith("http")) {
			int status;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(name).openConnection();
				// Any IOException counts as status -1, which is treated like any other answer that
				// is not 200.
				status = connection.getResponseCode();
				connection.disconnect();
			} catch (IOException e) {
				status = -1;
			}
			if (status != 200) {
				// The player starts normally and then reports an I/O error 1 ms in.
				info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			}
		}
		// Sources that are neither a path nor an address, such as bundled tracks, always get the
		// full length.
		return info;
	}

	/** The real service of that class. */
	public <T extends Service> T service(Class<T> type) {
		return type.cast(controller(type.getName()).get());
	}

	/**
	 * Robolectric lists bindService intents among the started ones; a device starts nothing for a
	 * bind. The screens bind AudioService with START and the cache service with no action.
	 */
	private static boolean isBind(Intent intent) {
		String service = intent.getComponent().getClassName();
		// && binds tighter than ||, so AudioService counts as bound only with START, and the cache
		// service only with no action.
		return service.equals(AudioService.class.getName()) && "application.khassida.touba.com.audio.action.START".equals(intent.getAction())
				|| service.equals(AudioCacheService.class.getName()) && intent.getAction() == null;
	}

	/** Idles the loopers and delivers started intents until nothing is left to do. */
	public void run() {
		ShadowApplication shadow = shadowOf(app);
		boolean busy = true;
		while (busy) {
			busy = false;
			ShadowLooper.idleMainLooper();
			Intent started;
			while ((started = shadow.getNextStartedService()) != null) {
				String name = started.getComponent().getClassName();
				// Intents for services outside the app's package are dropped without starting
				// anything.
				ServiceController<? extends Service> c = name.startsWith(app.getPackageName()) ? controller(name) : null;
				if (c != null && !isBind(started)) {
					c.withIntent(started).startCommand(0, ++startId);
					// A delivered start can queue more work, so another full pass follows.
					busy = true;
				}
			}
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				// Other loopers, such as IntentService workers, are idled, and any that had work
				// keeps the loop going.
				if (looper != Looper.getMainLooper() && !shadowOf(looper).isIdle()) {
					shadowOf(looper).idle();
					busy = true;
				}
			}
		}
	}
}
