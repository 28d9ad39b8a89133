/*
 * IntentService queues start intents and runs onHandleIntent for them one by one on its worker
 * thread. Each run builds one reply intent carrying FROM_URI, TO_PATH and AUTOPLAY, sends a copy
 * with the DOWNLOADING action once the response is accepted, then sends it with the final action.
 * The cancelled set is the only state shared between the main thread, which adds URLs, and the
 * worker, which checks and removes them.
 */
package application.khassida.touba.com;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH, one intent at a time on the worker thread, and reports
 * DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR with an ERROR_MESSAGE. The bytes go to a
 * ".part" file that is renamed once complete, so TO_PATH only ever holds a whole file; without
 * OVERWRITE an existing TO_PATH counts as downloaded. CANCEL is taken in onStartCommand on the
 * main thread, so it reaches the download that is running.
 */
public class FileDownloader extends IntentService {

    /**
     * Synchronized because onStartCommand adds on the main thread while the read loop checks on
     * the worker; keyed by URL, so one CANCEL hits whichever download of that URL is running.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Answering here without calling super keeps CANCEL out of the worker queue, where it
        // would only arrive after the running download ended.
        if ("application.khassida.touba.com.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra("application.khassida.touba.com.extra.FROM_URI"));
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("application.khassida.touba.com.extra.FROM_URI");
        String toPath = intent.getStringExtra("application.khassida.touba.com.extra.TO_PATH");
        Intent reply = new Intent();
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("application.khassida.touba.com.extra.FROM_URI", url);
        reply.putExtra("application.khassida.touba.com.extra.TO_PATH", toPath);
        reply.putExtra("application.khassida.touba.com.extra.AUTOPLAY", intent.getBooleanExtra("application.khassida.touba.com.extra.AUTOPLAY", false));
        // Clears any cancel left for this URL, so a CANCEL sent before this intent was handled
        // does not stop it.
        cancelled.remove(url);
        File target = new File(toPath);
        // Example: TO_PATH "/sd/a.mp3" is written as "/sd/a.mp3.part" until complete.
        File part = new File(toPath + ".part");
        String result = "DOWNLOADED";
        // With OVERWRITE false and the file present, no connection is made and DOWNLOADED is sent
        // straight away.
        if (intent.getBooleanExtra("application.khassida.touba.com.extra.OVERWRITE", false) || !target.exists()) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                String accept = intent.getStringExtra("application.khassida.touba.com.extra.ACCEPT_HEADER");
                if (accept != null) connection.setRequestProperty("Accept", accept);
                int code = connection.getResponseCode();
                // Parameters are dropped before matching, e.g. "audio/mpeg; charset=UTF-8" becomes
                // "audio/mpeg"; no header gives "".
                String type = connection.getContentType() != null ? connection.getContentType().split(";")[0].trim() : "";
                ArrayList<String> refused = intent.getStringArrayListExtra("application.khassida.touba.com.extra.UNACCEPTABLE_MIME_TYPES");
                // Any status but 200 ends as ERROR, with a message such as "HTTP 404 Not Found".
                if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
                if (refused != null && refused.contains(type)) throw new IOException("Unacceptable content type " + type);
                // A copy is sent, so reply itself keeps no action until the end.
                sendBroadcast(new Intent(reply).setAction("application.khassida.touba.com.FileDownloader.broadcast.DOWNLOADING"));
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    // The set is checked after every read of up to 8192 bytes, so a cancel stops
                    // within one buffer; both streams close when the block ends.
                    for (int n; (n = in.read(buffer)) != -1 && !cancelled.contains(url); ) out.write(buffer, 0, n);
                }
                // remove both tests and clears the flag; a cancelled .part is never renamed, and a
                // failed rename becomes ERROR.
                if (cancelled.remove(url)) result = "CANCELLED";
                else if (!part.renameTo(target)) throw new IOException("Cannot write " + toPath);
            } catch (IOException e) {
                result = "ERROR";
                // Receivers get the exception text as ERROR_MESSAGE.
                reply.putExtra("application.khassida.touba.com.extra.ERROR_MESSAGE", e.getMessage());
            }
            // After a rename there is no .part left; after a cancel or error this removes the
            // partial bytes.
            part.delete();
        }
        // The action is the broadcast prefix plus the result, e.g. the prefix followed by
        // CANCELLED.
        reply.setAction("application.khassida.touba.com.FileDownloader.broadcast." + result);
        sendBroadcast(reply);
    }
}
