/*
 * Failure path of Audio52288's track lookup: dialog 3 goes away and a toast shows, with no track
 * field or showingTrackInfo written.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class TrackInfoErrorRunnable52288
    implements Runnable
{

    public final void run()
    {
        owner.removeDialog(3);
        // Closes dialog 3 first; length 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    TrackInfoErrorRunnable52288(Audio52288 audio52288)
    {
        owner = audio52288;
    }

    final Audio52288 owner;
}
