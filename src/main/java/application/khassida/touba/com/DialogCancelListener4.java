/*
 * Clears audio.showingTrackInfo when the dialog this listener is attached to is cancelled, for
 * example with the back key.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogCancelListener4
	implements android.content.DialogInterface.OnCancelListener
{
	DialogCancelListener4(Audio53346 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		audio.showingTrackInfo = false;
	}

	private final Audio53346 audio;
}
