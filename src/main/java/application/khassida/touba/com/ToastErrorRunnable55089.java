/*
 * Closes dialog 3 of Audio55089 and shows the unable_to_get_track_info message as a toast instead.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class ToastErrorRunnable55089
    implements Runnable
{

    ToastErrorRunnable55089(Audio55089 audio55089)
    {
        activity = audio55089;
    }

    public final void run()
    {
        activity.removeDialog(3);
        // The duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio55089 activity;
}
