/*
 * When dialog 3 is cancelled, stops Audio55089's running track-info lookup, runs two of its
 * access$ helpers and then removes the dialog.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class TrackInfoCancelListener55089
    implements android.content.DialogInterface.OnCancelListener
{

    TrackInfoCancelListener55089(Audio55089 audio55089)
    {
        activity = audio55089;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no task running, nothing is torn down and dialog 3 stays open.
        if(activity.trackInfoTask != null)
        {
            // Passing true lets a task already running be interrupted, not just skipped.
            activity.trackInfoTask.cancel(true);
            // Both helpers run after cancel(true) and before dialog 3 is removed;
            // TrackInfoListener55089 also calls access$4400 when a result arrives.
            Audio55089.access$5100(activity);
            Audio55089.access$4400(activity);
            activity.removeDialog(3);
        }
    }

    final Audio55089 activity;
}
