/*
 * Fills, in its static initializer, the same four ordinal-to-case arrays as EnumSwitchMapHolder
 * with identical numbers, so either holder gives a switch the same mapping. Each table is sized by
 * its enum's values().length, which keeps every ordinal in range, and any constant not set here
 * stays at 0.
 */
package application.khassida.touba.com;

/**
 * Same ordinal-to-case table as EnumSwitchMapHolder, with cases numbered from 1 in declaration
 * order for PlaylistMode, PlaylistStatus, PlayerState and RepeatMode.
 */
final class EnumSwitchMapHolderAlt
{

	/* Static Synthetic Array Fields */
	static final int[] $SwitchMap$application$khassida$touba$com$PlayOrder = new int[ PlaylistMode
			.values( ).length ];
	/**
	 * Each of these final fields is set exactly once in the static block, before any read.
	 */
	static final int[] $SwitchMap$application$khassida$touba$com$PlaylistError;
	static final int[] $SwitchMap$application$khassida$touba$com$PlayerState;
	static final int[] $SwitchMap$application$khassida$touba$com$RepeatMode;

	static
	{
		// Each assignment has its own try, so a constant missing at run time skips only its own
		// slot, which then holds 0.
		try
		{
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
		// ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING become cases 1, 2 and 3 in this table.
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
		$SwitchMap$application$khassida$touba$com$PlayerState = new int[ PlayerState
				.values( ).length ];
		try
		{
			// Example: with Preparing at ordinal 2, slot 2 of this table is set to 1.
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
		// Sized from RepeatMode.values(), so a constant added to the enum still fits the array and
		// simply reads 0.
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
