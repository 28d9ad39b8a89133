/*
 * Builds lookup tables that turn enum ordinals into small case numbers starting at 1, one table
 * each for PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. A switch indexes a table with
 * a constant's ordinal and branches on the number it finds. Any ordinal not assigned below stays
 * 0.
 */
package application.khassida.touba.com;

final class EnumSwitchMap
{
  static final int[] playOrderMap = new int[PlaylistMode.values().length];
  static final int[] playlistErrorMap;
  static final int[] playerStateMap;
  static final int[] repeatModeMap;
  
  static
  {
    try
    {
      // Each assignment has its own try, so a constant missing from the enum at run time raises
      // NoSuchFieldError for that entry only and the rest of the table still fills.
      playOrderMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    } 
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      playOrderMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
    } 
    catch (NoSuchFieldError ex)
    {
    }
    playlistErrorMap = new int[PlaylistStatus.values().length];
    try
    {
      playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } 
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } 
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } 
    catch (NoSuchFieldError ex)
    {
    }
    playerStateMap = new int[PlayerState.values().length];
    try
    {
      // Example: PlayerState.Playing maps to 3 whatever its ordinal is, so reordering the enum
      // leaves the case numbers unchanged.
      playerStateMap[PlayerState.Preparing.ordinal()] = 1;
    } 
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      playerStateMap[PlayerState.Stopped.ordinal()] = 2;
    } 
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      playerStateMap[PlayerState.Playing.ordinal()] = 3;
    } 
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      playerStateMap[PlayerState.Paused.ordinal()] = 4;
    } 
    catch (NoSuchFieldError ex)
    {
    }
    repeatModeMap = new int[RepeatMode.values().length];
    try
    {
      repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
    } 
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } 
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } 
    catch (NoSuchFieldError ex)
    {
    }
  }
}
