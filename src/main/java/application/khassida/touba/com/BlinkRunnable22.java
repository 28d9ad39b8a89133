/*
 * Each run flips the owner's current-time view between visible (0) and invisible (4), so running
 * it repeatedly makes the view blink; hasPendingPlay holds the phase.
 */
package application.khassida.touba.com;

final class BlinkRunnable22
    implements Runnable
{

    public final void run()
    {
        // Without a view the flag stays as it is.
        if(owner.timeCurrentView != null)
        {
            if(owner.hasPendingPlay)
                owner.timeCurrentView.setVisibility(0);
            else
                owner.timeCurrentView.setVisibility(4);
            owner.hasPendingPlay = !owner.hasPendingPlay;
        }
    }

    BlinkRunnable22(Audio52288 audio52288)
    {
        owner = audio52288;
    }

    final Audio52288 owner;
}
