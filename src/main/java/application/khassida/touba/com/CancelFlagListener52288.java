/*
 * Cancel listener for Audio52288 that clears showingTrackInfo. Android calls it only on cancel, so
 * a dismiss by code leaves the flag set.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelFlagListener52288
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        // Back press or touch outside clears the flag set before showDialog(2).
        owner.showingTrackInfo = false;
    }

    CancelFlagListener52288(Audio52288 audio52288)
    {
        owner = audio52288;
    }

    final Audio52288 owner;
}
