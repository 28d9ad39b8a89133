/*
 * Clears Audio53250's showingTrackInfo flag on any button click in the dialog it is attached to,
 * whichever button was pressed.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener
{
	final Audio53250 audio;

	ClickResetListener(final Audio53250 audio) {

		this.audio = audio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		this.audio.showingTrackInfo = false;
	}
}
