/*
 * Flips the current-time view between visible (0, View.VISIBLE) and invisible (4, View.INVISIBLE)
 * each time it runs, using the activity's restartFlag as the blink phase. It does nothing while
 * that view is null.
 */
package application.khassida.touba.com;

final class AltBlinkRunnable
    implements Runnable
{

    AltBlinkRunnable(Audio53346 audio53346)
    {
        audio = audio53346;
    }

    @Override
    public final void run()
    {
        if(audio.currentTimeView != null)
        {
            if(audio.restartFlag)
                audio.currentTimeView.setVisibility(0);
            else
                audio.currentTimeView.setVisibility(4);
            boolean toggled;
            if(!audio.restartFlag)
                toggled = true;
            else
                toggled = false;
            // Inverting restartFlag makes the next run pick the opposite visibility, which
            // produces the blink.
            audio.restartFlag = toggled;
        }
    }

    final Audio53346 audio;
}
