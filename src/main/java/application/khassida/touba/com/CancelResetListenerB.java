/*
 * Clears Audio53251's showingTrackInfo flag whenever the dialog it is attached to is cancelled,
 * for example by the back key.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelResetListenerB implements DialogInterface.OnCancelListener
{
	final Audio53251 audio;

	CancelResetListenerB(final Audio53251 audio) {

		this.audio = audio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		this.audio.showingTrackInfo = false;
	}
}
