/*
 * Drives AudioService through the intents the screens send. @Before binds it with a START action
 * and player type 0. Each test then sets a playlist and sends the play, pause, next, previous or
 * stop action, and checks the broadcasts, the playlist index and the player state. host.run() runs
 * after every intent, and idle() advances the main looper, so delayed work such as a track ending
 * after ServiceHost.TRACK_MILLISECS runs deterministically. Broadcasts are flattened into "ACTION
 * extra" strings, so a whole sequence can be compared as one list.
 */
package application.khassida.touba.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AudioService driven as the screens drive it: bound with START, then started with its actions. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceHost host;
	private AudioService service;

	@Before
	public void bind() {
		host = new ServiceHost();
		// The bind intent carries the START action and player type 0, as a screen's binding does.
		Intent start = new Intent("application.khassida.touba.com.audio.action.START", null, app, AudioService.class);
		start.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
		app.bindService(start, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = (AudioService) ((ServiceBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// Runs pending work so that onServiceConnected has set service before the null check.
		host.run();
		assertNotNull(service);
	}

	/** Audio49900's two bundled tracks. */
	private static Playlist screenPlaylist(RepeatMode repeat) {
		// Arguments are the playlist id and the owner name. The four parallel arrays are files,
		// titles, descriptions and track types, with one entry per track.
		return new PlaylistBuilder("Audio49900/playlist_405191_387549_49900", "Audio49900")
				.addTracks(new String[] {"track1.mp3", "track2.mp3"}, new String[] {"Track 1", "Track 2"},
						new String[] {"", ""}, new String[] {"asset", "asset"})
				.setRepeatMode(repeat).build();
	}

	/**
	 * A negative index sends the bare action; only an index of 0 or more adds the TRACK_INDEX and
	 * PLAYER_TYPE extras.
	 */
	private void send(String action, int index) {
		Intent intent = new Intent(action, null, app, AudioService.class);
		if (index >= 0) {
			intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", index);
			intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
		}
		app.startService(intent);
		host.run();
	}

	/**
	 * The playlist is installed, refreshed and any pending resume cleared before the broadcast
	 * record is emptied, so broadcasts() holds only what the play action produces.
	 */
	private void play(Playlist playlist, int index) {
		service.setPlaylist(playlist);
		service.refresh();
		service.setPendingResume(false);
		shadowOf(app).clearBroadcastIntents();
		send(service.getPlayAction(), index);
	}

	/** The broadcasts sent since the last play, as "ACTION extra". */
	private List<String> broadcasts() {
		List<String> sent = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Strips the shared prefix and pairs the action with its extra, for example a
			// TRACK_CHANGED broadcast with index 1 becomes "TRACK_CHANGED 1". Any action not named
			// is paired with its ERROR_MESSAGE extra.
			String action = i.getAction().substring("application.khassida.touba.com.broadcast.".length());
			String extra = action.equals("STATE_CHANGED") ? i.getStringExtra("application.khassida.touba.com.extra.STATE")
					: action.equals("TRACK_CHANGED") ? "" + i.getIntExtra("application.khassida.touba.com.extra.TRACK_INDEX", -1)
					: action.equals("NOW_PLAYING_TEXT_CHANGED") ? i.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT")
					: action.equals("POSITION_CHANGED") ? "" + i.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", -1)
					: i.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
			sent.add(action + " " + extra);
		}
		return sent;
	}

	/**
	 * Advances the main looper clock by millis, running the delayed tasks that come due, then lets
	 * the services handle what those tasks queued.
	 */
	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		host.run();
	}

	private void finishTrack() {
		// Ten milliseconds past the track length, so the end-of-track handling is due.
		idle(ServiceHost.TRACK_MILLISECS + 10);
	}

	@Test
	public void playWithATrackIndexPlaysThatBundledTrack() {
		Playlist playlist = screenPlaylist(RepeatMode.OFF);
		play(playlist, 1);
		// A play sends the now-playing text first, then the track change, then Preparing and
		// Playing.
		assertEquals(List.of("NOW_PLAYING_TEXT_CHANGED Track 2", "TRACK_CHANGED 1", "STATE_CHANGED Preparing",
				"STATE_CHANGED Playing"), broadcasts());
		assertTrue(service.isPlaying());
		assertEquals("track2.mp3", service.getCurrentItem().getUri());
		assertEquals(PlayerState.Playing, playlist.getPlayerState());
		// The reported duration is ServiceHost.TRACK_MILLISECS.
		assertEquals(ServiceHost.TRACK_MILLISECS, service.getDuration());
	}

	@Test
	public void pauseResumeStopNextAndPrevious() {
		Playlist playlist = screenPlaylist(RepeatMode.OFF);
		play(playlist, 0);
		send(service.getPauseAction(), -1);
		assertEquals(PlayerState.Paused, service.getState());
		shadowOf(app).clearBroadcastIntents();
		// Resuming from pause sends only the Playing state, with no new track or text.
		send(service.getPlayAction(), 0);
		assertEquals(List.of("STATE_CHANGED Playing"), broadcasts());

		send(service.getNextAction(), -1);
		assertEquals("Track 2", service.getNowPlayingText());
		assertTrue(service.isPlaying());
		send(service.getPreviousAction(), -1);
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());
		send(service.getPreviousAction(), -1);
		assertEquals("previous from the first track stays there under repeat off", 0, playlist.getCurrentIndex());

		send(service.getStopAction(), -1);
		assertEquals(PlayerState.Stopped, service.getState());
		// Stop also resets the position to 0.
		assertEquals(0, service.getPosition());
	}

	@Test
	public void seekToMovesPlaybackAndBroadcastsThePosition() {
		play(screenPlaylist(RepeatMode.OFF), 0);
		shadowOf(app).clearBroadcastIntents();
		// seekTo is called directly rather than by intent; host.run() lets the POSITION_CHANGED
		// broadcast go out.
		service.seekTo(1500);
		host.run();
		assertEquals(List.of("POSITION_CHANGED 1500"), broadcasts());
		assertEquals(1500, service.getPosition());
	}

	@Test
	public void aTrackThatEndsMovesOnByTheRepeatMode() {
		// OFF moves from track 0 to track 1 and keeps playing.
		Playlist off = screenPlaylist(RepeatMode.OFF);
		play(off, 0);
		finishTrack();
		assertEquals(1, off.getCurrentIndex());
		assertTrue(service.isPlaying());

		Playlist one = screenPlaylist(RepeatMode.ONE_TRACK);
		play(one, 1);
		finishTrack();
		assertEquals(1, one.getCurrentIndex());
		// ONE_TRACK replays index 1, so TRACK_CHANGED 1 appears twice: once for the play and once
		// for the repeat.
		assertEquals(2, Collections.frequency(broadcasts(), "TRACK_CHANGED 1"));
		assertTrue(service.isPlaying());

		Playlist all = screenPlaylist(RepeatMode.ALL_TRACKS);
		play(all, 1);
		finishTrack();
		// ALL_TRACKS wraps from the last index 1 back to 0.
		assertEquals(0, all.getCurrentIndex());
		assertTrue(service.isPlaying());

		// The service's repeat mode is set to OFF, so when the same playlist's last track ends,
		// playback stops.
		service.setRepeatMode(RepeatMode.OFF);
		play(all, 1);
		finishTrack();
		assertEquals(PlayerState.Stopped, service.getState());
	}

	@Test
	public void aTrackThatFailsToPlayBroadcastsError() throws Exception {
		// The remote path answers 404 with an empty body.
		try (HttpTestServer server = new HttpTestServer(0).serve("/remote.mp3", 404, "text/plain", new byte[0])) {
			Playlist remote = new PlaylistBuilder("Audio49900/playlist_405191_387549_49900", "Audio49900")
					.addTracks(new String[] {server.url("/remote.mp3"), "missing.mp3"}, new String[] {"Remote", "Missing"},
							new String[] {"", ""}, new String[] {"url", "asset"})
					.build();
			// The failure of the URL track shows only after idle(10). The last two broadcasts must
			// be the Stopped state followed by an error naming the track's title.
			play(remote, 0);
			idle(10);
			List<String> sent = broadcasts();
			assertEquals("STATE_CHANGED Stopped", sent.get(sent.size() - 2));
			assertEquals("ERROR Unable to play Remote", sent.get(sent.size() - 1));

			// The missing asset fails with no idle, so its error is already recorded when play()
			// returns.
			play(remote, 1);
			assertEquals("ERROR Unable to play Missing", broadcasts().get(broadcasts().size() - 1));
			assertEquals(PlayerState.Stopped, service.getState());

			// Once the cache holds the remote file, it plays from there.
			java.io.File cached = new AudioItem("Remote", server.url("/remote.mp3"), "", SourceType.URL, null, null, null).getCacheFile();
			cached.getParentFile().mkdirs();
			java.nio.file.Files.write(cached.toPath(), new byte[] {1});
			play(remote, 0);
			idle(10);
			assertTrue(service.isPlaying());
			assertTrue(!service.isStreaming());
		}
	}

	@Test
	public void theTickerRunsItsRunnableOnlyWhileStarted() {
		int[] runs = {0};
		// The runnable counts its runs. After two startBlinking calls and 1000 ms exactly 2 runs
		// are counted, and after stopBlinking another 1000 ms adds none.
		ProgressTicker ticker = new ProgressTicker(() -> runs[0]++);
		ticker.startBlinking();
		ticker.startBlinking();
		idle(1000);
		assertEquals(2, runs[0]);
		ticker.stopBlinking();
		idle(1000);
		assertEquals(2, runs[0]);
	}
}
