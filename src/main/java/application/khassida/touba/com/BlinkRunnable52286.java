/*
 * Blinks Audio52286's current-time view, using its pendingRestore flag as the phase that each run
 * reads and flips.
 */
package application.khassida.touba.com;

final class BlinkRunnable52286
    implements Runnable
{

    /**
     * Alternate runs show (0, View.VISIBLE) and hide (4, View.INVISIBLE) the current-time view.
     */
    public final void run()
    {
        // With no view yet, neither the visibility nor the flag changes, so the blink resumes
        // where it left off.
        if(owner.currentTimeView != null)
        {
            if(owner.pendingRestore)
                owner.currentTimeView.setVisibility(0);
            else
                owner.currentTimeView.setVisibility(4);
            // Flipped after use, so the next run does the opposite.
            owner.pendingRestore = !owner.pendingRestore;
        }
    }

    BlinkRunnable52286(Audio52286 audio52286)
    {
        owner = audio52286;
    }

    final Audio52286 owner;
}
