/*
 * When the attached dialog is cancelled and a trackInfoTask exists, calls cancel(true) on that
 * task, calls back into the activity and removes dialog 3. With no task, cancelling does nothing.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class TrackInfoCancelListener3
    implements android.content.DialogInterface.OnCancelListener
{

    TrackInfoCancelListener3(Audio55088 audio55088)
    {
        activity = audio55088;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            Audio55088.access$5100(activity);
            Audio55088.access$4400(activity);
            activity.removeDialog(3);
        }
    }

    final Audio55088 activity;
}
