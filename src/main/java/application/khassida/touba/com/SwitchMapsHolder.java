/*
 * Static tables filled once when the class loads. Each array is sized to its enum, and reading
 * table[constant.ordinal()] returns the fixed case number, or 0 for an unlisted constant.
 */
package application.khassida.touba.com;

/**
 * Holds fixed case numbers for PlaylistMode, PlaylistStatus, PlayerState and RepeatMode ordinals,
 * independent of declaration order.
 */
final class SwitchMapsHolder {
	/**
	 * Indexed by PlaylistMode ordinal: SEQUENTIAL gives 1 and SHUFFLE gives 2. Other constants
	 * read 0.
	 */
	static final int[] $SwitchMap$application$khassida$touba$com$ShuffleMode = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$application$khassida$touba$com$ErrorType;
	static final int[] $SwitchMap$application$khassida$touba$com$PlayerState;
	static final int[] $SwitchMap$application$khassida$touba$com$RepeatMode;

	static {
		// Each store has its own try, so a NoSuchFieldError for an absent constant leaves only
		// that slot at 0 and does not stop the class from loading.
		try {
			$SwitchMap$application$khassida$touba$com$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$application$khassida$touba$com$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		// PlaylistStatus: ERROR_SAVING gives 1, ERROR_LOADING 2 and ERROR_EXPANDING 3. Other
		// statuses read 0.
		$SwitchMap$application$khassida$touba$com$ErrorType = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$application$khassida$touba$com$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$application$khassida$touba$com$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$application$khassida$touba$com$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// PlayerState: Preparing gives 1, Stopped 2, Playing 3 and Paused 4. For example, if
		// Playing had ordinal 2, slot 2 would hold 3.
		$SwitchMap$application$khassida$touba$com$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		// RepeatMode: OFF gives 1, ONE_TRACK 2 and ALL_TRACKS 3.
		$SwitchMap$application$khassida$touba$com$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
