/*
 * UrlLoadTask satisfies this with AsyncTask's own cancel(boolean) and declares nothing extra.
 */
package application.khassida.touba.com;

/** A track-info lookup in flight, as a screen keeps it to cancel it. */
interface TrackInfoTask {

    boolean cancel(boolean mayInterruptIfRunning);
}
