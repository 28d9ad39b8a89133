/*
 * Owns the in-memory audio cache map, answers item queries by forwarding them to it, and drives
 * three worker services that save, load and download. Requests leave through startService; results
 * return as broadcasts to three receivers registered in onCreate. Those receivers update the
 * shared fields (cache, currentFile, pendingFile and the saving and loading state) and re-announce
 * them under AudioCache actions. Switching files runs save then load: switchCache parks the new
 * name in pendingFile, and the saver receiver loads it once the save ends. onDestroy unregisters
 * the receivers, saves the current file and drops the map, after which queries return neutral
 * defaults.
 */
package application.khassida.touba.com;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PendingTask {
	private final Handler handler = new Handler();
	/**
	 * Name of the file whose contents cache holds; only the loader receiver sets it, so it stays
	 * empty until a load finishes.
	 */
	String currentFile = "";
	/**
	 * File to load after the running save ends; empty means no switch is waiting.
	 */
	String pendingFile = "";
	boolean saving;
	/**
	 * Name of the file being saved; saveCache refuses a second save of it, and the saver receiver
	 * only accepts replies for it.
	 */
	String savingFile;
	/**
	 * Set by setListener, which keeps it here and does not hand it to cache.
	 */
	CacheListener listener;
	boolean loading;
	/**
	 * Name of the file being loaded; a newer loadCache call for another file replaces it, so the
	 * earlier file's reply is ignored.
	 */
	String loadingFile;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	/**
	 * Holds an AudioCacheMap, or null once onDestroy has run; saveCache casts it back to
	 * AudioCacheMap to put it in an intent.
	 */
	PendingTask cache = new AudioCacheMap();
	/**
	 * From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
	 * from other apps do not reach it; older versions use the plain call.
	 */
	private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(receiver, filter);
	}
	/**
	 * Sends the map and the file name to AudioCacheSaver. Nothing happens for an empty name, a
	 * null cache or a name already being saved. savingFile is set before the start so the saver
	 * receiver can match the reply.
	 */
	private void saveCache(final String filename){
		if(filename!=null && filename.length()>0) if(cache!=null) if(!filename.equals(savingFile)){
			Intent i = new Intent(AudioCacheService.this, AudioCacheSaver.class);
			i.putExtra("application.khassida.touba.com.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			i.putExtra("application.khassida.touba.com.extra.FILENAME", filename);
			saving=true;
			savingFile=filename;
			startService(i);
		}
	}
	/**
	 * Asks AudioCacheLoader to read the file, and the loader receiver later replaces cache with
	 * the result. It skips an empty name, a null cache or the file already loading, and it does
	 * not wait for a running save.
	 */
	final void loadCache(final String filename){
		if(filename!=null && filename.length()>0) if(cache!=null) if(!filename.equals(loadingFile)){
			Intent i = new Intent(AudioCacheService.this, AudioCacheLoader.class);
			i.putExtra("application.khassida.touba.com.extra.FILENAME", filename);
			loading=true;
			loadingFile=filename;
			startService(i);
			// The pending file is now being loaded, so it leaves the queue.
			if(filename.equals(pendingFile)) pendingFile="";
		}
	}
	/**
	 * These overrides forward to cache. When cache is null after onDestroy they do nothing or
	 * return a neutral value: an empty string, CacheItem.empty(), false or CacheState.NONE.
	 */
	@Override
	public final void setProgress(final String itemUrl, final int progress) {
		if(cache!=null) cache.setProgress(itemUrl, progress);
	}
	@Override
	public final void updateItem(final String itemUrl, final int progress, final CacheState status) {
		if(cache!=null) cache.updateItem(itemUrl, progress, status);
	}
	@Override
	public final void setStatus(final String itemUrl, final CacheState status) {
		if(cache!=null) cache.setStatus(itemUrl, status);
	}
	@Override
	public final void setListener(final CacheListener listener) {
		this.listener=listener;
	}
	@Override
	public final void setFilePath(final String itemUrl, final String path) {
		if(cache!=null) cache.setFilePath(itemUrl, path);
	}
	@Override
	public final void setDownloaded(final String itemUrl, final boolean downloaded) {
		if(cache!=null) cache.setDownloaded(itemUrl, downloaded);
	}
	@Override
	public final String getCacheDirectory() {
		return cache!=null?cache.getCacheDirectory():"";
	}
	@Override
	public final CacheItem getItem(final String fromUri) {
		return cache!=null?cache.getItem(fromUri):CacheItem.empty();
	}
	@Override
	public final String getFilePath(final String key) {
		return cache!=null?cache.getFilePath(key):"";
	}
	@Override
	public final String getFileName(final String key) {
		return cache!=null?cache.getFileName(key):"";
	}
	@Override
	public final boolean isCached(final String fromUri) {
		return cache!=null?cache.isCached(fromUri):false;
	}
	@Override
	public final CacheState getStatus(final String fromUri) {
		return cache!=null?cache.getStatus(fromUri):CacheState.NONE;
	}
	/**
	 * A cancel request goes to FileDownloader only while the item is DOWNLOADING; a QUEUED item,
	 * or one in any other state, is left as it is.
	 */
	public final void cancelDownload(final String url) {
		if(cache!=null) if(url!=null && url.length()>0){
			CacheState status = cache.getStatus(url);
			if(status!=CacheState.QUEUED) if(status==CacheState.DOWNLOADING){
				Intent mIntent = new Intent("application.khassida.touba.com.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
				mIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", url);
				startService(mIntent);
			}
		}
	}
	/**
	 * Returns true when the file is already on disk or a download was started, and false for a
	 * null cache, an empty URL or unavailable storage. Example: with overwrite false, a cached URL
	 * whose file is present gets READY, an ALREADY_IN_CACHE broadcast and true; if that file is
	 * gone, it falls through to a new download.
	 */
	public final boolean download(final String url, final boolean overwrite, final boolean autoplay) {
		boolean ok = false;
		if(cache!=null) if(url!=null && url.length()>0){
			if(!overwrite && cache.isCached(url)){
				final String filePath = cache.getFilePath(url);
				if(new File(filePath).exists()){
					cache.setStatus(url, CacheState.READY);
					Intent mIntent = new Intent();
					mIntent.setAction("application.khassida.touba.com.AudioCache.broadcast.ALREADY_IN_CACHE");
					mIntent.addCategory(Intent.CATEGORY_DEFAULT);
					mIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", url);
					mIntent.putExtra("application.khassida.touba.com.extra.TO_PATH", filePath);
					mIntent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", autoplay);
					sendBroadcast(mIntent);
					return true;
				}
			}
			// not cached, overwrite requested or cached file missing: download it
			if(AppPrefs.isStorageAvailable()){
				ok = true;
				// The item is QUEUED before the downloader starts; the downloader receiver then
				// moves it to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
				cache.setStatus(url, CacheState.QUEUED);
				new File(cache.getCacheDirectory()).mkdirs();
				// A new path is made and stored on the item, so it is sent as TO_PATH and later
				// getFilePath calls return it.
				final String filePath = cache.createFilePath(url);
				cache.setFilePath(url, filePath);
				Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);
				intent.putExtra("application.khassida.touba.com.extra.FROM_URI", url);
				intent.putExtra("application.khassida.touba.com.extra.TO_PATH", cache.getFilePath(url));
				intent.putExtra("application.khassida.touba.com.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", autoplay);
				// The downloader always gets OVERWRITE false; the caller's overwrite flag only
				// decides whether the cached-file shortcut above is skipped.
				intent.putExtra("application.khassida.touba.com.extra.OVERWRITE", false);
				ArrayList<String> mimeTypes = new ArrayList<String>();
				mimeTypes.add("text/html");
				intent.putStringArrayListExtra("application.khassida.touba.com.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
				startService(intent);
			}
		}
		return ok;
	}
	/**
	 * Returns true once the URL is cached and storage is available, before any deletion finishes.
	 * An existing file is removed by FileDeleteTask, whose DeleteCallback gets the URL and the
	 * path. A missing file just marks the item not downloaded and READY at once, and an empty path
	 * changes nothing.
	 */
	public final boolean deleteCached(final String url) {
		boolean ok = false;
		if(cache!=null) if(url!=null && url.length()>0) if(AppPrefs.isStorageAvailable()) if(cache.isCached(url)){
			ok = true;
			String filePath = cache.getFilePath(url);
			if(filePath!=null && filePath.length()>0){
				if(new File(filePath).exists()){
					final AudioCacheService self = AudioCacheService.this;
					FileDeleteTask asyncTask = new FileDeleteTask(new DeleteCallback(self, url, filePath));
					asyncTask.execute(filePath);
				}
				else{
					cache.setDownloaded(url, false);
					cache.setStatus(url, CacheState.READY);
				}
			}
		}
		return ok;
	}
	/**
	 * Every broadcast helper adds CATEGORY_DEFAULT, so a receiver's filter must list that category
	 * to match, as the three filters in onCreate do.
	 */
	final void broadcastSaved(final String filename){
		Intent i = new Intent();
		i.setAction("application.khassida.touba.com.AudioCache.broadcast.SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("application.khassida.touba.com.extra.FILENAME", filename);
		sendBroadcast(i);
	}
	final void broadcastCancelled(final String filename){
		Intent i = new Intent();
		i.setAction("application.khassida.touba.com.AudioCache.broadcast.CANCELLED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("application.khassida.touba.com.extra.FILENAME", filename);
		sendBroadcast(i);
	}
	final void broadcastLoaded(final String filename){
		Intent i = new Intent();
		i.setAction("application.khassida.touba.com.AudioCache.broadcast.LOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("application.khassida.touba.com.extra.FILENAME", filename);
		sendBroadcast(i);
	}
	/**
	 * The three error helpers share the ERROR action and differ only in extras: FILE is empty
	 * here, FILE is set in the next one, and broadcastErrorMessage adds ERROR_MESSAGE.
	 */
	final void broadcastError(){
		Intent i = new Intent();
		i.setAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("application.khassida.touba.com.extra.FILE", "");
		sendBroadcast(i);
	}
	final void broadcastFileError(final String filename){
		Intent i = new Intent();
		i.setAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("application.khassida.touba.com.extra.FILE", filename);
		sendBroadcast(i);
	}
	final void broadcastErrorMessage(final String filename, final String message){
		Intent i = new Intent();
		i.setAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("application.khassida.touba.com.extra.ERROR_MESSAGE", message);
		i.putExtra("application.khassida.touba.com.extra.FILE", filename);
		sendBroadcast(i);
	}
	/**
	 * The status travels as the enum constant name, not as the enum itself.
	 */
	final void broadcastStatusChange(final String filename, final CacheState status){
		Intent i = new Intent();
		i.setAction("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("application.khassida.touba.com.extra.STATUS", status.name());
		i.putExtra("application.khassida.touba.com.extra.FILE", filename);
		sendBroadcast(i);
	}
	final void broadcastDownloading(final String fromUri, final String toPath) {
		Intent mIntent = new Intent();
		mIntent.setAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADING");
		mIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", fromUri);
		mIntent.putExtra("application.khassida.touba.com.extra.TO_PATH", toPath);
		sendBroadcast(mIntent);
	}
	final void broadcastDownloaded(final String fromUri, final String toPath, final boolean autoplay) {
		Intent mIntent = new Intent();
		mIntent.setAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
		mIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", fromUri);
		mIntent.putExtra("application.khassida.touba.com.extra.TO_PATH", toPath);
		mIntent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", autoplay);
		sendBroadcast(mIntent);
	}
	final void broadcastDeleted(final String fromUri, final String toPath) {
		Intent mIntent = new Intent();
		mIntent.setAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
		mIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", fromUri);
		mIntent.putExtra("application.khassida.touba.com.extra.TO_PATH", toPath);
		sendBroadcast(mIntent);
	}
	@Override
	public final boolean containsItem(final String fromUri) {
		return cache!=null?cache.containsItem(fromUri):false;
	}
	/**
	 * Example: with currentFile empty, switchCache("b.dat") loads at once. With currentFile
	 * "a.dat" it saves "a.dat" and queues "b.dat", while asking for "a.dat" again only clears any
	 * queued file. An empty path does nothing.
	 */
	public final void switchCache(final String path) {
		if(path!=null && path.length()>0){
			if(currentFile==null||currentFile.length()==0) loadCache(path);
			else if(!path.equals(currentFile)){
				// the current cache is saved first; the pending file is loaded once saving ends
				pendingFile=path;
				saveCache(currentFile);
			}
			else pendingFile="";
		}
	}
	@Override
	public final String createFilePath(String url) {
		return cache!=null?cache.createFilePath(url):"";
	}
	/**
	 * Each bind gets a new ServiceBinder wrapping this service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}
	/**
	 * Returning true makes the system call onRebind when clients bind again after all have
	 * unbound.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}
	@Override
	public void onCreate() {
		// A null map or the shared EMPTY instance is replaced by a fresh map before the listener
		// is attached.
		if(cache==null||cache==AudioCacheMap.EMPTY) cache = new AudioCacheMap();
		cache.setListener(new ServiceCacheListener(this));
		if(downloaderReceiver==null){
			final IntentFilter filter = new IntentFilter("application.khassida.touba.com.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("application.khassida.touba.com.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("application.khassida.touba.com.FileDownloader.broadcast.CANCELLED");
			filter.addAction("application.khassida.touba.com.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if(downloaderReceiver!=null) registerAppReceiver(downloaderReceiver, filter); 
		}
		if(saverReceiver==null){
			final IntentFilter filter = new IntentFilter("application.khassida.touba.com.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("application.khassida.touba.com.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("application.khassida.touba.com.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if(saverReceiver!=null){
				registerAppReceiver(saverReceiver, filter);
				// Saving starts out idle with an empty name, the same state that onDestroy and the
				// saver receiver leave behind.
				saving=false;
				savingFile="";
			}
		}
		if(loaderReceiver==null){
			final IntentFilter filter = new IntentFilter("application.khassida.touba.com.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("application.khassida.touba.com.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("application.khassida.touba.com.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if(loaderReceiver!=null){
				registerAppReceiver(loaderReceiver, filter);
				loading=false;
				loadingFile="";
			}
		}
	}
	@Override
	public void onDestroy() {
		// The receivers are unregistered first, so no reply to the final save below reaches this
		// service.
		if(downloaderReceiver!=null){
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver=null;
		}
		if(saverReceiver!=null){
			unregisterReceiver(saverReceiver);
			saverReceiver=null;
			saving=false;
			savingFile="";
		}
		if(loaderReceiver!=null){
			unregisterReceiver(loaderReceiver);
			loaderReceiver=null;
			loading=false;
			loadingFile="";
		}
		// savingFile was just cleared, so this save is not skipped. It must run before cache is
		// set to null, because saveCache does nothing for a null cache.
		saveCache(currentFile);
		if(cache!=null) cache.setListener(null);
		cache = null;
	}
	@Override
	public int onStartCommand(final Intent i, final int flags, final int startId) {
		final String action = i.getAction();
		if(action.equals("application.khassida.touba.com.AudioCache.action.START")){
			// nothing to do
		}
		else if(action.equals("application.khassida.touba.com.AudioCache.action.SAVE_CACHE")){
			String filename = i.getStringExtra("application.khassida.touba.com.extra.FILENAME");
			// A missing or empty FILENAME falls back to the default cache file name.
			if(filename==null||filename.length()==0) filename="application.khassida.touba.com_cache.dat";
			saveCache(filename);
		}
		else if(action.equals("application.khassida.touba.com.AudioCache.action.LOAD_CACHE")){
			String filename = i.getStringExtra("application.khassida.touba.com.extra.FILENAME");
			if(filename==null||filename.length()==0) filename="application.khassida.touba.com_cache.dat";
			loadCache(filename);
		}
		else if(action.equals("application.khassida.touba.com.AudioCache.action.SET_ITEM")){
			// not handled
		}
		else if(action.equals("application.khassida.touba.com.AudioCache.action.DOWNLOAD")){
			String url = i.getStringExtra("application.khassida.touba.com.extra.FROM_URI");
			boolean overwrite = i.getBooleanExtra("application.khassida.touba.com.extra.OVERWRITE", false);
			boolean autoplay = i.getBooleanExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
			// download's result is dropped here; callers learn the outcome from the broadcasts.
			download(url, overwrite, autoplay);
		}
		else if(action.equals("application.khassida.touba.com.AudioCache.action.DELETE")){
			String url = i.getStringExtra("application.khassida.touba.com.extra.FROM_URI");
			deleteCached(url);
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// unless start intents are still pending.
		return START_NOT_STICKY;
	}
	// The names the screens and their cache tasks call these members by.
	public final boolean contains(final String url) { return containsItem(url); }
	/**
	 * b forwards to containsItem, like contains above.
	 */
	public final boolean b(final String url) { return containsItem(url); }
	public final CacheItem get(final String url) { return getItem(url); }
	public final CacheItem getCacheItem(final String url) { return getItem(url); }
	public final CacheItem a(final String url) { return getItem(url); }
	/**
	 * All five setters here forward to setDownloaded, so each sets only the downloaded flag.
	 */
	public final void setCached(final String url, final boolean downloaded) { setDownloaded(url, downloaded); }
	public final void setCaching(final String url, final boolean downloaded) { setDownloaded(url, downloaded); }
	public final void setAutoCached(final String url, final boolean downloaded) { setDownloaded(url, downloaded); }
	public final void setMarked(final String url, final boolean downloaded) { setDownloaded(url, downloaded); }
	public final void a(final String url, final boolean downloaded) { setDownloaded(url, downloaded); }
	/**
	 * Both forward to setStatus.
	 */
	public final void setState(final String url, final CacheState status) { setStatus(url, status); }
	public final void a(final String url, final CacheState status) { setStatus(url, status); }
	/**
	 * These seven forward to setProgress, so setCacheStatus and resetState also store an int
	 * progress, not a state.
	 */
	public final void setPosition(final String url, final int progress) { setProgress(url, progress); }
	public final void setSavedPosition(final String url, final int progress) { setProgress(url, progress); }
	public final void savePosition(final String url, final int progress) { setProgress(url, progress); }
	public final void setResumePosition(final String url, final int progress) { setProgress(url, progress); }
	public final void setCacheStatus(final String url, final int progress) { setProgress(url, progress); }
	public final void resetState(final String url, final int progress) { setProgress(url, progress); }
	public final void a(final String url, final int progress) { setProgress(url, progress); }
	/**
	 * All six return getFilePath's full path, getCacheFilename included, not getFileName's result.
	 */
	public final String getCachedPath(final String url) { return getFilePath(url); }
	public final String getCachePath(final String url) { return getFilePath(url); }
	public final String getCacheFilePath(final String url) { return getFilePath(url); }
	public final String getCachedFilePath(final String url) { return getFilePath(url); }
	public final String getCacheFilename(final String url) { return getFilePath(url); }
	public final String e(final String url) { return getFilePath(url); }
	/**
	 * These four start or shortcut a download through download and return its result.
	 */
	public final boolean setQueued(final String url, final boolean overwrite, final boolean autoplay) { return download(url, overwrite, autoplay); }
	public final boolean startCaching(final String url, final boolean overwrite, final boolean autoplay) { return download(url, overwrite, autoplay); }
	public final boolean requestCache(final String url, final boolean overwrite, final boolean autoplay) { return download(url, overwrite, autoplay); }
	public final boolean a(final String url, final boolean overwrite, final boolean autoplay) { return download(url, overwrite, autoplay); }
	/**
	 * remove, removeFromCache and j only cancel a running download; removing the file goes through
	 * delete, deleteCachedFile or k.
	 */
	public final void remove(final String url) { cancelDownload(url); }
	public final void removeFromCache(final String url) { cancelDownload(url); }
	public final void j(final String url) { cancelDownload(url); }
	public final boolean delete(final String url) { return deleteCached(url); }
	public final boolean deleteCachedFile(final String url) { return deleteCached(url); }
	public final boolean k(final String url) { return deleteCached(url); }
	/**
	 * load reads a file directly with loadCache and does not save the current cache first; i goes
	 * through switchCache, which saves first.
	 */
	public final void load(final String path) { loadCache(path); }
	public final void i(final String path) { switchCache(path); }
}
