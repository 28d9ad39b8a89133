/*
 * Robolectric tests of three background lookups: MetadataAsyncTask reads tags through a bundled
 * asset's descriptor, UrlLoadTask reads tags for a URL, and TrackInfoAsyncTask fetches a stream
 * server's /7.html status page and parses its comma-separated figures. Tags come from
 * ShadowMediaMetadataRetriever, seeded per data source before a task runs, and pages come from a
 * local HttpTestServer on a free port. Each task is started with execute, then finish waits for
 * its background work and idles the main looper so the result reaches the listener. The listener
 * stores the result in a field that the asserts read. Failures are expected as the shared empty()
 * instances, and a cancelled task as no report at all.
 */
package application.khassida.touba.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The track-info lookups as the screens start them. The host tells Robolectric's
 * MediaMetadataRetriever what each data source holds, as a device's decoder would.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	/**
	 * The fields are, in order, 12 current listeners, status 1, 40 peak, 500 max, 9 unique and
	 * bitrate 128, then the title. The title keeps its own comma, so the parse must split only on
	 * the first six commas.
	 */
	private static final String STATUS_PAGE = "<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
			+ "<body>12,1,40,500,9,128,Artist - Song, live</body></html>";

	/**
	 * JUnit makes a new instance per test, so both fields start null; the cancel test relies on
	 * null meaning no report.
	 */
	private TrackInfo trackInfo;
	private StreamMetadata metadata;

	/** Waits for the background work, then runs what it posts to the main thread. */
	private static void finish(AsyncTask task) throws Exception {
		// get blocks until the background work returns and rethrows its failure; idling then runs
		// the delivery the task posted to the main looper.
		task.get();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void bundledFileTagsReachTheListener() throws Exception {
		// A screen's folder and track file name, opened as the screens open them.
		AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets()
				.openFd("Audio49827/playlist_405191_387549_49827/track1.mp3");
		// The source is keyed on the same descriptor, offset and length the task hands on, so the
		// shadow finds these tags for it.
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Title");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Album artist");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Genre");

		// A screen hands on a single descriptor; the listener implements the last name.
		MetadataAsyncTask task = new MetadataAsyncTask(new TrackInfoListener() {
			@Override
			public void a(TrackInfo info) {
				trackInfo = info;
			}
		});
		task.execute(afd);
		finish(task);

		assertEquals("Title", trackInfo.getTitle());
		// No artist tag: the album artist stands in.
		assertEquals("Album artist", trackInfo.getArtist());
		assertEquals("Album", trackInfo.getAlbum());
		assertEquals("2001", trackInfo.getYear());
		assertEquals("Genre", trackInfo.getGenre());
	}

	@Test
	public void remoteFileTagsByItsUrl() throws Exception {
		// Port 0 lets the server pick a free port. The 64 zero bytes only make the URL reachable,
		// since the tags come from the shadow keyed on the URL string.
		try (HttpTestServer server = new HttpTestServer(0).serve("/track.mp3", 200, "audio/mpeg", new byte[64])) {
			String url = server.url("/track.mp3");
			ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
			ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Album artist");
			ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");

			UrlLoadTask task = new UrlLoadTask(new TrackInfoListener() {
				@Override
				public void onTrackInfo(TrackInfo info) {
					trackInfo = info;
				}
			});
			task.execute(url);
			finish(task);
		}
		// An artist tag is set here, so it wins over the album artist, unlike the bundled-file
		// test; with no year tag added, the year is null, not an empty string.
		assertEquals("Artist", trackInfo.getArtist());
		assertEquals("Album", trackInfo.getAlbum());
		assertNull(trackInfo.getYear());
	}

	@Test
	public void streamServerStatusPageGivesItsFigures() throws Exception {
		try (HttpTestServer server = new HttpTestServer(0)
				.serve("/7.html", 200, "text/html", STATUS_PAGE.getBytes(StandardCharsets.UTF_8))) {
			TrackInfoAsyncTask task = new TrackInfoAsyncTask(new MetadataListener() {
				@Override
				public void onMetadataReceived(StreamMetadata result) {
					metadata = result;
				}
			});
			// The stream's own path is no part of the status page's address.
			task.execute(server.url("/;stream.mp3"));
			finish(task);
		}
		assertEquals("Artist - Song, live", metadata.getSongTitle());
		assertEquals(1, metadata.getStatus());
		assertEquals(12, metadata.getCurrentListeners());
		assertEquals(40, metadata.getPeakListeners());
		assertEquals(500, metadata.getMaxListeners());
		assertEquals(9, metadata.getUniqueListeners());
		assertEquals(128, metadata.getBitrate());
	}

	@Test
	public void unreachableOrUnreadableSourcesGiveTheEmptyResult() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once leaves a local port where, most likely,
		// nothing listens, so connections are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String url = "http://127.0.0.1:" + port + "/track.mp3";
		// A device's retriever refuses a source it can't reach.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url), new IllegalArgumentException(url));
		UrlLoadTask urlTask = new UrlLoadTask(new TrackInfoListener() {
			@Override
			public void onInfoReady(TrackInfo info) {
				trackInfo = info;
			}
		});
		urlTask.execute(url);
		finish(urlTask);
		// assertSame holds because empty() is one shared instance, and the listener still receives
		// it rather than null.
		assertSame(TrackInfo.empty(), trackInfo);

		MetadataListener listener = new MetadataListener() {
			@Override
			public void onStatsReceived(StreamMetadata result) {
				metadata = result;
			}
		};
		TrackInfoAsyncTask streamTask = new TrackInfoAsyncTask(listener);
		streamTask.execute(url);
		finish(streamTask);
		// The status task, unable to connect, also reports the shared empty StreamMetadata.
		assertSame(StreamMetadata.empty(), metadata);

		// A server that answers with something other than the status page's seven fields.
		try (HttpTestServer server = new HttpTestServer(0)
				.serve("/7.html", 200, "text/html", "<html><body>1,1,x,500,9,128,Song</body></html>".getBytes(StandardCharsets.UTF_8))) {
			// The field is cleared so the assert below passes only if this run reports empty
			// again. The page's third field, x, is not a number, so the parse fails.
			metadata = null;
			streamTask = new TrackInfoAsyncTask(listener);
			// A bare root URL also leads to /7.html.
			streamTask.execute(server.url("/"));
			finish(streamTask);
		}
		assertSame(StreamMetadata.empty(), metadata);
	}

	@Test
	public void cancelStopsTheReport() throws Exception {
		try (HttpTestServer server = new HttpTestServer(0)
				.serve("/7.html", 200, "text/html", STATUS_PAGE.getBytes(StandardCharsets.UTF_8))) {
			TrackInfoAsyncTask task = new TrackInfoAsyncTask(new MetadataListener() {
				@Override
				public void onMetadataLoaded(StreamMetadata result) {
					metadata = result;
				}
			});
			task.execute(server.url("/"));
			// get returns once the page was read, while the result is still waiting on the main
			// looper.
			task.get();
			// The screen leaves after the page was read but before the result reached it.
			task.cancel(true);
			// AsyncTask hands a cancelled task's result to onCancelled instead of onPostExecute,
			// so this idle must not reach the listener.
			ShadowLooper.idleMainLooper();
		}
		assertNull(metadata);
	}
}
