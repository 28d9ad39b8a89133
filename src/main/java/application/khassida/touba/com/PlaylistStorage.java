/*
 * Saves one Playlist as a single JSON object in an app-private file and reads it back. load()
 * reads and parses the whole file, records its "saved" time in the five timestamp fields and keeps
 * the JSON; getPlaylist() then builds the Playlist from that JSON once and caches it. save()
 * writes the playlist given to the constructor. Both run through state: RUNNING while working,
 * then FINISHED or FAILED, while a CANCELLED set from another thread stops a load and is never
 * overwritten by finish().
 */
package application.khassida.touba.com;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist manager's playlist file: JSON in the app's private files, with the time it was
 * saved. load() reads it and sets timestamp; getPlaylist() makes the playlist. A manager sets
 * state to CANCELLED from another thread to stop a load.
 */
final class PlaylistStorage {

    /**
     * Volatile so that the read loop sees a cancel set by another thread.
     */
    volatile TaskState state = TaskState.PENDING;
    /** When the file was saved, in milliseconds; set by load(). */
    long timestamp, lastModified, lastSavedMillis, savedTime, savedAt;
    /**
     * Either the playlist given to the constructor for save(), or the one getPlaylist() builds
     * after a load.
     */
    private Playlist playlist;
    private JSONObject json;

    PlaylistStorage() {
    }

    PlaylistStorage(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Throws FileNotFoundException when no such file was saved. */
    void load(Context context, String fileName) throws IOException {
        state = TaskState.RUNNING;
        try {
            InputStream in = context.openFileInput(fileName);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                // Stops at end of stream (read returns -1) or as soon as state becomes CANCELLED;
                // the stream is closed either way by the finally.
                for (int n; (n = in.read(buffer)) > 0 && state != TaskState.CANCELLED; )
                    bytes.write(buffer, 0, n);
            } finally {
                in.close();
            }
            // A cancelled load returns quietly with json left unset, so a later getPlaylist()
            // returns null.
            if (state == TaskState.CANCELLED)
                return;
            json = new JSONObject(bytes.toString("UTF-8"));
            // The file must have a "saved" field; without it getLong throws JSONException, which
            // is turned into an IOException and leaves the state FAILED.
            timestamp = lastModified = lastSavedMillis = savedTime = savedAt = json.getLong("saved");
            finish();
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Unreadable playlist file " + fileName, e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
    }

    void open(Context context, String fileName) throws IOException {
        load(context, fileName);
    }

    void readFrom(Context context, String fileName) throws IOException {
        load(context, fileName);
    }

    void readFromFile(Context context, String fileName) throws IOException {
        load(context, fileName);
    }

    void readHeader(Context context, String fileName) throws IOException {
        load(context, fileName);
    }

    void readInfo(Context context, String fileName) throws IOException {
        load(context, fileName);
    }

    /** The loaded playlist; null when none was loaded. */
    Playlist getPlaylist(Context context) throws IOException {
        // Builds only once; a playlist given to the constructor, or one built earlier, is returned
        // as it is.
        if (playlist == null && json != null) {
            try {
                JSONArray array = json.getJSONArray("items");
                List<AudioItem> items = new ArrayList<AudioItem>();
                for (int i = 0; i < array.length(); i++)
                    items.add(AudioItem.fromJson(array.getJSONObject(i)));
                // save() puts these text fields with put(), which removes the key when the value
                // is null, so a missing key here reads back as null. created, loadMode,
                // playlistMode, repeatMode, currentIndex and order are required and throw when
                // missing.
                Playlist loaded = new Playlist(json.optString("id", null), json.optString("title", null),
                        json.optString("artist", null), json.optString("album", null),
                        json.optString("comment", null), json.optString("artwork", null),
                        json.optString("options", null), json.getLong("created"),
                        PlaylistLoadMode.valueOf(json.getString("loadMode")), items);
                loaded.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
                loaded.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
                loaded.setCurrentIndex(json.getInt("currentIndex"));
                JSONArray order = json.getJSONArray("order");
                // Copies only as many entries as both arrays have. For example, a saved order of 5
                // entries on a playlist whose order holds 4 copies the first 4, and any entries
                // beyond the saved ones keep the values the Playlist was made with.
                for (int i = 0; i < order.length() && i < loaded.order.length; i++)
                    loaded.order[i] = order.getInt(i);
                // Cached only when every field parsed; a failed parse leaves playlist null, so the
                // next call tries again.
                playlist = loaded;
            } catch (JSONException e) {
                throw new IOException("Unreadable playlist", e);
            }
        }
        return playlist;
    }

    Playlist readPlaylist(Context context) throws IOException {
        return getPlaylist(context);
    }

    Playlist toPlaylist(Context context) throws IOException {
        return getPlaylist(context);
    }

    Playlist read(Context context) throws IOException {
        return getPlaylist(context);
    }

    /** Writes the playlist given to the constructor, stamped with the current time. */
    void save(Context context, String fileName) throws IOException {
        // Needs a playlist from the constructor; the getTracks() call on it is the first use.
        state = TaskState.RUNNING;
        try {
            JSONArray items = new JSONArray(), order = new JSONArray();
            for (AudioItem item : playlist.getTracks())
                items.put(item.toJson());
            for (int index : playlist.order)
                order.put(index);
            // "saved" is the write time, and load() reads it back into timestamp and its four
            // copies.
            JSONObject out = new JSONObject().put("saved", System.currentTimeMillis())
                    .put("id", playlist.id).put("title", playlist.title).put("artist", playlist.artist)
                    .put("album", playlist.album).put("comment", playlist.comment)
                    .put("artwork", playlist.artwork).put("options", playlist.options)
                    .put("created", playlist.created).put("loadMode", playlist.loadMode.name())
                    .put("playlistMode", playlist.getPlaylistMode().name())
                    .put("repeatMode", playlist.getRepeatMode().name())
                    .put("currentIndex", playlist.getCurrentIndex()).put("order", order).put("items", items);
            // MODE_PRIVATE replaces any file of that name rather than appending to it.
            OutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                stream.write(out.toString().getBytes("UTF-8"));
            } finally {
                stream.close();
            }
            finish();
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Unwritable playlist", e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
    }

    void write(Context context, String fileName) throws IOException {
        save(context, fileName);
    }

    void writePlaylist(Context context, String fileName) throws IOException {
        save(context, fileName);
    }

    void writeTo(Context context, String fileName) throws IOException {
        save(context, fileName);
    }

    void writeToFile(Context context, String fileName) throws IOException {
        save(context, fileName);
    }

    private synchronized void finish() {
        // Synchronized so that a CANCELLED already set is kept instead of being replaced by
        // FINISHED.
        if (state != TaskState.CANCELLED)
            state = TaskState.FINISHED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isDone() {
        return isCancelled();
    }

    boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    boolean isFailed() {
        return hasFailed();
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isLoading() {
        // True before any load or save starts, as well as while one runs.
        return isPending() || isRunning();
    }

    boolean isSaving() {
        return isLoading();
    }
}
