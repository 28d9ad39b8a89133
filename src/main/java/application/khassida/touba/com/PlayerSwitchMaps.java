/*
 * Static tables filled once at class load. Each array has one slot per constant of its enum, and
 * table[constant.ordinal()] gives that constant's case number.
 */
package application.khassida.touba.com;

/**
 * Maps each PlaylistMode, PlaylistStatus, PlayerState and RepeatMode ordinal to a fixed case number, so
 * switches on these enums do not depend on declaration order.
 */
final class PlayerSwitchMaps {
	/**
	 * Indexed by PlaylistMode ordinal: SEQUENTIAL gives 1 and SHUFFLE gives 2. Any other constant
	 * reads 0.
	 */
	static final int[] $SwitchMap$application$khassida$touba$com$ShuffleMode = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$application$khassida$touba$com$ErrorType;
	static final int[] $SwitchMap$application$khassida$touba$com$PlayerState;
	static final int[] $SwitchMap$application$khassida$touba$com$RepeatMode;

	static {
		// Each store sits in its own try, so a NoSuchFieldError for a missing constant leaves that
		// slot 0 while the other slots are still filled and class loading still succeeds.
		try {
			$SwitchMap$application$khassida$touba$com$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$application$khassida$touba$com$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		// Sized from PlaylistStatus: ERROR_SAVING gives 1, ERROR_LOADING 2 and ERROR_EXPANDING 3.
		// Other statuses read 0.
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
		// Paused had ordinal 0, slot 0 would hold 4.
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
		// RepeatMode: OFF gives 1, ONE_TRACK 2 and ALL_TRACKS 3. Any other constant reads 0.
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
