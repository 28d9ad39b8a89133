/*
 * Tests Playlist directly, without Android. It covers next and previous under each repeat mode, a
 * shuffle that visits every track once starting from the current one, playlist identity, index
 * bounds and a cancelled builder. The helper builds asset playlists that reuse each file name as
 * its title and description.
 */
package application.khassida.touba.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The playlist rules that playing, the transport buttons and the managers rest on. */
public class PlaylistTest {

	private static Playlist playlist(String id, RepeatMode repeat, String... files) {
		String[] types = new String[files.length];
		java.util.Arrays.fill(types, "asset");
		// The files array is passed as the files, the titles and the descriptions.
		return new PlaylistBuilder(id, "Owner").setRepeatMode(repeat).addTracks(files, files, files, types).build();
	}

	@Test
	public void nextAndPreviousFollowTheRepeatMode() {
		Playlist off = playlist("p", RepeatMode.OFF, "a", "b", "c");
		// Under OFF, two advances take index 0 to 2. A further COMPLETED returns false and stays
		// at 2, and previous from 0 returns false.
		assertTrue(off.next(AdvanceReason.COMPLETED));
		assertTrue(off.next(AdvanceReason.MANUAL));
		assertEquals(2, off.getCurrentIndex());
		assertFalse(off.next(AdvanceReason.COMPLETED));
		assertEquals(2, off.getCurrentIndex());
		off.setCurrentIndex(0);
		assertFalse(off.previous());
		assertEquals(0, off.getCurrentIndex());

		Playlist one = playlist("p", RepeatMode.ONE_TRACK, "a", "b");
		// Under ONE_TRACK, COMPLETED keeps index 0 to replay it, while MANUAL moves on to 1.
		assertTrue(one.next(AdvanceReason.COMPLETED));
		assertEquals(0, one.getCurrentIndex());
		assertTrue(one.next(AdvanceReason.MANUAL));
		assertEquals(1, one.getCurrentIndex());

		Playlist all = playlist("p", RepeatMode.ALL_TRACKS, "a", "b");
		// Under ALL_TRACKS, both directions wrap: previous from 0 goes to 1, the last track, and
		// next from 1 goes back to 0.
		assertTrue(all.previous());
		assertEquals(1, all.getCurrentIndex());
		assertTrue(all.next(AdvanceReason.COMPLETED));
		assertEquals(0, all.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnceFromTheCurrentOneAndSequentialRestoresTheOrder() {
		Playlist p = playlist("p", RepeatMode.OFF, "a", "b", "c", "d", "e", "f");
		p.setCurrentIndex(3);
		p.setPlaylistMode(PlaylistMode.SHUFFLE);
		// After shuffling from index 3, repeated COMPLETED visits each of the six indexes exactly
		// once.
		p.shuffle();
		Set<Integer> played = new HashSet<>();
		played.add(p.getCurrentIndex());
		while (p.next(AdvanceReason.COMPLETED))
			assertTrue(played.add(p.getCurrentIndex()));
		assertEquals(6, played.size());
		// Stepping back ends on the starting index 3, where previous returns false, so the chain
		// of six calls cannot all succeed.
		assertFalse(p.previous() && p.previous() && p.previous() && p.previous() && p.previous() && p.previous());
		assertEquals(3, p.getCurrentIndex());

		Playlist copy = playlist("p", RepeatMode.OFF, "a", "b", "c", "d", "e", "f");
		assertFalse(p.hasSameOrder(copy));
		// SEQUENTIAL restores the original order and keeps index 3, so a MANUAL next moves to 4.
		p.setPlaylistMode(PlaylistMode.SEQUENTIAL);
		assertTrue(p.hasSameOrder(copy));
		assertTrue(p.next(AdvanceReason.MANUAL));
		assertEquals(4, p.getCurrentIndex());
	}

	@Test
	public void samePlaylistNeedsTheSameIdAndTracks() {
		Playlist p = playlist("p", RepeatMode.OFF, "a", "b");
		// Identity ignores the repeat mode but needs the same id and the same tracks; a missing or
		// changed track, or null, fails.
		assertTrue(p.isSamePlaylist(playlist("p", RepeatMode.ALL_TRACKS, "a", "b")));
		assertFalse(p.isSamePlaylist(playlist("q", RepeatMode.OFF, "a", "b")));
		assertFalse(p.isSamePlaylist(playlist("p", RepeatMode.OFF, "a", "c")));
		assertFalse(p.isSamePlaylist(playlist("p", RepeatMode.OFF, "a")));
		assertFalse(p.isSamePlaylist(null));
		// The item comes from another playlist, yet is found at index 1 by its content rather than
		// by object identity.
		assertEquals(1, p.indexOf(playlist("q", RepeatMode.OFF, "b").getItem(0)));
		assertEquals(-1, p.indexOfUri("c"));
	}

	@Test
	public void indexesOutOfRangeAreRefused() {
		Playlist p = playlist("p", RepeatMode.OFF, "a", "b");
		assertNull(p.getItem(2));
		assertNull(p.getItem(-1));
		p.setCurrentIndex(1);
		// An index out of range is ignored, and the index stays 1.
		p.setCurrentIndex(5);
		assertEquals(1, p.getCurrentIndex());
		// An empty ALL_TRACKS playlist cannot advance.
		assertFalse(playlist("p", RepeatMode.ALL_TRACKS).next(AdvanceReason.MANUAL));
	}

	@Test
	public void aCancelledBuildGivesNoPlaylist() {
		// The titles and descriptions arrays are shorter than the files array. A cancel before
		// build() makes it return null.
		PlaylistBuilder builder = new PlaylistBuilder("p", "Owner").addTracks(new String[] {"a"}, new String[0],
				new String[0], new String[] {"stream"});
		builder.cancel();
		assertNull(builder.build());
		Playlist p = new PlaylistBuilder("p", "Owner").addTracks(new String[] {"http://x/a"}, new String[0],
				new String[0], new String[] {"url"}).build();
		// A missing title is null, and a "url" track counts as cacheable.
		assertNull(p.getItem(0).getTitle());
		assertTrue(p.getItem(0).isCacheable());
	}
}
