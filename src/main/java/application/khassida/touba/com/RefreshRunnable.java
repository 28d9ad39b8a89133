/*
 * Expands the host owner's playlist first, then reloads its data, reaching the owner through
 * outer.owner.
 */
package application.khassida.touba.com;

final class RefreshRunnable
    implements Runnable
{

    public final void run()
    {
        outer.owner.expandPlaylist();
        outer.owner.refreshData();
    }

    RefreshRunnable(RefreshHost refreshhost)
    {
        outer = refreshhost;
    }

    final RefreshHost outer;

}
