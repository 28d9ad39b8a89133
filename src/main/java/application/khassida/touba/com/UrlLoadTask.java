/*
 * Takes the URL as the first execute argument and reads it with MediaMetadataRetriever, which
 * MetadataAsyncTask.read turns into tags. The listener receives them at onTrackInfoLoaded, the
 * head of TrackInfoListener's chain.
 */
package application.khassida.touba.com;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote file, by its URL, on a background thread and reports them to the
 * listener in onPostExecute. A file that can't be read gives TrackInfo.empty().
 */
public final class UrlLoadTask extends AsyncTask implements TrackInfoTask {

    private TrackInfoListener listener;

    public UrlLoadTask(final TrackInfoListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // params[0] must be a String, and the empty map adds no headers. A wrong type or a
            // missing argument throws a RuntimeException here and so also ends in the empty
            // result.
            retriever.setDataSource((String) params[0], new HashMap<String, String>());
            return MetadataAsyncTask.read(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return TrackInfo.empty();
        } finally {
            try {
                // release runs on every path, whether reading succeeded or failed.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener here and testing isCancelled in onPostExecute both keep a
        // cancelled lookup from reaching the screen.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onTrackInfoLoaded((TrackInfo) result);
        }
    }
}
