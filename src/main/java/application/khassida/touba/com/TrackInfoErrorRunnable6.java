/*
 * Removes dialog 3 and shows a long toast (1 is Toast.LENGTH_LONG) saying track info could not be
 * fetched.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class TrackInfoErrorRunnable6
    implements Runnable
{

    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    TrackInfoErrorRunnable6(Audio52287 audio52287)
    {
        owner = audio52287;
    }

    final Audio52287 owner;
}
