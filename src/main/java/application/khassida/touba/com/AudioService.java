/*
 * Drives a single MediaPlayer through the states Stopped, Preparing, Playing and Paused, mirrors
 * each state into the shared Playlist, and broadcasts it with the last PLAYER_TYPE. A screen must
 * hand in a playlist with setPlaylist before play can start anything; a play request without one
 * only raises pendingPlay, which play never clears. Each new track releases the old player before
 * a new one is built and prepared asynchronously, and then onPrepared, onCompletion and onError
 * move the state on. Streaming is decided per track, and a downloaded copy in the cache directory
 * is preferred over the address.
 */
package application.khassida.touba.com;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the current item of the playlist a screen hands it, with one MediaPlayer: a bundled track
 * through its AssetFileDescriptor, a remote file or a stream by its URI. Screens bind to it (the
 * binder is a ServiceBinder) and start it with the PLAY, PAUSE, STOP, NEXT and PREVIOUS actions;
 * each change is broadcast as STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED,
 * TRACK_CHANGED or ERROR. A track that ends moves on by the playlist's shuffle and repeat modes.
 * The many names below are the ones the screens call; each delegates to the one holding the logic.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private Playlist playlist;
    private AudioItem currentItem;
    /**
     * Null after release and set only by play, so code reading it checks hasCurrentTrack or the
     * state first.
     */
    private MediaPlayer player;
    private PlayerState state = PlayerState.Stopped;
    private String nowPlayingText = "";
    /**
     * Log tag for playback errors, replaced by setClientTag and its aliases.
     */
    private String clientTag = "AudioService";
    /**
     * Echoed in every STATE_CHANGED; a PLAY intent without the extra keeps the previous value.
     */
    private int playerType;
    /**
     * pendingPlay is raised by play and changed otherwise only through setPendingResume and its
     * aliases; streaming is cleared when a cached copy is played.
     */
    private boolean pendingPlay, streaming;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action matches no branch, and the constant-first equals
        // never sees a null receiver.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            playerType = intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", playerType);
            // Without TRACK_INDEX the playlist's current index is played, or 0 before any playlist
            // exists.
            play(intent.getIntExtra("application.khassida.touba.com.extra.TRACK_INDEX",
                    playlist != null ? playlist.getCurrentIndex() : 0));
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            // A false from next leaves playback as it is; only a true plays the new current index.
            if (playlist != null && playlist.next(AdvanceReason.MANUAL))
                play(playlist.getCurrentIndex());
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null && playlist.previous())
                play(playlist.getCurrentIndex());
        }
        // The system does not recreate this service after killing it unless a new start arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * Plays the playlist's track at that index; a paused track is resumed. Without a track to play
     * the request stays pending until a screen hands in a playlist.
     */
    void play(int index) {
        // The index goes into the playlist first, so getCurrentItem below and the screens agree on
        // it.
        if (playlist != null)
            playlist.setCurrentIndex(index);
        AudioItem item = playlist != null ? playlist.getCurrentItem() : null;
        // No playlist, or no item at the index: remember the request and change no state.
        if (item == null) {
            pendingPlay = true;
            return;
        }
        // Resuming the same paused track keeps its player and position instead of preparing it
        // again.
        if (state == PlayerState.Paused && item.isSameAs(currentItem)) {
            player.start();
            setState(PlayerState.Playing);
            return;
        }
        // Only one MediaPlayer exists at a time; the old one is freed before the new track is set.
        release();
        currentItem = item;
        streaming = item.isRemote();
        setNowPlayingText(item.getTitle() != null ? item.getTitle() : "");
        // TRACK_CHANGED with the new index goes out before the Preparing state, so screens learn
        // of the track first.
        Intent changed = new Intent("application.khassida.touba.com.broadcast.TRACK_CHANGED");
        changed.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", playlist.getCurrentIndex());
        broadcast(changed);
        setState(PlayerState.Preparing);
        player = new MediaPlayer();
        // Listeners are set before prepareAsync so its result reaches onPrepared or onError here.
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String path = item.getUri();
                // Example: folder k and URI a.mp3 open k/a.mp3 from the assets; a null or empty
                // folder opens a.mp3.
                String folder = playlist.getFolder();
                if (folder != null && folder.length() > 0)
                    path = folder + "/" + path;
                AssetFileDescriptor descriptor = getAssets().openFd(path);
                try {
                    player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                            descriptor.getLength());
                } finally {
                    // Closed once setDataSource returns or throws, so the descriptor never
                    // outlives this block.
                    descriptor.close();
                }
            } else if (item.isCacheable() && item.getCacheFile().exists()) {
                streaming = false;
                player.setDataSource(item.getCacheFile().getPath());
            } else {
                player.setDataSource(item.getUri());
            }
            // The state stays Preparing until onPrepared starts playback.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(clientTag, "Unable to play " + item.getUri(), e);
            fail();
        }
    }

    void pause() {
        // Pause from Preparing, Paused or Stopped is ignored, so player is only touched while it
        // plays.
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    void stop() {
        release();
        setState(PlayerState.Stopped);
    }

    /** Moves playback of the current track to that many milliseconds. */
    void seekTo(int position) {
        // POSITION_CHANGED carries the requested position, not one read back from the player.
        if (hasCurrentTrack()) {
            player.seekTo(position);
            Intent changed = new Intent("application.khassida.touba.com.broadcast.POSITION_CHANGED");
            changed.putExtra("application.khassida.touba.com.extra.SEEK_POSITION", position);
            broadcast(changed);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlayerState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The playlist decides with reason COMPLETED; a false from next stops and releases the
        // player.
        if (playlist != null && playlist.next(AdvanceReason.COMPLETED))
            play(playlist.getCurrentIndex());
        else
            stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(clientTag, "Unable to play " + (currentItem != null ? currentItem.getUri() : null) + ": " + what + "/" + extra);
        fail();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and advance.
        return true;
    }

    /** Stops, then tells the screens which track could not be played. */
    private void fail() {
        // stop runs first, so Stopped is broadcast before ERROR; it keeps currentItem, so the
        // title is still there.
        stop();
        String title = currentItem != null && currentItem.getTitle() != null ? currentItem.getTitle() : "";
        Intent error = new Intent("application.khassida.touba.com.broadcast.ERROR");
        error.putExtra("application.khassida.touba.com.extra.ERROR_MESSAGE", getString(R.string.unable_to_play_track, title));
        broadcast(error);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlayerState newState) {
        state = newState;
        // The state goes into the playlist too, so screens reading the playlist see what the
        // broadcast says.
        if (playlist != null)
            playlist.setPlayerState(newState);
        Intent changed = new Intent("application.khassida.touba.com.broadcast.STATE_CHANGED");
        changed.putExtra("application.khassida.touba.com.extra.STATE", newState.name());
        changed.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", playerType);
        broadcast(changed);
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = text;
        Intent changed = new Intent("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
        changed.putExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT", text);
        broadcast(changed);
    }

    private void broadcast(Intent intent) {
        // Every broadcast from this service carries the default category, as the cache services'
        // replies do.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /** Sends the state and the now-playing text again, so the screens show them for a playlist just handed in. */
    void refresh() {
        // setState with the same state still mirrors it into the playlist, which matters when the
        // playlist was just replaced.
        setState(state);
        setNowPlayingText(nowPlayingText);
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        // Only stores the playlist: a pending play is not started and nothing is broadcast, so
        // callers need refresh or play afterwards for anything to change.
        this.playlist = playlist;
    }

    /**
     * Selects the playlist's track to play next; screens call it on connecting, under several
     * names (playTrack among them), and nothing starts playing.
     */
    void setCurrentIndex(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);
    }

    /** The track loaded in the player, which may no longer be the playlist's current one. */
    AudioItem getCurrentItem() {
        return currentItem;
    }

    PlayerState getState() {
        return state;
    }

    String getNowPlayingText() {
        return nowPlayingText;
    }

    boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    boolean isPaused() {
        return state == PlayerState.Paused;
    }

    boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    boolean isPreparing() {
        return state == PlayerState.Preparing;
    }

    /** A track is loaded, playing or paused, so its position and duration can be read. */
    boolean hasCurrentTrack() {
        // Preparing is excluded: the player exists then but has no position or duration to read
        // yet.
        return player != null && (state == PlayerState.Playing || state == PlayerState.Paused);
    }

    /** The current track is played from its address rather than from the app. */
    boolean isStreaming() {
        // Stays true after stop for a remote track, since stop keeps both currentItem and
        // streaming.
        return currentItem != null && streaming;
    }

    /** A play request that came before any track to play. */
    boolean isPendingPlay() {
        return pendingPlay;
    }

    void setPendingResume(boolean pending) {
        pendingPlay = pending;
    }

    /** In milliseconds; 0 without a loaded track. */
    int getPosition() {
        return hasCurrentTrack() ? player.getCurrentPosition() : 0;
    }

    int getDuration() {
        // Same rule as getPosition: 0 unless playing or paused.
        return hasCurrentTrack() ? player.getDuration() : 0;
    }

    RepeatMode getRepeatMode() {
        // Without a playlist the defaults are OFF here and SEQUENTIAL for getPlaylistMode.
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    void setRepeatMode(RepeatMode mode) {
        if (playlist != null)
            playlist.setRepeatMode(mode);
    }

    PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    String getPlayAction() {
        // These five strings are the exact actions onStartCommand compares, so start intents must
        // use them.
        return "application.khassida.touba.com.audio.action.PLAY";
    }

    String getPauseAction() {
        return "application.khassida.touba.com.audio.action.PAUSE";
    }

    String getStopAction() {
        return "application.khassida.touba.com.audio.action.STOP";
    }

    String getNextAction() {
        return "application.khassida.touba.com.audio.action.NEXT";
    }

    String getPreviousAction() {
        return "application.khassida.touba.com.audio.action.PREVIOUS";
    }

    void setClientTag(String tag) {
        clientTag = tag;
    }

    /**
     * From here on every method is an alias that forwards, unchanged, to one of the methods above.
     */
    boolean isPlayingNow() {
        return isPlaying();
    }

    boolean isActivelyPlaying() {
        return isPlaying();
    }

    boolean isPlayingState() {
        return isPlaying();
    }

    boolean isProgressActive() {
        return isPlaying();
    }

    boolean getIsPlaying() {
        return isPlaying();
    }

    boolean B() {
        return isPlaying();
    }

    boolean getIsPaused() {
        return isPaused();
    }

    boolean C() {
        return isPaused();
    }

    boolean getIsStopped() {
        return isStopped();
    }

    boolean isIdle() {
        return isStopped();
    }

    /**
     * The autostart and autoplay names test only that playback is stopped; no setting is read.
     */
    boolean canAutoStart() {
        return isStopped();
    }

    boolean isAutoPlayEnabled() {
        return isStopped();
    }

    boolean isAutoplayEnabled() {
        return isStopped();
    }

    boolean isBusy() {
        return isPreparing();
    }

    boolean isStarting() {
        return isPreparing();
    }

    boolean hasTrack() {
        return hasCurrentTrack();
    }

    boolean hasMedia() {
        return hasCurrentTrack();
    }

    /**
     * isPrepared, like the names around it, is false while Preparing, since hasCurrentTrack needs
     * Playing or Paused.
     */
    boolean isPrepared() {
        return hasCurrentTrack();
    }

    boolean isTrackLoaded() {
        return hasCurrentTrack();
    }

    boolean isLoaded() {
        return hasCurrentTrack();
    }

    boolean isStarted() {
        return hasCurrentTrack();
    }

    boolean isReady() {
        return hasCurrentTrack();
    }

    boolean isActive() {
        return hasCurrentTrack();
    }

    boolean E() {
        return hasCurrentTrack();
    }

    boolean hasNoCurrentTrack() {
        return !hasCurrentTrack();
    }

    boolean F() {
        return isStreaming();
    }

    /**
     * Each of these answers whether a play request is waiting for a playlist.
     */
    boolean shouldAutoPlay() {
        return isPendingPlay();
    }

    boolean isAutoplayForced() {
        return isPendingPlay();
    }

    boolean hasPendingStart() {
        return isPendingPlay();
    }

    boolean shouldRestart() {
        return isPendingPlay();
    }

    boolean shouldStartPlayback() {
        return isPendingPlay();
    }

    boolean D() {
        return isPendingPlay();
    }

    /**
     * Every setter from here to c(boolean) writes the same pendingPlay flag, whatever its name;
     * for example setCasting(true) makes isPendingPlay, shouldAutoPlay and D all true.
     */
    void setAutoResume(boolean pending) {
        setPendingResume(pending);
    }

    void setAutoPlay(boolean pending) {
        setPendingResume(pending);
    }

    void setAutoplay(boolean pending) {
        setPendingResume(pending);
    }

    void setAutoAdvance(boolean pending) {
        setPendingResume(pending);
    }

    void setResuming(boolean pending) {
        setPendingResume(pending);
    }

    void setResume(boolean pending) {
        setPendingResume(pending);
    }

    void setPlayOnLoad(boolean pending) {
        setPendingResume(pending);
    }

    void setPausedByUser(boolean pending) {
        setPendingResume(pending);
    }

    void setStopAfterCurrent(boolean pending) {
        setPendingResume(pending);
    }

    void setCasting(boolean pending) {
        setPendingResume(pending);
    }

    void setCancelSleepTimer(boolean pending) {
        setPendingResume(pending);
    }

    void setAutostop(boolean pending) {
        setPendingResume(pending);
    }

    /**
     * c is overloaded: this one sets pendingPlay, and c(int) selects a track index.
     */
    void c(boolean pending) {
        setPendingResume(pending);
    }

    void c(int index) {
        setCurrentIndex(index);
    }

    /**
     * None of these names prepares, resets or reloads anything; each only re-sends state and text
     * through refresh.
     */
    void prepare() {
        refresh();
    }

    void applyPlaylist() {
        refresh();
    }

    void reset() {
        refresh();
    }

    void refreshPlaylist() {
        refresh();
    }

    void update() {
        refresh();
    }

    void syncPlaylist() {
        refresh();
    }

    void saveState() {
        refresh();
    }

    void syncState() {
        refresh();
    }

    void synchronizeWithPlaylist() {
        refresh();
    }

    /**
     * Starts no thread; it only calls refresh.
     */
    void createProgressThread() {
        refresh();
    }

    void reload() {
        refresh();
    }

    void reloadPlaylist() {
        refresh();
    }

    void restoreState() {
        refresh();
    }

    void resetPlayback() {
        refresh();
    }

    void startPlayback() {
        refresh();
    }

    void refreshQueue() {
        refresh();
    }

    void onPlaylistChanged() {
        refresh();
    }

    void b() {
        refresh();
    }

    Playlist t() {
        return getPlaylist();
    }

    /**
     * a is overloaded by parameter type: a Playlist sets the playlist, an int seeks, and a
     * RepeatMode sets the repeat mode.
     */
    void a(Playlist playlist) {
        setPlaylist(playlist);
    }

    AudioItem z() {
        return getCurrentItem();
    }

    PlayerState getPlayerState() {
        return getState();
    }

    PlayerState u() {
        return getState();
    }

    String getNowPlaying() {
        return getNowPlayingText();
    }

    String getTitle() {
        return getNowPlayingText();
    }

    String getTrackTitle() {
        return getNowPlayingText();
    }

    String x() {
        return getNowPlayingText();
    }

    int getCurrentPosition() {
        return getPosition();
    }

    int A() {
        return getPosition();
    }

    int G() {
        return getDuration();
    }

    void seek(int position) {
        seekTo(position);
    }

    void setPosition(int position) {
        seekTo(position);
    }

    void a(int position) {
        seekTo(position);
    }

    RepeatMode getRepeatModeDefault() {
        return getRepeatMode();
    }

    RepeatMode I() {
        return getRepeatMode();
    }

    void a(RepeatMode mode) {
        setRepeatMode(mode);
    }

    PlaylistMode getPlaylistModeDefault() {
        return getPlaylistMode();
    }

    PlaylistMode getShuffleMode() {
        return getPlaylistMode();
    }

    PlaylistMode H() {
        return getPlaylistMode();
    }

    /**
     * e, f, g, h and i return the action strings in the order play, pause, stop, next, previous.
     */
    String e() {
        return getPlayAction();
    }

    String f() {
        return getPauseAction();
    }

    String g() {
        return getStopAction();
    }

    String h() {
        return getNextAction();
    }

    String getPrevAction() {
        return getPreviousAction();
    }

    String i() {
        return getPreviousAction();
    }

    /**
     * Like setPlaylist, this stores the reference only and starts nothing.
     */
    void loadPlaylist(Playlist playlist) {
        setPlaylist(playlist);
    }

    void updatePlaylist() {
        refresh();
    }

    void loadState() {
        refresh();
    }

    void setPlayIndex(int index) {
        setCurrentIndex(index);
    }

    void setCurrentTrack(int index) {
        setCurrentIndex(index);
    }

    void playTrack(int index) {
        setCurrentIndex(index);
    }

    void setClientName(String tag) {
        setClientTag(tag);
    }

    void setOwner(String tag) {
        setClientTag(tag);
    }

    // Names Audio50691, Audio50707, Audio50709, Audio50748 and Audio50841 call.

    void setMode(int index) {
        // Despite their names, setMode and restoreMode take a track index and only select it.
        setCurrentIndex(index);
    }

    void restoreMode(int index) {
        setCurrentIndex(index);
    }

    // Names that Audio53347 calls

    void configure(String tag) {
        // Only the log tag changes.
        setClientTag(tag);
    }

    // Names Audio53248 and Audio53250 call.

    void setPlayMode(int index) {
        setCurrentIndex(index);
    }

    // Names Audio53251 and Audio53254 call.

    void applyOptions(String tag) {
        // Both this and applyPreferences only set the log tag; no option or preference is read.
        setClientTag(tag);
    }

    void applyPreferences(String tag) {
        setClientTag(tag);
    }
}
