/*
 * Clears audio.showingTrackInfo when any button of the dialog is clicked; the button index is
 * ignored.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogClickListener4
	implements android.content.DialogInterface.OnClickListener
{
	DialogClickListener4(Audio53346 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		audio.showingTrackInfo = false;
	}

	private final Audio53346 audio;
}
