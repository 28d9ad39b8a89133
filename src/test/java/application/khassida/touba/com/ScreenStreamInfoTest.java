/*
 * A parameterized Robolectric test that runs once per screen class name from ScreenJobsTest.
 * Before each run, a local HTTP server on port 18089 serves a one-line status page at /7.html. The
 * test starts the named activity, takes the last list row and selects the track-info item from
 * that row's context menu. It then checks that the latest dialog shows the row's description, its
 * title followed by the song from the status page, and the listener counts.
 */
package application.khassida.touba.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A stream's track info, through each screen's own stream callback: the dialog shows the stream
 * server's status page under the track's title.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenStreamInfoTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		// Shares the screen list with ScreenJobsTest, so both tests cover the same class names.
		return ScreenJobsTest.screens();
	}

	private final String name;
	private HttpTestServer server;
	private ServiceHost host;

	public ScreenStreamInfoTest(String name) {
		this.name = name;
	}

	@Before
	public void serve() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Async tasks run inline on the calling thread, so their results are ready as soon as the
		// triggering call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// In the page body, 12 and 9 are the values the listener assertion expects, and the last
		// field is the song.
		server = new HttpTestServer(18089).serve("/7.html", 200, "text/html",
				"<html><body>12,1,40,500,9,128,Artist - Song</body></html>".getBytes(StandardCharsets.UTF_8));
		host = new ServiceHost();
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void streamTrackInfoShowsTheStatusPage() throws Exception {
		// The class name is resolved in this test's own package, so each name must be a simple
		// Activity class name.
		Activity screen = Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + name)
				.asSubclass(Activity.class)).setup().get();
		host.run();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The stream is taken to be the last row: with 5 rows, it is index 4.
		int stream = list.getAdapter().getCount() - 1;
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(stream), stream, stream));
		MenuItem info = null;
		// If several items carry the track-info title, the last one wins.
		for (int i = 0; i < menu.size(); i++) {
			if (screen.getString(R.string.audio_context_menu_track_info).contentEquals(menu.getItem(i).getTitle())) info = menu.getItem(i);
		}
		screen.onContextItemSelected(info);
		host.run();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String title = ((AudioItem) list.getAdapter().getItem(stream)).getTitle();
		assertEquals(((AudioItem) list.getAdapter().getItem(stream)).getDescription(),
				((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
		String newline = System.getProperty("line.separator");
		// With a "\n" separator and title "T", the expected text is "T\n\nArtist - Song".
		assertEquals(title + newline + newline + "Artist - Song", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString()
				.startsWith(screen.getString(R.string.metadata_status_online)));
		assertTrue(((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString()
				.contains(screen.getString(R.string.metadata_current_listeners, 12, 9)));
	}
}
