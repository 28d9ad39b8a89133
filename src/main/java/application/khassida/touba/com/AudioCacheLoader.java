/*
 * Deserializes a HashMap of CacheItem records from the app's private file named by the FILENAME
 * extra, on the IntentService worker thread, and broadcasts it wrapped in an AudioCacheMap. Every
 * reply, LOADED or ERROR, carries the same FILENAME back with the default category, so a receiver
 * can tell which file answered.
 */
package application.khassida.touba.com;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the cache map from the app's file FILENAME and replies LOADED with it as AUDIO_CACHE. A
 * file not written yet holds an empty map; one that cannot be read replies ERROR.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("application.khassida.touba.com.extra.FILENAME");
        Intent reply = new Intent("application.khassida.touba.com.AudioCacheLoader.broadcast.LOADED");
        // try-with-resources closes the stream on every path; a missing file makes openFileInput
        // throw FileNotFoundException before any stream exists.
        try (ObjectInputStream in = new ObjectInputStream(openFileInput(filename))) {
            reply.putExtra("application.khassida.touba.com.extra.AUDIO_CACHE", new AudioCacheMap((HashMap<String, CacheItem>) in.readObject()));
        } catch (FileNotFoundException e) {
            reply.putExtra("application.khassida.touba.com.extra.AUDIO_CACHE", new AudioCacheMap());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            // The reply still goes out, with ERROR and no AUDIO_CACHE; a failed cast counts as an
            // unreadable file too.
            reply.setAction("application.khassida.touba.com.AudioCacheLoader.broadcast.ERROR");
        }
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("application.khassida.touba.com.extra.FILENAME", filename);
        sendBroadcast(reply);
    }
}
