/*
 * Cancel listener for Audio52286 that clears showingTrackInfo. Android calls it only on cancel, so
 * a dismiss by code leaves the flag set.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelFlagListener52286
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        // Back press or touch outside clears the flag set before showDialog(2).
        owner.showingTrackInfo = false;
    }

    CancelFlagListener52286(Audio52286 audio52286)
    {
        owner = audio52286;
    }

    final Audio52286 owner;
}
