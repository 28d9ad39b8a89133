/*
 * Reads the tags of an audio asset off the main thread and reports them to a listener.
 * doInBackground passes the first parameter, an AssetFileDescriptor, to extractMetadata, which
 * builds a TrackInfo through read. onPostExecute delivers it on the UI thread unless the task was
 * cancelled, and cancelling drops the listener.
 */
package application.khassida.touba.com;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataAsyncTask extends AsyncTask implements TrackInfoTask {
    
    private TrackInfoListener listener;

    public MetadataAsyncTask(final TrackInfoListener listener) {
        super();
        this.listener = listener;
    }
    
    /**
     * Only the first descriptor is used. Errors are printed, and a failed read yields
     * TrackInfo.empty() rather than null.
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor... resourceFileDescriptors) {
        TrackInfo trackInfo = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        
        if (resourceFileDescriptors[0] != null) {
            try {
                AssetFileDescriptor resourceFileDescriptor = resourceFileDescriptors[0];
                // The offset and length select the asset's slice of the descriptor's file, as
                // needed for assets packed inside the APK.
                retriever .setDataSource(resourceFileDescriptor.getFileDescriptor(), resourceFileDescriptor.getStartOffset(), resourceFileDescriptor.getLength());
                trackInfo = read(retriever);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Release runs in finally, so the retriever is freed even after a failed read;
                    // its own IOException is only printed.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (trackInfo == null) {
            return TrackInfo.empty();
        } else {
            return trackInfo;
        }
    }

    /** The tags of the retriever's data source; UrlLoadTask reads a remote file the same way. */
    static TrackInfo read(MediaMetadataRetriever retriever) {
        // extractMetadata returns null for a missing tag. The artist falls back to the
        // album-artist tag when the artist tag is absent, which calls the retriever a second time.
        return new TrackMetadataBuilder()
                .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return(extractMetadata((AssetFileDescriptor) params[0]));
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        TrackInfo trackInfo = (TrackInfo)result;
        boolean cancelled = isCancelled();
        if ((!cancelled) && (this.listener != null))
        {
            this.listener.onTrackInfoLoaded(trackInfo);
        }
    }
}
