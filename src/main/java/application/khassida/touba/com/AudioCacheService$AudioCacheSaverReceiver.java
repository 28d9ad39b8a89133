/*
 * Handles the saver's replies for the file the service is saving, whether SAVED, CANCELLED or
 * ERROR. It relays the outcome, clears the saving state and then starts loading any file
 * switchCache left in pendingFile, so a cache switch goes on whatever the save's result.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService service) {
		super();
		this.service=service;
	}
	@Override
	public void onReceive(Context c, Intent i) {
		final String action = i.getAction();
		if("application.khassida.touba.com.AudioCacheSaver.broadcast.SAVED".equals(action)){
			String filename = i.getStringExtra("application.khassida.touba.com.extra.FILENAME");
			// Replies for any other file name are ignored, so a stale reply cannot end a newer
			// save.
			if(filename!=null) if(filename.equals(service.savingFile)){
				service.broadcastSaved(filename);
				service.saving=false;
				service.savingFile="";
				// Example: switchCache("b.dat") while "a.dat" is current sets pendingFile to
				// "b.dat"; when the save of "a.dat" ends, this loads "b.dat". An empty pendingFile
				// means no switch is waiting.
				if(service.pendingFile!=null) if(service.pendingFile.length()>0){
					service.loadCache(service.pendingFile);
					service.pendingFile="";
				}
			}
		}
		else if("application.khassida.touba.com.AudioCacheSaver.broadcast.CANCELLED".equals(action)){
			String filename = i.getStringExtra("application.khassida.touba.com.extra.FILENAME");
			if(filename!=null) if(filename.equals(service.savingFile)){
				service.broadcastCancelled(filename);
				service.saving=false;
				service.savingFile="";
				if(service.pendingFile!=null) if(service.pendingFile.length()>0){
					service.loadCache(service.pendingFile);
					service.pendingFile="";
				}
			}
		}
		else if("application.khassida.touba.com.AudioCacheSaver.broadcast.ERROR".equals(action)){
			String filename = i.getStringExtra("application.khassida.touba.com.extra.FILENAME");
			if(filename!=null) if(filename.equals(service.savingFile)){
				service.broadcastError();
				service.saving=false;
				service.savingFile="";
				if(service.pendingFile!=null) if(service.pendingFile.length()>0){
					service.loadCache(service.pendingFile);
					service.pendingFile="";
				}
			}
		}
	}
}
