/*
 * Truncates to whole seconds, so 125999 ms becomes 125 s and "2:05"; minutes are not capped, so
 * 3600000 becomes "60:00".
 */
package application.khassida.touba.com;

/**
 * Playback times (milliseconds) as the player bar shows them: m:ss.
 */
public final class TimeFormatter {

	public static String format(int millis) {
		int seconds = millis / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	public static String a(int millis) { return format(millis); }
	public static String formatTime(int millis) { return format(millis); }
}
