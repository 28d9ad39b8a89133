/*
 * params[0] must be the stream URL as a String. The whole response body is buffered in memory,
 * decoded as UTF-8 and parsed by MetadataParser, and the connection is disconnected on every path.
 * Cancelling drops the listener, so no result is delivered after that.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's now-playing title and server figures from its server's status page on a
 * background thread and reports them to the listener in onPostExecute. A server that can't be
 * reached or a page that can't be read gives StreamMetadata.empty().
 */
public final class TrackInfoAsyncTask extends AsyncTask implements TrackInfoTask {

    private MetadataListener listener;

    public TrackInfoAsyncTask(final MetadataListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        HttpURLConnection connection = null;
        try {
            // The status page sits at the root of the stream's host and port.
            URL page = new URL(new URL((String) params[0]), MetadataParser.STATUS_PAGE);
            connection = (HttpURLConnection) page.openConnection();
            // The server answers any client that is no browser with the stream itself.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop reads until read returns -1 at the end of the stream, appending each chunk
            // of up to 4096 bytes.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return MetadataParser.parse(body.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return StreamMetadata.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The listener is null after onCancelled; both checks keep a cancelled task silent.
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded((StreamMetadata) result);
        }
    }
}
