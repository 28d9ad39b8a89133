/*
 * Checks that MainActivity lists 42 screens with "Audio 49827" first, and that ActivityLauncher
 * starts nothing for a screen name that has no class.
 */
package application.khassida.touba.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void listsEveryScreenAndIgnoresAnUnknownOne() {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = launcher.getListView();
		// This count must change whenever a screen is added to or removed from the list.
		assertEquals(42, list.getAdapter().getCount());
		assertEquals("Audio 49827", list.getAdapter().getItem(0));

		ActivityLauncher.launchActivityByName(launcher, "Audio00000", "Audio 00000");
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}
}
