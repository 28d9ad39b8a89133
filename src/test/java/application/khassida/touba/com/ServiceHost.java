package application.khassida.touba.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part that Robolectric leaves out: builds every service the manifest declares,
 * answers bindService with its real binder and delivers each started intent to it.
 */
public final class ServiceHost {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId;

	@SuppressWarnings("unchecked")
	public ServiceHost() {
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
			for (ServiceInfo s : info.services == null ? new ServiceInfo[0] : info.services) {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(s.name);
				Intent intent = new Intent(app, type);
				ServiceController<? extends Service> c = Robolectric.buildService(type, intent).create();
				services.put(s.name, c);
				shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), c.get().onBind(intent));
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The real service of that class. */
	public <T extends Service> T service(Class<T> type) {
		return type.cast(services.get(type.getName()).get());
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
				ServiceController<? extends Service> c = services.get(started.getComponent().getClassName());
				if (c != null) {
					c.withIntent(started).startCommand(0, ++startId);
					busy = true;
				}
			}
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper() && !shadowOf(looper).isIdle()) {
					shadowOf(looper).idle();
					busy = true;
				}
			}
		}
	}
}
