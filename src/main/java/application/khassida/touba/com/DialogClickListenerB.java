/*
 * Clears audio.showingTrackInfo on Audio53347 when any dialog button is clicked; the button index
 * is ignored.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogClickListenerB
	implements android.content.DialogInterface.OnClickListener
{
	DialogClickListenerB(Audio53347 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		audio.showingTrackInfo = false;
	}

	private final Audio53347 audio;
}
