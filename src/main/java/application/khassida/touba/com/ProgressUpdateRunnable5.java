/*
 * Refreshes the Audio51035 seek bar and current-time text from the player position. While the
 * player is playing, it reposts audio.progressUpdater on the seek bar one second later, giving a
 * once-a-second refresh that ends when playback stops.
 */
package application.khassida.touba.com;

final class ProgressUpdateRunnable5 implements Runnable
{

	/* Package-Private Instance Fields */
	final Audio51035 audio;

	/* Constructors */
	ProgressUpdateRunnable5( Audio51035 activity )
	{
		audio = activity;
	}

	/* Public Instance Functions */
	@Override
	public final void run( )
	{
		if ( audio.audioService != null )
		{
			if ( audio.seekBar != null )
			{
				int progress = audio.audioService.getPosition( );
				// A position of -1 is still written to the seek bar, but the time text shows 0:00
				// instead of a formatted value.
				if ( progress != -1 )
				{
					audio.seekBar.setProgress( progress );
					Audio51035.access$5600( audio, Audio51035
							.access$3000( progress ) );
				}
				else
				{
					audio.seekBar.setProgress( progress );
					Audio51035.access$5600( audio, "0:00" );
				}
				// When the player is not playing nothing is reposted, so the updater must be
				// posted again to restart the refresh.
				if ( audio.audioService.isPlaying( ) )
				{
					audio.seekBar
							.postDelayed( audio.progressUpdater, 1000L );
				}
			}
			else
			{
				Audio51035.access$3900( );
			}
		}
	}

}
