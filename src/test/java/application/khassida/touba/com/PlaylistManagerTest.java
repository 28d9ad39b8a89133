/*
 * Runs once for every screen found in R.array, each against its own <screen>_PlaylistManager
 * service. Tests send EXPAND, SAVE, LOAD and CANCEL intents and let the ServiceHost process them.
 * They then check the manager's broadcasts and, by reflection, its static current playlist and
 * stored status. Those static members are found by signature rather than by name: a static void
 * setter taking a Playlist, a static no-argument getter returning one, and a static reader of
 * PlaylistStatus taking a ContextWrapper. Every intent names <screen>_playlist.json as the file in
 * the app's private storage.
 */
package application.khassida.touba.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each screen's playlist manager, started by intents as its screen sends them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {

	private static final String EXTRA = "application.khassida.touba.com.PlaylistManager.extra.";

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		List<Object[]> screens = new ArrayList<>();
		// A screen is any array named <screen>_track_files; for example, Audio49827_track_files
		// yields the parameter "Audio49827".
		for (java.lang.reflect.Field f : R.array.class.getFields()) {
			if (f.getName().endsWith("_track_files"))
				screens.add(new Object[] {f.getName().replace("_track_files", "")});
		}
		return screens;
	}

	private final String screen;
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceHost host;
	private Class<?> manager;

	public PlaylistManagerTest(String screen) {
		this.screen = screen;
	}

	@Before
	public void setUp() throws Exception {
		host = new ServiceHost();
		// A screen without a class of this exact name fails setUp with ClassNotFoundException.
		manager = Class.forName("application.khassida.touba.com." + screen + "_PlaylistManager");
	}

	@Test
	public void expandSaveAndLoadKeepEveryField() throws Exception {
		// substring(5) drops the first five characters, for example "Audio49827" becomes "49827",
		// so the folder is "Audio49827/playlist_405191_387549_49827".
		String folder = screen + "/playlist_405191_387549_" + screen.substring(5);
		setCurrent(new PlaylistBuilder(app).setPath(folder).setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(PlaylistMode.SHUFFLE).setRepeatMode(RepeatMode.ALL_TRACKS)
				.setOwnerClass(manager.getName()).build());
		// SAVE_AFTER_EXPANDING makes the manager save right after expanding, so both broadcasts
		// are expected and the status is SAVED.
		app.startService(expand().putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
		host.run();
		assertTrue(sent("PLAYLIST_EXPANDED") && sent("PLAYLIST_SAVED"));
		assertEquals(PlaylistStatus.SAVED, status());
		Playlist expanded = current();
		// Every screen's arrays must expand to four tracks, the fourth of stream type.
		assertEquals(4, expanded.size());
		assertEquals(folder, expanded.getFolder());
		assertEquals("track1.mp3", expanded.getItem(0).getUri());
		assertEquals(SourceType.STREAM, expanded.getItem(3).getType());
		// The index is changed before SAVE, so the reload can show that it persists.
		expanded.setCurrentIndex(2);

		app.startService(intent("SAVE"));
		host.run();
		// Clearing the static playlist forces LOAD to read the file into a new object, which
		// assertNotSame confirms.
		setCurrent(null);
		app.startService(intent("LOAD"));
		host.run();
		assertTrue(sent("PLAYLIST_LOADED"));
		assertEquals(PlaylistStatus.FRESH, status());
		Playlist loaded = current();
		assertNotSame(expanded, loaded);
		assertTrue(loaded.hasSameOrder(expanded));
		assertEquals(expanded.getTitle(), loaded.getTitle());
		// Seven fields are joined into one string on each side, so one assertion compares them
		// all.
		assertEquals(expanded.getArtist() + expanded.getAlbum() + expanded.getComment() + expanded.getArtwork()
				+ expanded.getOptions() + expanded.getCreationTime() + expanded.getType(), loaded.getArtist()
				+ loaded.getAlbum() + loaded.getComment() + loaded.getArtwork() + loaded.getOptions()
				+ loaded.getCreationTime() + loaded.getType());
		assertEquals(expanded.getPlaylistMode(), loaded.getPlaylistMode());
		assertEquals(expanded.getRepeatMode(), loaded.getRepeatMode());
		assertEquals(2, loaded.getCurrentIndex());
		assertEquals(expanded.getItem(2).getDescription(), loaded.getItem(2).getDescription());
	}

	@Test
	public void loadOfAMissingStaleOrBrokenFileIsNotLoaded() throws Exception {
		// Before any save the file does not exist, so LOAD reports NOT_FOUND.
		app.startService(intent("LOAD"));
		host.run();
		assertEquals("NOT_FOUND", broadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

		// Saves a minimal playlist, then sleeps 5 ms so its age exceeds the 1 ms MAX_AGE_MILLISECS
		// sent with the next LOAD.
		new PlaylistStorage(new PlaylistBuilder(app).setPath(screen).build()).save(app, screen + "_playlist.json");
		Thread.sleep(5);
		shadowOf(app).clearBroadcastIntents();
		app.startService(intent("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
		host.run();
		assertEquals("STALE", broadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

		// Mode 0 is MODE_PRIVATE and replaces the file with a lone "{", which LOAD must report as
		// ERROR_LOADING.
		java.io.OutputStream out = app.openFileOutput(screen + "_playlist.json", 0);
		out.write("{".getBytes());
		out.close();
		shadowOf(app).clearBroadcastIntents();
		app.startService(intent("LOAD"));
		host.run();
		assertEquals(PlaylistStatus.ERROR_LOADING, status());
	}

	@Test
	public void cancelStopsALoadThatFollows() throws Exception {
		new PlaylistStorage(new PlaylistBuilder(app).setPath(screen).build()).save(app, screen + "_playlist.json");
		// CANCEL is queued before LOAD and both run in one host.run(), so the load sees the
		// cancellation and ends CANCELLED_LOADING.
		app.startService(intent("CANCEL"));
		app.startService(intent("LOAD"));
		host.run();
		assertEquals(PlaylistStatus.CANCELLED_LOADING, status());
		assertEquals("CANCELLED_LOADING", broadcast("ERROR").getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void cancelStopsAnExpandThatFollows() throws Exception {
		setCurrent(new PlaylistBuilder(app).setPath(screen).build());
		app.startService(intent("CANCEL"));
		app.startService(expand());
		host.run();
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
		// A cancelled expand must send exactly one ERROR broadcast.
		int errors = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if (sent.getAction().endsWith(".PlaylistManager.broadcast.ERROR")) errors++;
		assertEquals(1, errors);
	}

	private Intent expand() throws Exception {
		Intent expand = intent("EXPAND");
		for (String array : new String[] {"FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES"}) {
			// Maps each extra to its array: FILES to <screen>_track_files, and TRACK_TYPES
			// lower-cased to "track_types" and then stripped of "track_" to give
			// <screen>_track_types.
			String name = screen + "_track_" + array.toLowerCase().replace("track_", "");
			// getInt(null) reads the static resource id from the generated R class.
			expand.putExtra(EXTRA + array + "_RES_ID", R.array.class.getField(name).getInt(null));
		}
		return expand;
	}

	private Intent intent(String action) {
		// The action includes the screen name, so each manager has its own actions.
		return new Intent("application.khassida.touba.com." + screen + ".PlaylistManager.action." + action, null, app, manager)
				.putExtra(EXTRA + "FILENAME", screen + "_playlist.json");
	}

	private Intent broadcast(String name) {
		// Returns the first matching broadcast and fails the test if there is none, so sent()
		// either returns true or fails.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (sent.getAction().equals("application.khassida.touba.com." + screen + ".PlaylistManager.broadcast." + name))
				return sent;
		}
		throw new AssertionError(name + " not sent");
	}

	private boolean sent(String name) {
		return broadcast(name) != null;
	}

	/** The manager's own static members: its current playlist and its stored status. */
	private Method staticMethod(Class<?> returns, Class<?>... parameters) {
		// Takes the first declared static method whose return type and parameter list match
		// exactly; setAccessible allows private members to be called.
		for (Method m : manager.getDeclaredMethods()) {
			if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == returns
					&& java.util.Arrays.equals(m.getParameterTypes(), parameters)) {
				m.setAccessible(true);
				return m;
			}
		}
		throw new AssertionError("no such member in " + manager);
	}

	private void setCurrent(Playlist playlist) throws Exception {
		staticMethod(void.class, Playlist.class).invoke(null, playlist);
	}

	private Playlist current() throws Exception {
		Playlist playlist = (Playlist) staticMethod(Playlist.class).invoke(null);
		assertNotNull(playlist);
		return playlist;
	}

	private PlaylistStatus status() throws Exception {
		return (PlaylistStatus) staticMethod(PlaylistStatus.class, ContextWrapper.class).invoke(null, app);
	}
}
