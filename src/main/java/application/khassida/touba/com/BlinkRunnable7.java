/*
 * Flips the current-time view between visible (0) and invisible (4) each time it runs, using the
 * activity's exitRequested flag as the blink phase. It does nothing while that view is null.
 */
package application.khassida.touba.com;

final class BlinkRunnable7
    implements Runnable
{

    BlinkRunnable7(Audio53318 audio53318)
    {
        audio = audio53318;
    }

    @Override
    public final void run()
    {
        if(audio.currentTimeView != null)
        {
            if(audio.exitRequested)
                audio.currentTimeView.setVisibility(0);
            else
                audio.currentTimeView.setVisibility(4);
            boolean toggled;
            if(!audio.exitRequested)
                toggled = true;
            else
                toggled = false;
            // Inverting exitRequested makes the next run show the opposite visibility.
            audio.exitRequested = toggled;
        }
    }

    final Audio53318 audio;
}
