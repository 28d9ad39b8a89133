/*
 * When the loading dialog is cancelled, this cancels the pending info task with interruption, runs
 * two Audio53251 helpers and removes dialog 3. With no task it does nothing.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelLoadListenerB implements DialogInterface.OnCancelListener
{
	final Audio53251 audio;

	CancelLoadListenerB(final Audio53251 audio) {

		this.audio = audio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		if (this.audio.infoTask != null)
		{
			this.audio.infoTask.cancel(true);
			Audio53251.access$5100(this.audio);
			Audio53251.access$4400(this.audio);
			this.audio.removeDialog(3);
		}
	}
}
