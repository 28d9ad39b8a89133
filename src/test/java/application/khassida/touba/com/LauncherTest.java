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
	public void listsEveryScreenAndIgnoresOneNotBuilt() {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = launcher.getListView();
		assertEquals(42, list.getAdapter().getCount());
		assertEquals("Audio 49827", list.getAdapter().getItem(0));

		int notBuilt = -1;
		for (int i = 0; i < list.getAdapter().getCount() && notBuilt < 0; i++) {
			String name = "application.khassida.touba.com.Audio" + ((String) list.getAdapter().getItem(i)).substring(6);
			try {
				Class.forName(name);
			} catch (ClassNotFoundException e) {
				notBuilt = i;
			}
		}
		if (notBuilt >= 0) {
			shadowOf(list).performItemClick(notBuilt);
			assertNull(shadowOf(launcher).getNextStartedActivity());
		}
	}
}
