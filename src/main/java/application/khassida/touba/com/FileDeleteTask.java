/*
 * Runs File.delete on AsyncTask's background thread and hands the boolean to DeleteCallback on the
 * main thread.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a file off the main thread and tells its callback whether it is gone. */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used; false means the file was absent or could not be removed.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted);
    }
}
