/*
 * Toggles activity.blinkView between visible (0) and invisible (4) on each run, using the
 * activity's shared blinkVisible flag as the current phase and storing its inverse for the next
 * call.
 */
package application.khassida.touba.com;

final class AltBlinkRunnable2 implements Runnable
{

    AltBlinkRunnable2(Audio55089 audio55089)
    {
        activity = audio55089;
    }

    public final void run()
    {
        boolean nextVisible = false;
        if(activity.blinkView != null)
        {
            if(activity.blinkVisible)
                activity.blinkView.setVisibility(0);
            else
                activity.blinkView.setVisibility(4);
            if(!activity.blinkVisible)
                nextVisible = true;
            activity.blinkVisible = nextVisible;
        }
    }

    final Audio55089 activity;
}
