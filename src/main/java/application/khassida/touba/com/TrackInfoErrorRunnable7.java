/*
 * Removes dialog 3 and shows a toast saying track info could not be fetched. A duration of 1 is
 * Toast.LENGTH_LONG.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class TrackInfoErrorRunnable7
    implements Runnable
{

    TrackInfoErrorRunnable7(Audio53318 audio53318)
    {
        audio = audio53318;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio53318 audio;
}
