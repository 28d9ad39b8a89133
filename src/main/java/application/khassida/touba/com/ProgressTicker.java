/*
 * A self-reposting Handler loop. Start methods set running and post the first tick. Each tick runs
 * the listener and posts the next one 500 ms later. Stop methods clear running and drop the
 * pending tick. The start and stop families are only alternate names for the same two calls.
 */
package application.khassida.touba.com;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a screen's runnable on the main thread every half second while started, which blinks the
 * elapsed time of a paused track. Stopping it leaves the view as the runnable last set it; the
 * screens show it again themselves.
 */
final class ProgressTicker implements Runnable {

    private static final long INTERVAL_MILLISECS = 500L;

    /**
     * Bound to the main looper, so the listener always runs on the UI thread, whichever thread
     * starts the ticker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable listener;
    private boolean running;

    ProgressTicker(Runnable listener) {
        this.listener = listener;
    }

    void startBlinking() {
        // The guard stops a second start from adding a second chain of ticks, which would run the
        // listener twice per interval.
        if (!running) {
            running = true;
            handler.postDelayed(this, INTERVAL_MILLISECS);
        }
    }

    void stopBlinking() {
        running = false;
        // removeCallbacks drops the queued tick, and the cleared flag stops a tick that is already
        // running from reposting.
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (running) {
            listener.run();
            handler.postDelayed(this, INTERVAL_MILLISECS);
        }
    }

    /**
     * start, pause and a all just call startBlinking.
     */
    void start() {
        startBlinking();
    }

    void pause() {
        startBlinking();
    }

    void a() {
        startBlinking();
    }

    /**
     * stop, resume, reset and b all just call stopBlinking.
     */
    void stop() {
        stopBlinking();
    }

    void resume() {
        stopBlinking();
    }

    void reset() {
        stopBlinking();
    }

    void b() {
        stopBlinking();
    }
}
