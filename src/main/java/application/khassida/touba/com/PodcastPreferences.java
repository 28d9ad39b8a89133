/*
 * Reads the playback mode the screens use from the default shared preferences, falling back to
 * STREAM when none is stored. getPlayerType and getSourceType convert the same value by constant
 * name, so those enums need constants named like PlaybackMode's.
 */
package application.khassida.touba.com;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The player preference the screens read at start: how their tracks are played. Streaming is the
 * only mode offered, and the default.
 */
final class PodcastPreferences {

	static final String PLAYBACK_MODE = "playback_mode";

	@SuppressWarnings("deprecation")
	static PlaybackMode getPlaybackMode(Context context) {
		// A stored string that is not a PlaybackMode constant name makes valueOf throw
		// IllegalArgumentException.
		return PlaybackMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PLAYBACK_MODE, PlaybackMode.STREAM.name()));
	}

	static PlaybackMode a(Context context) { return getPlaybackMode(context); }
	static PlaybackMode load(Context context) { return getPlaybackMode(context); }
	static PlaybackMode loadPlaybackMode(Context context) { return getPlaybackMode(context); }

	/** The same preference, for the screens that keep it as a player type. */
	static PlayerType getPlayerType(Context context) {
		return PlayerType.valueOf(getPlaybackMode(context).name());
	}

	/** The same preference, for the screens that keep it as a source type. */
	static SourceType getSourceType(Context context) {
		return SourceType.valueOf(getPlaybackMode(context).name());
	}
}
