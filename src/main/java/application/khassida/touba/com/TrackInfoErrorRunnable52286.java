/*
 * Reports a failed track lookup for Audio52286: only dialog 3 closes and a toast appears, while
 * the track fields and showingTrackInfo stay unchanged.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class TrackInfoErrorRunnable52286
    implements Runnable
{

    public final void run()
    {
        owner.removeDialog(3);
        // Closes dialog 3 first; length 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    TrackInfoErrorRunnable52286(Audio52286 audio52286)
    {
        owner = audio52286;
    }

    final Audio52286 owner;
}
