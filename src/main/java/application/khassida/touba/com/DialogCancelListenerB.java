/*
 * Clears audio.showingTrackInfo on Audio53347 when the dialog this listener is attached to is
 * cancelled.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogCancelListenerB
	implements android.content.DialogInterface.OnCancelListener
{
	DialogCancelListenerB(Audio53347 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		audio.showingTrackInfo = false;
	}

	private final Audio53347 audio;
}
