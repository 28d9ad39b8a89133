/*
 * Builds four int tables indexed by enum ordinal, each mapping a constant to a case number from 1
 * upward, so a switch can branch on table[value.ordinal()].
 */
package application.khassida.touba.com;

// Ordinal lookup tables used by switch statements over these enums
final class SwitchMapHolder2
{
	/**
	 * Sized by PlaylistMode.values(), so any PlaylistMode ordinal is a valid index. Constants left
	 * unset keep the default 0 and match no case.
	 */
	static final int[] $SwitchMap$application$khassida$touba$com$PlayOrder = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$application$khassida$touba$com$StorageError;
	static final int[] $SwitchMap$application$khassida$touba$com$PlayerState;
	static final int[] $SwitchMap$application$khassida$touba$com$RepeatMode;

	static
	{
		// Each store has its own try, so a constant missing from the enum loaded at run time
		// raises NoSuchFieldError that skips just that entry.
		try
		{
			$SwitchMap$application$khassida$touba$com$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch (final NoSuchFieldError localNoSuchFieldError1)
		{
		}
		try
		{
			// For example, if SHUFFLE had ordinal 1, index 1 would hold 2, and a switch reading 2
			// runs the SHUFFLE case.
			$SwitchMap$application$khassida$touba$com$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
		}
		catch (final NoSuchFieldError localNoSuchFieldError2)
		{
		}

		// Each later table is created just before its entries are stored, sized by the enum whose
		// ordinals index it.
		$SwitchMap$application$khassida$touba$com$StorageError = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$application$khassida$touba$com$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (final NoSuchFieldError localNoSuchFieldError3)
		{
		}
		try
		{
			$SwitchMap$application$khassida$touba$com$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (final NoSuchFieldError localNoSuchFieldError4)
		{
		}
		try
		{
			$SwitchMap$application$khassida$touba$com$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (final NoSuchFieldError localNoSuchFieldError5)
		{
		}

		// PlayerState receives case numbers 1 for Preparing through 4 for Paused; any other
		// PlayerState constant stays 0.
		$SwitchMap$application$khassida$touba$com$PlayerState = new int[PlayerState.values().length];
		try
		{
			$SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (final NoSuchFieldError localNoSuchFieldError6)
		{
		}
		try
		{
			$SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (final NoSuchFieldError localNoSuchFieldError7)
		{
		}
		try
		{
			$SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch (final NoSuchFieldError localNoSuchFieldError8)
		{
		}
		try
		{
			$SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch (final NoSuchFieldError localNoSuchFieldError9)
		{
		}

		$SwitchMap$application$khassida$touba$com$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (final NoSuchFieldError localNoSuchFieldError10)
		{
		}
		try
		{
			$SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (final NoSuchFieldError localNoSuchFieldError11)
		{
		}
		try
		{
			$SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (final NoSuchFieldError localNoSuchFieldError12)
		{
		}
	}
}
