/*
 * Flips activity.currentTimeView between VISIBLE and INVISIBLE on each run, reading the activity's
 * blinkVisible flag for the current phase and storing its inverse. Nothing happens while the view
 * is null.
 */
package application.khassida.touba.com;

final class BlinkRunnable12
    implements Runnable
{

    BlinkRunnable12(Audio55088 audio55088)
    {
        activity = audio55088;
    }

    public final void run()
    {
        boolean nextVisible = false;
        if(activity.currentTimeView != null)
        {
            if(activity.blinkVisible)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            if(!activity.blinkVisible)
                nextVisible = true;
            activity.blinkVisible = nextVisible;
        }
    }

    final Audio55088 activity;
}
