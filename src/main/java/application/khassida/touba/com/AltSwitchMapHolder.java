/*
 * Holds four lookup tables that turn an enum constant's ordinal into a fixed case number, filled
 * once by the static block when the class first loads. Each table is sized by its enum's values()
 * count, so every constant has a slot, and slots for constants not listed stay 0. Case numbers
 * start at 1 and follow listing order.
 */
package application.khassida.touba.com;

final class AltSwitchMapHolder {

	/**
	 * Indexed by PlaylistMode ordinal despite its name: SEQUENTIAL gives 1 and SHUFFLE gives 2.
	 */
	static final int[] $SwitchMap$application$khassida$touba$com$PlaybackOrder = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$application$khassida$touba$com$PlaylistError;
	static final int[] $SwitchMap$application$khassida$touba$com$PlayerState;
	static final int[] $SwitchMap$application$khassida$touba$com$RepeatMode;
	
	static {
		// Each write has its own try, so a constant that no longer exists throws NoSuchFieldError,
		// is skipped with its slot left 0, and the later writes still run.
		try {$SwitchMap$application$khassida$touba$com$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;} catch(NoSuchFieldError dte) {}
		try {$SwitchMap$application$khassida$touba$com$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;} catch(NoSuchFieldError dte) {}
		$SwitchMap$application$khassida$touba$com$PlaylistError = new int[PlaylistStatus.values().length];
		try {$SwitchMap$application$khassida$touba$com$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;} catch(NoSuchFieldError dte) {}
		try {$SwitchMap$application$khassida$touba$com$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;} catch(NoSuchFieldError dte) {}
		try {$SwitchMap$application$khassida$touba$com$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;} catch(NoSuchFieldError dte) {}
		$SwitchMap$application$khassida$touba$com$PlayerState = new int[PlayerState.values().length];
		try {$SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Preparing.ordinal()] = 1;} catch(NoSuchFieldError dte) {}
		try {$SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Stopped.ordinal()] = 2;} catch(NoSuchFieldError dte) {}
		try {$SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Playing.ordinal()] = 3;} catch(NoSuchFieldError dte) {}
		try {$SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Paused.ordinal()] = 4;} catch(NoSuchFieldError dte) {}
		$SwitchMap$application$khassida$touba$com$RepeatMode = new int[RepeatMode.values().length];
		try {$SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.OFF.ordinal()] = 1;} catch(NoSuchFieldError dte) {}
		try {$SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;} catch(NoSuchFieldError dte) {}
		try {$SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;} catch(NoSuchFieldError dte) {}
	}
}
