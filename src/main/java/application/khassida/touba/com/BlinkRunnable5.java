/*
 * Each run flips the owner's current-time view between visible (0) and invisible (4), so running
 * it repeatedly makes the view blink; pendingRestore holds the phase.
 */
package application.khassida.touba.com;

final class BlinkRunnable5
    implements Runnable
{

    public final void run()
    {
        // Without a view the flag stays as it is.
        if(owner.currentTimeView != null)
        {
            if(owner.pendingRestore)
                owner.currentTimeView.setVisibility(0);
            else
                owner.currentTimeView.setVisibility(4);
            owner.pendingRestore = !owner.pendingRestore;
        }
    }

    BlinkRunnable5(Audio52287 audio52287)
    {
        owner = audio52287;
    }

    final Audio52287 owner;
}
