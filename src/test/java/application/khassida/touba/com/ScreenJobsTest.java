/*
 * Each run opens one screen named in screens() as a user would: it clicks the launcher row
 * labelled "Audio " plus the name's digits, checks the started intent, builds that activity from
 * it and calls host.run(). The helpers click, tapRow, option and contextItem call host.run() after
 * acting, so work the screen handed to its services is processed before a test asserts on
 * services, toasts, dialogs or preferences. Expected titles come from a string array named after
 * the screen.
 */
package application.khassida.touba.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * One test a job of JOBS.md, run on every screen in the build as a user drives it: picked from the
 * launcher, then its rows, player bar, options and context menus; the host's part is ServiceHost.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {
				{"Audio49827"},
				{"Audio49828"},
				{"Audio49900"},
				{"Audio50263"},
				{"Audio50276"},
				{"Audio50669"},
				{"Audio54711"},
				{"Audio55088"},
				{"Audio55090"},
				{"Audio52288"},
				{"Audio52461"},
				{"Audio53248"},
				{"Audio53250"},
				{"Audio53365"},
				{"Audio53364"},
				{"Audio53253"},
				{"Audio53254"},
				{"Audio53251"},
				{"Audio54386"},
				{"Audio54387"},
				{"Audio54710"},
				{"Audio50691"},
				{"Audio50707"},
				{"Audio50709"},
				{"Audio50748"},
				{"Audio50841"},
				{"Audio54709"},
				{"Audio55089"},
				{"Audio54187"},
				{"Audio50312"},
				{"Audio50705"},
				{"Audio52286"},
				{"Audio50917"},
				{"Audio51035"},
				{"Audio51387"},
				{"Audio52283"},
				{"Audio52287"},
				{"Audio53252"},
				{"Audio53318"},
				{"Audio53346"},
				{"Audio53347"},
				{"Audio53363"},
		});
	}

	/** Screens whose code switches the ringtone, notification and alarm entries off. */
	private static final List<String> SOUNDS_OFF = Arrays.asList("Audio54711", "Audio55088", "Audio55090", "Audio54386", "Audio54387", "Audio54710", "Audio54709", "Audio55089", "Audio54187", "Audio51387", "Audio53363");

	private final String name;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created in openFromTheLauncher and closed in tearDown, so the fixed port is free for the
	 * next test.
	 */
	private HttpTestServer server;
	/**
	 * Services the screen uses are reached through host.service, and host.run() follows every
	 * action before its assertions.
	 */
	private ServiceHost host;
	private ActivityController<? extends Activity> controller;
	private Activity screen;
	/**
	 * Expected row titles in list order, from the array resource named name + "_track_titles".
	 */
	private String[] titles;

	public ScreenJobsTest(String name) {
		this.name = name;
	}

	/**
	 * External storage is mounted and AsyncTasks run inline on the calling thread before the
	 * screen is built.
	 */
	@Before
	public void openFromTheLauncher() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// /remote.mp3 answers with status 200, type audio/mpeg and the bytes of "ID3 remote".
		server = new HttpTestServer(18089).serve("/remote.mp3", 200, "audio/mpeg", "ID3 remote".getBytes());
		host = new ServiceHost();
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = launcher.getListView();
		// For "Audio50263" the label is "Audio 50263"; if no row matches, getNextStartedActivity
		// returns null and the next line throws.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (("Audio " + name.substring(5)).equals(list.getAdapter().getItem(i))) shadowOf(list).performItemClick(i);
		}
		Intent opened = shadowOf(launcher).getNextStartedActivity();
		assertEquals(getClass().getPackage().getName() + "." + name, opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Building from the launcher's own intent gives the screen the same extras and flags;
		// setup() takes it through create, start and resume.
		controller = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup();
		screen = controller.get();
		// Lets work the screen handed to its services during setup be processed before the titles
		// are compared with the list.
		host.run();
		// A screen without this array gets id 0 from getIdentifier, and getStringArray then
		// throws, failing setup.
		titles = app.getResources().getStringArray(app.getResources().getIdentifier(name + "_track_titles", "array", app.getPackageName()));
	}

	@After
	public void tearDown() {
		server.close();
	}

	private ListView list() {
		return (ListView) screen.findViewById(android.R.id.list);
	}

	private AudioService audio() {
		return host.service(AudioService.class);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		host.run();
	}

	private void tapRow(int row) {
		shadowOf(list()).performItemClick(row);
		host.run();
	}

	private void option(int id) {
		// Dispatches the options item by id through the window, as if it were picked from the
		// options menu.
		screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		host.run();
	}

	/** Long-presses a row and finds the context menu entry with that title, or null. */
	private MenuItem entry(int row, int titleId) {
		// onCreateContextMenu is called directly with the row as both position and id; the last
		// entry whose title matches wins.
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		View view = list().getChildAt(row);
		screen.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(view, row, row));
		MenuItem picked = null;
		for (int i = 0; i < menu.size(); i++) {
			if (screen.getString(titleId).contentEquals(menu.getItem(i).getTitle())) picked = menu.getItem(i);
		}
		return picked;
	}

	/** Long-presses a row and picks the context menu entry with that title. */
	private void contextItem(int row, int titleId) {
		MenuItem picked = entry(row, titleId);
		// The entry's title is the failure message, so a missing entry is named in the report.
		assertNotNull(screen.getString(titleId), picked);
		screen.onContextItemSelected(picked);
		host.run();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void j01HomeGoesBackToTheLauncher() {
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j02ListsItsTracksOverItsBackgroundAndKeepsThemOnRotation() {
		assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
		assertEquals(titles.length, list().getAdapter().getCount());
		assertEquals(titles[0], ((TextView) list().getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		// Refresh must not add rows: the count stays at the number of titles, and after recreate
		// the last adapter item still has the last title.
		option(R.id.refresh);
		assertEquals(titles.length, list().getAdapter().getCount());
		controller.recreate();
		screen = controller.get();
		host.run();
		assertEquals(titles[titles.length - 1], ((AudioItem) list().getAdapter().getItem(titles.length - 1)).getTitle());
	}

	@Test
	public void j03TappedRowPlays() {
		tapRow(1);
		assertEquals(PlayerState.Playing, audio().getState());
		assertEquals(titles[1], audio().getCurrentItem().getTitle());
		assertEquals(titles[1], text(R.id.track_title));
		// Times read minutes and two-digit seconds; as j05 shows, 1500 ms reads "0:01", so part
		// seconds are dropped.
		assertEquals("0:02", text(R.id.time_total));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void j04PauseResumeNextPreviousStop() {
		ShadowLooper.idleMainLooper();
		int width = screen.getWindow().getDecorView().getWidth();
		// Each control needs a positive width, a left edge at or after 0 and a right edge within
		// the decor width.
		for (int id : new int[] {R.id.indicator_shuffle_box, R.id.prev, R.id.play, R.id.next, R.id.indicator_repeat_box}) {
			View control = screen.findViewById(id);
			int[] at = new int[2];
			control.getLocationInWindow(at);
			assertTrue(control.getContentDescription() + " lies whole in the window", control.getWidth() > 0 && at[0] >= 0 && at[0] + control.getWidth() <= width);
		}
		tapRow(0);
		click(R.id.pause);
		assertEquals(PlayerState.Paused, audio().getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		// After 600 ms paused, the current time must be hidden; after another 600 ms playing, it
		// must be shown.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals("a paused track's time blinks", View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
		click(R.id.play);
		assertEquals(PlayerState.Playing, audio().getState());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals("a playing track's time shows", View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
		// From row 0, next moves to titles[1] and prev back to titles[0]; the first is checked on
		// the view, the second on the service.
		click(R.id.next);
		assertEquals(titles[1], text(R.id.track_title));
		click(R.id.prev);
		assertEquals(titles[0], audio().getCurrentItem().getTitle());
		option(R.id.stop);
		assertEquals(PlayerState.Stopped, audio().getState());
	}

	@Test
	public void j04ClosedScreenStopsBlinking() {
		tapRow(0);
		click(R.id.pause);
		View time = screen.findViewById(R.id.time_current);
		// After destroy, two further 600 ms idles must leave the paused time's visibility
		// unchanged.
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		int shown = time.getVisibility();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(shown, time.getVisibility());
	}

	@Test
	public void j05SeekBarMovesPlayback() {
		tapRow(0);
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		// The change listener is called directly with fromUser true, as a drag to 1500 ms would
		// report.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
		host.run();
		assertEquals(1500, audio().getPosition());
		assertEquals("0:01", text(R.id.time_current));
	}

	@Test
	public void j06ShuffleAndRepeatBoxesSwitchAndAreKept() {
		tapRow(0);
		click(R.id.indicator_shuffle_box);
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SHUFFLE, audio().getPlaylist().getPlaylistMode());
		int[] toasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
		RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
		// Three repeat clicks step through ONE_TRACK, ALL_TRACKS and OFF, each with its own toast,
		// so the cycle returns to OFF.
		for (int i = 0; i < modes.length; i++) {
			click(R.id.indicator_repeat_box);
			assertEquals(screen.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			assertEquals(modes[i], audio().getRepeatMode());
		}
		// Both modes are kept by enum name in this preferences file; 0 is MODE_PRIVATE.
		SharedPreferences prefs = app.getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
	}

	@Test
	public void j07ContextMenuSetsTheSoundsAndRefusesAStream() {
		// For the screens in SOUNDS_OFF, none of the three entries may be offered on row 0, and
		// the test ends there.
		if (SOUNDS_OFF.contains(name)) {
			// These screens' code switches the three entries off: the job is not offered.
			for (int title : new int[] {R.string.audio_context_menu_ringtone,
					R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound})
				assertNull(entry(0, title));
			return;
		}
		// Setting row 0 as notification sound must leave a default notification URI and make the
		// last broadcast RINGTONE_SET.
		contextItem(0, R.string.audio_context_menu_notification_sound);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET", sent.get(sent.size() - 1).getAction());
		// The last row must be a live stream: asking for it as alarm sound shows the
		// unable_to_set_live_stream toast filled with alarm_sound.
		contextItem(titles.length - 1, R.string.audio_context_menu_alarm_sound);
		assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j08SharesTheTrack() {
		contextItem(1, R.string.audio_context_menu_share);
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(titles[1]));
		tapRow(0);
		// Sharing from the options menu, unlike the context menu, must send exactly listening_to
		// filled with the playing title.
		option(R.id.share);
		sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(screen.getString(R.string.listening_to, titles[0]), sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void j09ShowsTrackInfo() {
		contextItem(0, R.string.audio_context_menu_track_info);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals(titles[0], ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		// The description heading must show, with the text of the row's adapter item.
		assertEquals(View.VISIBLE, info.findViewById(R.id.description_heading).getVisibility());
		assertEquals(((AudioItem) ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getItem(0)).getDescription(),
				((TextView) info.findViewById(R.id.description_text)).getText().toString());
		int[][] rows = {{R.id.artist_heading, R.id.artist_text}, {R.id.album_heading, R.id.album_text},
				{R.id.year_heading, R.id.year_text}, {R.id.shoutcast_heading, R.id.shoutcast_text},
				{R.id.description_heading, R.id.description_text}};
		// A heading may be visible only when its value view is visible and not empty.
		for (int[] row : rows) {
			TextView text = (TextView) info.findViewById(row[1]);
			assertTrue("no heading without its value", info.findViewById(row[0]).getVisibility() != View.VISIBLE
					|| (text.getVisibility() == View.VISIBLE && text.getText().length() > 0));
		}
	}

	@Test
	public void j09TrackInfoLookupSurvivesRotation() throws Exception {
		// The track-info entry is picked without host.run(), so the lookup is still pending when
		// the screen is recreated.
		screen.onContextItemSelected(entry(0, R.string.audio_context_menu_track_info));
		controller.recreate();
		screen = controller.get();
		// Android restores the showing progress dialog 3 before the playlist is loaded again, as
		// Robolectric's showDialog does not.
		Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class);
		Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class);
		// Both methods are protected in Activity, so reflection is used to create and prepare
		// dialog 3 on the new instance.
		create.setAccessible(true);
		prepare.setAccessible(true);
		prepare.invoke(screen, 3, create.invoke(screen, 3));
		host.run();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals(titles[0], ((TextView) info.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void j10DownloadsToTheCacheAndDeletes() {
		String url = screen.getString(R.string.track_server_file);
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// A menu item with group 12 and id 2 goes straight to onContextItemSelected; delete uses
		// group 19 with the same id.
		screen.onContextItemSelected(menu.add(12, 2, 0, "download"));
		host.run();
		AudioCacheService cache = host.service(AudioCacheService.class);
		// The download must mark the URL cached and leave a file at the cache's path; the delete
		// must clear the cached mark.
		assertTrue(cache.isCached(url));
		assertTrue(new File(cache.getFilePath(url)).exists());
		screen.onContextItemSelected(menu.add(19, 2, 0, "delete"));
		host.run();
		assertTrue(!cache.isCached(url));
	}

	@Test
	public void j11AboutShowsTheAboutDialog() {
		option(R.id.about);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.app_version));
	}

	@Test
	public void j12LifecycleReachesTheAdNetworks() throws Exception {
		// Recorded calls are cleared and recorders are placed in the static network fields before
		// either screen is closed.
		AdsTest.calls.clear();
		AdsTest.setField(AdManager.class, "adMobNetwork", new AdsTest.RecordingAdMob());
		AdsTest.setField(AdFallbackController.class, "leadBoltNetwork", new AdsTest.RecordingLeadBolt());
		controller.pause().stop().destroy();
		Robolectric.buildActivity(screen.getClass()).setup().pause().stop().destroy();
		// Copied before clearNetworks runs; containsAll checks the five names in any order and any
		// number of times.
		List<String> calls = List.copyOf(AdsTest.calls);
		new AdsTest().clearNetworks();
		assertTrue(calls.containsAll(Arrays.asList("prepare", "start", "resume", "fallback stop", "fallback destroy")));
	}
}
