/*
 * Keeps a fixed list of AudioItems, the index being played and a play order that next and previous
 * walk through, along with descriptive strings, a creation time and a load mode. order is a
 * permutation of the item indices: the identity in SEQUENTIAL mode, and after shuffle a random
 * order whose first entry is the current track. Many methods are only other names for a few core
 * ones, kept for the screens that call them. Comparisons come in three strengths: the same object,
 * the same id and tracks, or the same id, tracks and order.
 */
package application.khassida.touba.com;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's tracks with the position being played. The id is the screen's asset folder, which
 * prefixes the URIs of bundled tracks; the title is the class name of the screen that owns the
 * playlist. In SHUFFLE mode the tracks are played in a shuffled order, in which next and previous
 * move; the current index is always an index into the tracks.
 */
final class Playlist {

    /**
     * One generator shared by all playlists and used for every shuffle.
     */
    private static final Random RANDOM = new Random();

    /**
     * Set once; of these strings only id takes part in comparisons.
     */
    final String id, title, artist, album, comment, artwork, options;
    /**
     * Milliseconds as given to the constructor; it is never checked or changed.
     */
    final long created;
    final PlaylistLoadMode loadMode;
    /**
     * A private copy of the constructor's list, so later changes to the caller's list do not reach
     * the playlist; nothing here adds or removes items afterwards.
     */
    private final List<AudioItem> items;
    /**
     * Maps a play position to an item index; its length always equals the number of items, since
     * both are fixed at construction.
     */
    int[] order;
    /**
     * An index into items, not into order; it starts at 0, which is out of range for an empty
     * playlist, so getCurrentItem then returns null.
     */
    int currentIndex;
    /**
     * A new playlist plays in item order, with no repeat, and starts stopped.
     */
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;

    /**
     * Every field is set once here; only currentIndex, the contents of order and the three modes
     * change afterwards.
     */
    Playlist(String id, String title, String artist, String album, String comment, String artwork,
             String options, long created, PlaylistLoadMode loadMode, List<AudioItem> items) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.comment = comment;
        this.artwork = artwork;
        this.options = options;
        this.created = created;
        this.loadMode = loadMode;
        // Example: three items give the identity order {0, 1, 2} below.
        this.items = new ArrayList<AudioItem>(items);
        order = new int[this.items.size()];
        for (int i = 0; i < order.length; i++)
            order[i] = i;
    }

    /**
     * True when the track types array (or the files array) names a remote file or a stream: such a
     * playlist is built by the screen's playlist manager, which keeps it saved.
     */
    static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesResId);
        String[] files = resources.getStringArray(filesResId);
        // The loop runs over files; a types array shorter than files only skips the type check for
        // the extra entries, and extra types entries are ignored.
        for (int i = 0; i < files.length; i++) {
            // A file entry containing :// counts as remote whatever its type says.
            if ((i < types.length && !SourceType.parse(types[i]).isLocal()) || files[i].contains("://"))
                return true;
        }
        return false;
    }

    String getId() {
        return id;
    }

    /**
     * The folder is the id itself, and the names below are further aliases of it.
     */
    String getFolder() {
        return id;
    }

    String getFolderName() {
        return getFolder();
    }

    String getSource() {
        return getFolder();
    }

    String getScriptId() {
        return getId();
    }

    /**
     * title, artist, album, comment, artwork and options each have several alias getters below
     * that return the same field.
     */
    String getTitle() {
        return title;
    }

    String getName() {
        return getTitle();
    }

    String getOwner() {
        return getTitle();
    }

    String getScriptLabel() {
        return getTitle();
    }

    String getArtist() {
        return artist;
    }

    String getAuthor() {
        return getArtist();
    }

    String getSubtitle() {
        return getArtist();
    }

    String getAlbum() {
        return album;
    }

    String getCategory() {
        return getAlbum();
    }

    String getComment() {
        return comment;
    }

    String getDescription() {
        return getComment();
    }

    String getInfo() {
        return getComment();
    }

    String getArtwork() {
        return artwork;
    }

    String getImage() {
        return getArtwork();
    }

    String getImageUrl() {
        return getArtwork();
    }

    String getCoverArt() {
        return getArtwork();
    }

    String getCoverImage() {
        return getArtwork();
    }

    String getOptions() {
        return options;
    }

    String getTags() {
        return getOptions();
    }

    String getRules() {
        return getOptions();
    }

    String getMetadata() {
        return getOptions();
    }

    String getProperties() {
        return getOptions();
    }

    String getExtras() {
        return getOptions();
    }

    /** When the playlist was first built, in milliseconds. */
    long getCreationTime() {
        return created;
    }

    long getTimestamp() {
        return getCreationTime();
    }

    long getDate() {
        return getCreationTime();
    }

    long getCreationDate() {
        return getCreationTime();
    }

    PlaylistLoadMode getType() {
        return loadMode;
    }

    PlaylistLoadMode getTrackType() {
        return getType();
    }

    List<AudioItem> getTracks() {
        // A read-only view over the internal list: callers see the items but cannot add or remove
        // through it.
        return Collections.unmodifiableList(items);
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        // Item lookups, setCurrentIndex and shuffle go through this check, so out-of-range numbers
        // give null or are ignored rather than throwing.
        return index >= 0 && index < items.size();
    }

    /** Null for an index out of range. */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    AudioItem getCurrentItem() {
        // Null whenever currentIndex is out of range, as in an empty playlist.
        return getItem(currentIndex);
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    int getPosition() {
        return getCurrentIndex();
    }

    boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    /** An index out of range is ignored. */
    void setCurrentIndex(int index) {
        // Example: in a 3-track playlist, setCurrentIndex(5) leaves currentIndex unchanged; order
        // is not touched, so a shuffled order stays as it was.
        if (isValidIndex(index))
            currentIndex = index;
    }

    /** The first track that is the same as the given one, or -1. */
    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Matching uses AudioItem.isSameAs rather than equals, and when duplicates exist the
            // first matching track wins.
            if (items.get(i).isSameAs(item))
                return i;
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.equal(items.get(i).getUri(), uri))
                return i;
        }
        return -1;
    }

    PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    PlaylistMode getShuffle() {
        return getPlaylistMode();
    }

    /** SEQUENTIAL puts the tracks back in their order; shuffle() shuffles them. */
    void setPlaylistMode(PlaylistMode mode) {
        // Setting SHUFFLE only records the mode; the old order stays until shuffle() is called.
        playlistMode = mode;
        if (mode == PlaylistMode.SEQUENTIAL) {
            for (int i = 0; i < order.length; i++)
                order[i] = i;
        }
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    RepeatMode getRepeat() {
        return getRepeatMode();
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    PlayerState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlayerState state) {
        playerState = state;
    }

    /** A new shuffled order that starts at the current track. */
    void shuffle() {
        // Example: with items 0 to 4 and currentIndex 2, rest is {0,1,3,4} shuffled, say
        // {3,0,4,1}, and 2 is then put in front, giving order {2,3,0,4,1}.
        List<Integer> rest = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (i != currentIndex)
                rest.add(i);
        }
        Collections.shuffle(rest, RANDOM);
        // If currentIndex is out of range, rest already holds every index and none is put in
        // front, so the order is a plain random permutation.
        if (isValidIndex(currentIndex))
            rest.add(0, currentIndex);
        for (int i = 0; i < order.length; i++)
            order[i] = rest.get(i);
    }

    /**
     * Finds where the current track sits in order by a linear search, and gives 0 when it is not
     * found, as in an empty playlist.
     */
    private int position() {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == currentIndex)
                return i;
        }
        return 0;
    }

    /**
     * Moves to the next track of the playing order. A track that ends is played again under
     * ONE_TRACK; past the last track the order starts over under ALL_TRACKS, and otherwise nothing
     * moves. Returns false when nothing is left to play.
     */
    boolean next(AdvanceReason reason) {
        if (items.isEmpty())
            return false;
        // An automatic advance under ONE_TRACK keeps currentIndex and returns true, so the same
        // track plays again, while a MANUAL advance still moves on.
        if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK)
            return true;
        // Example: with order {2,3,0,4,1} and currentIndex 0, the position is 2 and 2+1 = 3, so
        // the next track is item 4.
        int position = position() + 1;
        if (position >= order.length) {
            // At the end without ALL_TRACKS, currentIndex stays on the last track and false tells
            // the caller there is nothing left to play.
            if (repeatMode != RepeatMode.ALL_TRACKS)
                return false;
            position = 0;
        }
        currentIndex = order[position];
        return true;
    }

    boolean moveToNext(AdvanceReason reason) {
        return next(reason);
    }

    boolean advance(AdvanceReason reason) {
        return next(reason);
    }

    /** Moves back in the playing order; from the first track to the last only under ALL_TRACKS. */
    boolean previous() {
        if (items.isEmpty())
            return false;
        // Unlike next, previous takes no reason and ignores ONE_TRACK, so it always steps back.
        int position = position() - 1;
        if (position < 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS)
                return false;
            // Example: with 5 tracks under ALL_TRACKS, stepping back from position 0 lands on
            // position 4, that is, on order[4].
            position = order.length - 1;
        }
        currentIndex = order[position];
        return true;
    }

    boolean moveToPrevious() {
        return previous();
    }

    /** Same id and the same tracks in the same places. */
    boolean isSamePlaylist(Playlist other) {
        // Compares the ids with AudioItem.equal and each track in place with isSameAs; title, the
        // other strings, the modes, order and currentIndex are ignored.
        if (other == null || !AudioItem.equal(id, other.id) || other.items.size() != items.size())
            return false;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameAs(other.items.get(i)))
                return false;
        }
        return true;
    }

    boolean matches(Playlist other) {
        return isSamePlaylist(other);
    }

    boolean isSameAs(Playlist other) {
        return isSamePlaylist(other);
    }

    /** The same tracks played in the same order. */
    boolean hasSameOrder(Playlist other) {
        // Arrays.equals compares the lengths and each entry, so two copies that were shuffled
        // differently do not match even when they hold the same tracks.
        return isSamePlaylist(other) && java.util.Arrays.equals(order, other.order);
    }

    // Names Audio49900 calls.

    /** Nothing to prepare: isIdenticalTo compares as it goes. */
    static void prepareComparison() {
    }

    /** The very same playlist object, whose current index is therefore already right. */
    boolean isIdenticalTo(Playlist other) {
        return other == this;
    }

    int indexOfItem(AudioItem item) {
        return indexOf(item);
    }

    /** Null for an index out of range. */
    String getUriAt(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    AudioItem get(int index) {
        return getItem(index);
    }

    // Names Audio49827 calls.

    static void sync() {
        // Does nothing, since prepareComparison is empty.
        prepareComparison();
    }

    boolean isIdentical(Object other) {
        // Reference equality only: a copy with the same tracks is not identical.
        return other == this;
    }

    String getTrackId(int index) {
        return getUriAt(index);
    }

    int getCount() {
        return size();
    }

    // Names Audio50263 calls.

    static void prepare() {
        prepareComparison();
    }

    boolean hasIndex(int index) {
        return isValidIndex(index);
    }

    String getUri(int index) {
        return getUriAt(index);
    }

    boolean sharesOrderWith(Playlist other) {
        return hasSameOrder(other);
    }

    // Names Audio50276 calls.

    static boolean a(Context context, int typesResId, int filesResId) {
        // The one-letter methods below only forward to the named methods they call.
        return isExpandable(context, typesResId, filesResId);
    }

    static void n() {
        prepareComparison();
    }

    /**
     * a(Object) compares references, while a(Playlist) further down compares content; which one
     * runs depends on the argument's static type.
     */
    boolean a(Object other) {
        return isIdentical(other);
    }

    int a(AudioItem item) {
        return indexOf(item);
    }

    int a(String uri) {
        return indexOfUri(uri);
    }

    String a(int index) {
        return getUriAt(index);
    }

    void a(PlaylistMode mode) {
        setPlaylistMode(mode);
    }

    void a(RepeatMode mode) {
        setRepeatMode(mode);
    }

    void a(PlayerState state) {
        setPlayerState(state);
    }

    boolean a(AdvanceReason reason) {
        return next(reason);
    }

    AudioItem b(int index) {
        return getItem(index);
    }

    boolean b(Playlist other) {
        return isSamePlaylist(other);
    }

    boolean c(Playlist other) {
        return hasSameOrder(other);
    }

    void c(int index) {
        setCurrentIndex(index);
    }

    boolean d(int index) {
        return isCurrentIndex(index);
    }

    PlaylistMode e() {
        return getPlaylistMode();
    }

    boolean e(int index) {
        return isValidIndex(index);
    }

    RepeatMode g() {
        return getRepeatMode();
    }

    PlayerState h() {
        return getPlayerState();
    }

    AudioItem i() {
        return getCurrentItem();
    }

    int j() {
        return getCurrentIndex();
    }

    boolean l() {
        return previous();
    }

    void m() {
        shuffle();
    }
    // Names Audio50691, Audio50707, Audio50709, Audio50748 and Audio50841 call.

    /** Nothing is logged here. */
    static boolean isLoggingEnabled() {
        return false;
    }

    /** The very same playlist object. */
    boolean matches(Object other) {
        // A Playlist-typed argument selects matches(Playlist) and its content comparison; any
        // other static type gets only reference equality here.
        return other == this;
    }

    int indexOfPath(String uri) {
        return indexOfUri(uri);
    }

    /** The URI of the track at the index, the cache's key for it; null for an index out of range. */
    String getEntry(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    boolean isRelatedTo(Playlist other) {
        return isSamePlaylist(other);
    }

    boolean isSameAs(Object other) {
        return matches(other);
    }

    /** Another object holding the same playlist. */
    boolean isCopyOf(Playlist other) {
        // Example: p.isCopyOf(p) is false, while a second Playlist built with the same id and
        // tracks gives true; PlayerServiceConnection52461 uses this to decide whether to adopt the
        // service's instance.
        return other != this && isSamePlaylist(other);
    }

    String getTrackKey(int index) {
        return getEntry(index);
    }

    boolean sharesShuffleOrder(Playlist other) {
        return hasSameOrder(other);
    }

    static boolean isDebugEnabled() {
        // Always false, through isLoggingEnabled.
        return isLoggingEnabled();
    }

    /** The very same playlist object. */
    boolean isIdentical(Playlist other) {
        return other == this;
    }

    String getItemKey(int index) {
        return getEntry(index);
    }

    boolean a(Playlist other) {
        return isSamePlaylist(other);
    }

    int c() {
        return size();
    }

    boolean isValid(int index) {
        return isValidIndex(index);
    }

    boolean matchesPlaylist(Playlist other) {
        return isSamePlaylist(other);
    }

    boolean containsPlaylist(Playlist other) {
        return hasSameOrder(other);
    }

    void setIndex(int index) {
        setCurrentIndex(index);
    }

    static void clearOrder() {
        prepare();
    }

    /** The very same playlist object. */
    boolean equalsPlaylist(Playlist other) {
        return other == this;
    }

    int indexOfUrl(String url) {
        return indexOfUri(url);
    }

    boolean isPlayingIndex(int index) {
        return isCurrentIndex(index);
    }

    String getTrackFile(int index) {
        return getEntry(index);
    }

    boolean isCurrent(int index) {
        return isCurrentIndex(index);
    }

    static void resetPlaylistId() {
        prepare();
    }

    int indexOf(String uri) {
        return indexOfUri(uri);
    }

    void setMode(PlaylistMode mode) {
        setPlaylistMode(mode);
    }

    boolean containsItemsOf(Playlist other) {
        return hasSameOrder(other);
    }
    // Names Audio50917, Audio51035, Audio51387, Audio52283 and Audio52287 call.

    boolean isSameOrder(Playlist other) {
        // Same as hasSameOrder: shuffling one copy makes it differ from the other.
        return hasSameOrder(other);
    }

    /** A playlist keeps no state shared between instances, so there is nothing to check. */
    static void checkState() {
    }

    /**
     * reset, empty, clearCache, beginUpdate, lock and resetCache all end in the empty checkState,
     * so calling them changes nothing.
     */
    static void reset() {
        checkState();
    }

    /** The very same playlist object. */
    boolean isSame(Playlist other) {
        return other == this;
    }

    void reshuffle() {
        shuffle();
    }

    int getIndex() {
        return getCurrentIndex();
    }

    boolean hasSameShuffle(Playlist other) {
        return hasSameOrder(other);
    }

    boolean isEqualTo(Playlist other) {
        return isSame(other);
    }

    int getCurrentTrackIndex() {
        return getCurrentIndex();
    }

    void setCurrentTrackIndex(int index) {
        setCurrentIndex(index);
    }

    boolean isCurrentTrack(int index) {
        return isCurrentIndex(index);
    }

    String getItemUri(int index) {
        return getUriAt(index);
    }

    String getTrackUri(int index) {
        return getUriAt(index);
    }

    static void empty() {
        checkState();
    }

    static void clearCache() {
        checkState();
    }

    static boolean loadFromResources(Context context, int typesResId, int filesResId) {
        return isExpandable(context, typesResId, filesResId);
    }

    /**
     * True only for the current index; every other valid index gives false.
     */
    boolean isPlayableAt(int index) {
        return isCurrentIndex(index);
    }

    int getCurrentTrack() {
        return getCurrentIndex();
    }

    AudioItem getCurrent() {
        return getCurrentItem();
    }

    PlayerState getStatus() {
        return getPlayerState();
    }

    void select(int index) {
        setCurrentIndex(index);
    }

    // Names that Audio53252, Audio53318, Audio53346, Audio53347 and Audio53363 call

    static boolean isFromResources(Context context, int typesResId, int filesResId) {
        return isExpandable(context, typesResId, filesResId);
    }

    void setCurrent(int index) {
        setCurrentIndex(index);
    }

    PlayerState getState() {
        return getPlayerState();
    }

    void setState(PlayerState state) {
        setPlayerState(state);
    }

    /** The URI of the track at the index, or null for an index out of range. */
    String getUrl(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    static void beginUpdate() {
        clearCache();
    }

    boolean moveNext(AdvanceReason reason) {
        return next(reason);
    }

    boolean movePrevious() {
        return previous();
    }

    static void lock() {
        clearCache();
    }

    static void resetCache() {
        clearCache();
    }

    PlaylistMode getMode() {
        return getPlaylistMode();
    }

    String uriAt(int index) {
        return getUrl(index);
    }
    // The names the screens Audio53365, Audio54386, Audio54387 and Audio54710 call.

    /** A check the screens run before comparing playlists; a playlist needs none. */
    static void validate() {
    }

    static void prepareCompare() { validate(); }

    boolean hasSameOrderAs(Playlist other) { return hasSameOrder(other); }
    boolean isSameContent(Playlist other) { return isSamePlaylist(other); }
    boolean contentEquals(Playlist other) { return isSamePlaylist(other); }
    boolean needsUpdate(Playlist other) { return isSamePlaylist(other); }
    /**
     * Accepts any object; null or a non-Playlist gives false before isSamePlaylist is reached.
     */
    boolean sameAs(Object other) { return other instanceof Playlist && isSamePlaylist((Playlist) other); }
    /**
     * Unlike isEqualTo(Playlist), which compares references, this overload compares content; an
     * argument typed as Playlist selects the other one.
     */
    boolean isEqualTo(Object other) { return sameAs(other); }
    void setCurrentTrack(int index) { setCurrentIndex(index); }
    int getSize() { return size(); }
}
