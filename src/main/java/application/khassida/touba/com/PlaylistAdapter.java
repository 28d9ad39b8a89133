/*
 * Turns a Playlist into list rows, one per track, reusing a recycled row when the parent passes
 * one in. Each row reads the playlist's current index and player state as it is drawn, so the bold
 * title and the highlight only move when the adapter redraws. setPlaylist (and a, which is the
 * same call) swaps the data and asks for that redraw.
 */
package application.khassida.touba.com;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The track list: a row of the screen's row layout per playlist item, its title in
 * android:id/text1 and its description in android:id/text2. The current row's title is bold while
 * the playlist plays or pauses, and the row is highlighted while it plays.
 */
final class PlaylistAdapter extends BaseAdapter {

	private static final int PLAYING_COLOR = 0x6033b5e5;

	private final LayoutInflater inflater;
	private final int rowLayout;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	void a(Playlist playlist) { setPlaylist(playlist); }

	@Override
	public int getCount() {
		// A null playlist shows as an empty list; getItem and getView assume a playlist, which
		// holds as long as they are only asked for positions below getCount.
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not follow a track across a setPlaylist or a
		// reorder.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null)
			row = inflater.inflate(rowLayout, parent, false);
		AudioItem item = playlist.getItem(position);
		// For example, if the current track is paused, its row gets a bold title but no highlight;
		// if it is playing, the row gets both; if the player is stopped, the row gets neither.
		boolean current = playlist.isCurrentIndex(position) && playlist.getPlayerState() != PlayerState.Stopped;
		TextView title = (TextView) row.findViewById(android.R.id.text1);
		// The null checks let a row layout that lacks text1 or text2 still be used.
		if (title != null) {
			title.setText(item.getTitle());
			title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		}
		TextView description = (TextView) row.findViewById(android.R.id.text2);
		if (description != null)
			description.setText(item.getDescription());
		// The background is set every time, even to transparent, because a recycled row may still
		// carry the highlight from the position it showed before.
		row.setBackgroundColor(current && playlist.getPlayerState() == PlayerState.Playing ? PLAYING_COLOR : Color.TRANSPARENT);
		return row;
	}
}
