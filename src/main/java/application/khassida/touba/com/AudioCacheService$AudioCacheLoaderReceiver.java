/*
 * Applies the loader's replies to the service, acting only on a reply for the file the service is
 * loading. On LOADED it installs the map carried in the intent as the service cache and records
 * that file as current; on CANCELLED or ERROR it relays the outcome. Each matched reply ends by
 * clearing the loading state.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService service) {
		super();
		this.service=service;
	}
	@Override
	public void onReceive(Context c, Intent i) {
		final String action = i.getAction();
		if("application.khassida.touba.com.AudioCacheLoader.broadcast.LOADED".equals(action)){
			String filename = i.getStringExtra("application.khassida.touba.com.extra.FILENAME");
			// Only a reply naming service.loadingFile is used, so a reply for a load that a later
			// loadCache call replaced is dropped.
			if(filename!=null) if(filename.equals(service.loadingFile)){
				service.currentFile=filename;
				service.cache = (AudioCacheMap) i.getParcelableExtra("application.khassida.touba.com.extra.AUDIO_CACHE");
				if(filename.equals(service.pendingFile)) service.pendingFile="";
				// The newly installed map gets its own listener, built from this receiver.
				service.cache.setListener(new LoaderCacheListener(this));
				service.broadcastLoaded(filename);
				// Clearing loadingFile lets loadCache accept the same file again.
				service.loading=false;
				service.loadingFile="";
			}
		}
		else if("application.khassida.touba.com.AudioCacheLoader.broadcast.CANCELLED".equals(action)){
			String filename = i.getStringExtra("application.khassida.touba.com.extra.FILENAME");
			if(filename!=null) if(filename.equals(service.loadingFile)){
				service.broadcastCancelled(filename);
				service.loading=false;
				service.loadingFile="";
			}
		}
		else if("application.khassida.touba.com.AudioCacheLoader.broadcast.ERROR".equals(action)){
			String filename = i.getStringExtra("application.khassida.touba.com.extra.FILENAME");
			if(filename!=null) if(filename.equals(service.loadingFile)){
				service.broadcastError();
				service.loading=false;
				service.loadingFile="";
			}
		}
	}
}
