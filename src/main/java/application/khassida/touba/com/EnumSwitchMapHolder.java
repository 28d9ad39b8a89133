/*
 * Builds four lookup tables once, at class load, that turn an enum constant's ordinal into a fixed
 * case number for switch statements over those enums. Each array is sized from its enum's
 * values().length, so every ordinal has a slot, and constants not listed keep 0.
 */
package application.khassida.touba.com;

/**
 * Maps each enum constant's ordinal to a fixed case number starting at 1, so switches on
 * PlaylistMode, PlaylistStatus, PlayerState and RepeatMode still work if the constants are reordered.
 */
final class EnumSwitchMapHolder
{

	/* Static Synthetic Array Fields */
	static final int[] $SwitchMap$application$khassida$touba$com$PlayOrder = new int[ PlaylistMode
			.values( ).length ];
	/**
	 * These three are assigned in the static block below, which runs before any read of the
	 * fields.
	 */
	static final int[] $SwitchMap$application$khassida$touba$com$PlaylistError;
	static final int[] $SwitchMap$application$khassida$touba$com$PlayerState;
	static final int[] $SwitchMap$application$khassida$touba$com$RepeatMode;

	static
	{
		// A NoSuchFieldError, raised when a listed constant no longer exists at run time, is
		// swallowed so the rest of the table still fills; that slot stays 0, a value no entry here
		// is given.
		try
		{
			// Example: if SEQUENTIAL has ordinal 0, slot 0 becomes 1, and a switch on it selects
			// case 1.
			$SwitchMap$application$khassida$touba$com$PlayOrder[ PlaylistMode.SEQUENTIAL
					.ordinal( ) ] = 1;
		}
		catch ( NoSuchFieldError unused )
		{
		}
		try
		{
			$SwitchMap$application$khassida$touba$com$PlayOrder[ PlaylistMode.SHUFFLE
					.ordinal( ) ] = 2;
		}
		catch ( NoSuchFieldError unused2 )
		{
		}
		// This array is allocated before its entries are written, since the try blocks below index
		// into it.
		$SwitchMap$application$khassida$touba$com$PlaylistError = new int[ PlaylistStatus
				.values( ).length ];
		try
		{
			$SwitchMap$application$khassida$touba$com$PlaylistError[ PlaylistStatus.ERROR_SAVING
					.ordinal( ) ] = 1;
		}
		catch ( NoSuchFieldError unused3 )
		{
		}
		try
		{
			$SwitchMap$application$khassida$touba$com$PlaylistError[ PlaylistStatus.ERROR_LOADING
					.ordinal( ) ] = 2;
		}
		catch ( NoSuchFieldError unused4 )
		{
		}
		try
		{
			$SwitchMap$application$khassida$touba$com$PlaylistError[ PlaylistStatus.ERROR_EXPANDING
					.ordinal( ) ] = 3;
		}
		catch ( NoSuchFieldError unused5 )
		{
		}
		// Preparing, Stopped, Playing and Paused get cases 1 to 4 in the order written here.
		$SwitchMap$application$khassida$touba$com$PlayerState = new int[ PlayerState
				.values( ).length ];
		try
		{
			$SwitchMap$application$khassida$touba$com$PlayerState[ PlayerState.Preparing
					.ordinal( ) ] = 1;
		}
		catch ( NoSuchFieldError unused6 )
		{
		}
		try
		{
			$SwitchMap$application$khassida$touba$com$PlayerState[ PlayerState.Stopped
					.ordinal( ) ] = 2;
		}
		catch ( NoSuchFieldError unused7 )
		{
		}
		try
		{
			$SwitchMap$application$khassida$touba$com$PlayerState[ PlayerState.Playing
					.ordinal( ) ] = 3;
		}
		catch ( NoSuchFieldError unused8 )
		{
		}
		try
		{
			$SwitchMap$application$khassida$touba$com$PlayerState[ PlayerState.Paused
					.ordinal( ) ] = 4;
		}
		catch ( NoSuchFieldError unused9 )
		{
		}
		// Any RepeatMode constant other than OFF, ONE_TRACK and ALL_TRACKS keeps 0 in this table.
		$SwitchMap$application$khassida$touba$com$RepeatMode = new int[ RepeatMode
				.values( ).length ];
		try
		{
			$SwitchMap$application$khassida$touba$com$RepeatMode[ RepeatMode.OFF
					.ordinal( ) ] = 1;
		}
		catch ( NoSuchFieldError unused10 )
		{
		}
		try
		{
			$SwitchMap$application$khassida$touba$com$RepeatMode[ RepeatMode.ONE_TRACK
					.ordinal( ) ] = 2;
		}
		catch ( NoSuchFieldError unused11 )
		{
		}
		try
		{
			$SwitchMap$application$khassida$touba$com$RepeatMode[ RepeatMode.ALL_TRACKS
					.ordinal( ) ] = 3;
		}
		catch ( NoSuchFieldError unused12 )
		{
		}
	}

}
