/*
 * Serializes the HashMap inside the parcelled AudioCacheMap into the app's private file named by
 * FILENAME, replacing what was there, on the IntentService worker thread. The broadcast reply
 * carries SAVED or ERROR, the same FILENAME and the default category, matching the replies of
 * AudioCacheLoader.
 */
package application.khassida.touba.com;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the cache map of AUDIO_CACHE to the app's file FILENAME and replies SAVED, or ERROR when
 * the file cannot be written.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("application.khassida.touba.com.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("application.khassida.touba.com.extra.AUDIO_CACHE");
        String action = "application.khassida.touba.com.AudioCacheSaver.broadcast.SAVED";
        try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(filename, MODE_PRIVATE))) {
            // Takes the map's monitor, the same lock its setters hold, so no setter changes the
            // HashMap while it is being written.
            synchronized (map) {
                out.writeObject(map.items);
            }
        } catch (IOException e) {
            action = "application.khassida.touba.com.AudioCacheSaver.broadcast.ERROR";
        }
        Intent reply = new Intent(action);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("application.khassida.touba.com.extra.FILENAME", filename);
        sendBroadcast(reply);
    }
}
