/*
 * Mirrors the downloader's progress into the service cache and re-broadcasts it under the
 * AudioCache actions. Each branch acts only for a non-empty URL that the cache already holds and
 * sets that item's CacheState. For DOWNLOADING, DOWNLOADED and ERROR it also notifies listeners
 * through the service.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		super();
		this.service=service;
	}
	@Override
	public void onReceive(Context c, Intent i) {
		final String action = i.getAction();
		if("application.khassida.touba.com.FileDownloader.broadcast.DOWNLOADING".equals(action)){
			final String url = i.getStringExtra("application.khassida.touba.com.extra.FROM_URI");
			if(url!=null) if(url.length()>0) if(service.cache.containsItem(url)){
				final String filePath = i.getStringExtra("application.khassida.touba.com.extra.TO_PATH");
				service.cache.setStatus(url, CacheState.DOWNLOADING);
				service.broadcastDownloading(url, filePath);
			}
		}

		if("application.khassida.touba.com.FileDownloader.broadcast.DOWNLOADED".equals(action)){
			final String url = i.getStringExtra("application.khassida.touba.com.extra.FROM_URI");
			if(url!=null) if(url.length()>0) if(service.cache.containsItem(url)){
				final String filePath = i.getStringExtra("application.khassida.touba.com.extra.TO_PATH");
				// A finished download sets the downloaded flag as well as the DOWNLOADED status,
				// and the reply's AUTOPLAY extra is passed on unchanged.
				service.cache.setDownloaded(url, true);
				service.cache.setStatus(url, CacheState.DOWNLOADED);
				boolean autoplay = i.getBooleanExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
				service.broadcastDownloaded(url, filePath, autoplay);
			}
		}
		else if("application.khassida.touba.com.FileDownloader.broadcast.CANCELLED".equals(action)){
			final String url = i.getStringExtra("application.khassida.touba.com.extra.FROM_URI");
			if(url!=null) if(url.length()>0) if(service.cache.containsItem(url)){
				// A cancelled download only changes the status; no AudioCache broadcast follows.
				service.cache.setStatus(url, CacheState.CANCELLED);
			}
		}
		else if("application.khassida.touba.com.FileDownloader.broadcast.ERROR".equals(action)){
			final String url = i.getStringExtra("application.khassida.touba.com.extra.FROM_URI");
			if(url!=null) if(url.length()>0) if(service.cache.containsItem(url)){
				service.cache.setStatus(url, CacheState.ERROR);
				String errorMessage = i.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
				// A non-empty downloader message is sent in the FILE extra of the ERROR broadcast;
				// otherwise that extra is empty.
				if(errorMessage!=null&&errorMessage.length()>0) service.broadcastFileError(errorMessage);
				else service.broadcastError();
			}
		}
	}
}
