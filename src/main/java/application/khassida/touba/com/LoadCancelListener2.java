/*
 * When the dialog is cancelled, cancels the running track info task with interruption, then clears
 * the pending item and the task reference and removes dialog 3. It does nothing when no task is
 * held.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class LoadCancelListener2
	implements android.content.DialogInterface.OnCancelListener
{
	LoadCancelListener2(Audio53346 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		if (audio.trackInfoTask != null)
		{
			audio.trackInfoTask.cancel(true);
			Audio53346.clearPendingTrackItem(audio);
			Audio53346.clearTrackInfoTask(audio);
			audio.removeDialog(3);
		}
	}

	private final Audio53346 audio;
}
