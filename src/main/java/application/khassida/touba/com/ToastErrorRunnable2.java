/*
 * Dismisses dialog 3 and shows a long toast saying track info could not be fetched; 1 is
 * Toast.LENGTH_LONG.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class ToastErrorRunnable2
    implements Runnable
{

    ToastErrorRunnable2(Audio55088 audio55088)
    {
        activity = audio55088;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio55088 activity;
}
