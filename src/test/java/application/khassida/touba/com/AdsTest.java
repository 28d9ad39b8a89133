/*
 * Robolectric tests that check how AdManager and AdFallbackController react to ActivityHooks and
 * to attach and release. Recording subclasses of the two ad networks are placed into the
 * controllers' static fields by reflection. Every recorder writes to the shared calls list, so one
 * assertion can check order across both networks. clearNetworks runs before and after each test,
 * nulling those fields and calling release on fresh instances, so static state such as the
 * fallback indexes never carries over between tests.
 */
package application.khassida.touba.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/** Reports its lifecycle to ActivityHooks as the screens do. */
	public static class HookedActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ActivityHooks.onCreate(this);
		}

		@Override
		protected void onStart() {
			super.onStart();
			ActivityHooks.onStart(this);
		}

		@Override
		protected void onRestart() {
			super.onRestart();
			ActivityHooks.onRestart();
		}

		@Override
		protected void onResume() {
			super.onResume();
			ActivityHooks.onResume(this);
		}

		@Override
		protected void onPause() {
			// Pause, stop and destroy report to ActivityHooks before calling super, while create,
			// start and resume report after it.
			ActivityHooks.onPause(this);
			super.onPause();
		}

		@Override
		protected void onStop() {
			ActivityHooks.onStop(this);
			super.onStop();
		}

		@Override
		protected void onDestroy() {
			ActivityHooks.onDestroy(this);
			super.onDestroy();
		}
	}

	static final List<String> calls = new ArrayList<String>();

	static class RecordingAdMob extends AdMobNetwork {
		@Override
		public boolean showInterstitial(Activity activity) {
			calls.add("interstitial");
			return false;
		}

		@Override
		void prepare(Activity activity) {
			calls.add("prepare");
		}

		@Override
		void start(Activity activity) {
			calls.add("start");
		}

		@Override
		void resume(Activity activity) {
			calls.add("resume");
		}
	}

	static class RecordingLeadBolt extends LeadBoltAdNetwork {
		@Override
		void onActivityStop(Activity activity) {
			calls.add("fallback stop");
		}

		@Override
		void onActivityDestroy(Activity activity) {
			calls.add("fallback destroy");
		}
	}

	/**
	 * Works only on static fields, because get(null) on an instance field throws
	 * NullPointerException.
	 */
	static Object field(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static void setField(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@Before
	@After
	public void clearNetworks() throws Exception {
		calls.clear();
		setField(AdManager.class, "adMobNetwork", null);
		setField(AdFallbackController.class, "leadBoltNetwork", null);
		new AdManager().release();
		new AdFallbackController().release();
	}

	@Test
	public void launchAndScreenLifecycleReachTheNetworks() throws Exception {
		RecordingAdMob adMob = new RecordingAdMob();
		setField(AdManager.class, "adMobNetwork", adMob);
		setField(AdFallbackController.class, "leadBoltNetwork", new RecordingLeadBolt());
		final boolean[] started = {false};
		// The runnable must have run by the time launch returns, since started is checked right
		// after.
		ActivityHooks.launch(Robolectric.buildActivity(Activity.class).get(), new Runnable() {
			@Override
			public void run() {
				started[0] = true;
			}
		});
		assertTrue(started[0]);
		// launch is expected to have set AdManager as the AdMob recorder's callback.
		assertTrue(adMob.callback instanceof AdManager);

		// setup creates, starts and resumes the activity. Pause adds no entry because neither
		// recorder overrides a pause method, so the list goes from resume straight to the
		// fallback's stop.
		Robolectric.buildActivity(HookedActivity.class).setup().pause().stop().destroy();
		assertEquals(Arrays.asList("interstitial", "prepare", "start", "resume", "fallback stop", "fallback destroy"),
				calls);
	}

	@Test
	public void attachFallsBackByIndexAndReleaseResetsIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		View slot = new View(activity);
		parent.addView(slot);

		AdManager manager = new AdManager();
		// A null slot leaves the index at 0.
		manager.attach(activity, null);
		assertEquals(0, field(AdManager.class, "fallbackIndex"));
		// Index 1 is AdMob: its placeholder takes the slot, it fails and hands on to index 2.
		manager.attach(activity, slot);
		View banner = parent.getChildAt(0);
		assertNotSame(slot, banner);
		assertEquals(2, field(AdManager.class, "fallbackIndex"));
		// From index 3 on no network is enabled, so the view stays.
		manager.attach(activity, banner);
		assertSame(banner, parent.getChildAt(0));
		manager.release();
		// After release, attach starts over, so the same view is replaced again.
		manager.attach(activity, banner);
		assertNotSame(banner, parent.getChildAt(0));

		AdFallbackController controller = new AdFallbackController();
		controller.attach(activity, null);
		assertEquals(0, field(AdFallbackController.class, "currentFallbackIndex"));
		View current = parent.getChildAt(0);
		// The fallback controller keeps the view in place but advances its index to 1; release
		// sets it back to 0.
		controller.attach(activity, current);
		assertSame(current, parent.getChildAt(0));
		assertEquals(1, field(AdFallbackController.class, "currentFallbackIndex"));
		controller.release();
		assertEquals(0, field(AdFallbackController.class, "currentFallbackIndex"));
	}
}
