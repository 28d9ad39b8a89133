/*
 * Collects a playlist's fields and its tracks, then makes the Playlist in build(). Tracks come
 * from lists kept as they are, and from groups of four string arrays that are turned into
 * AudioItems only when build() runs. build() and cancel() share the state field: a cancel before
 * or during the build makes build() return null, and a cancel after FINISHED is ignored. Most
 * methods are other names for a handful of setters, and each alias only forwards its argument.
 */
package application.khassida.touba.com;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist: a screen builds its own from its path and, for a fixed playlist, its four
 * track arrays; a playlist manager expands a loaded one by copying its fields and adding the
 * tracks of the arrays. cancel() may be called from another thread while build() runs.
 */
class PlaylistBuilder {

    /**
     * Volatile so that a cancel() from another thread is seen by the checks inside build()'s loop.
     */
    private volatile TaskState state = TaskState.PENDING;
    private String id, title, artist, album, comment, artwork, options;
    /**
     * Defaults to the time the builder was made; setCreationTime and its aliases override it.
     */
    private long created = System.currentTimeMillis();
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Zero unless withPosition sets it; it is passed to the playlist as given, with no range check
     * here.
     */
    private int currentIndex;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /**
     * A flat list where each call to addTracks appends files, titles, descriptions and types, so
     * entry a is a files array whenever a is a multiple of four.
     */
    private final List<String[]> arrays = new ArrayList<String[]>();

    /**
     * The context is not kept; this makes an empty builder.
     */
    PlaylistBuilder(Context context) {
    }

    PlaylistBuilder(String id, String title) {
        this.id = id;
        this.title = title;
    }

    PlaylistBuilder(String id, List<AudioItem> tracks) {
        this.id = id;
        setTracks(tracks);
    }

    /** The screen's asset folder, which is also the playlist's id. */
    PlaylistBuilder setPath(String path) {
        id = path;
        return this;
    }

    /**
     * setId, inFolder, withSource and setScriptId only forward to setPath, so each of them sets
     * the id and nothing else.
     */
    PlaylistBuilder setId(String path) {
        return setPath(path);
    }

    PlaylistBuilder inFolder(String path) {
        return setPath(path);
    }

    PlaylistBuilder withSource(String path) {
        return setPath(path);
    }

    PlaylistBuilder setScriptId(String path) {
        return setPath(path);
    }

    /** The class name of the screen that owns the playlist. */
    PlaylistBuilder setOwnerClass(String className) {
        title = className;
        return this;
    }

    /**
     * setOwner, setTitle, withName and setScriptLabel all write the title field through
     * setOwnerClass.
     */
    PlaylistBuilder setOwner(String className) {
        return setOwnerClass(className);
    }

    PlaylistBuilder setTitle(String className) {
        return setOwnerClass(className);
    }

    PlaylistBuilder withName(String className) {
        return setOwnerClass(className);
    }

    PlaylistBuilder setScriptLabel(String className) {
        return setOwnerClass(className);
    }

    PlaylistBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    /**
     * All three aliases write the artist field.
     */
    PlaylistBuilder setAuthor(String artist) {
        return setArtist(artist);
    }

    PlaylistBuilder author(String artist) {
        return setArtist(artist);
    }

    PlaylistBuilder withSubtitle(String artist) {
        return setArtist(artist);
    }

    PlaylistBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    /**
     * The category aliases all write the album field.
     */
    PlaylistBuilder setCategory(String album) {
        return setAlbum(album);
    }

    PlaylistBuilder withCategory(String album) {
        return setAlbum(album);
    }

    PlaylistBuilder category(String album) {
        return setAlbum(album);
    }

    PlaylistBuilder setComment(String comment) {
        this.comment = comment;
        return this;
    }

    /**
     * All of the description and info aliases, including with(String), write the comment field.
     */
    PlaylistBuilder setDescription(String comment) {
        return setComment(comment);
    }

    PlaylistBuilder withDescription(String comment) {
        return setComment(comment);
    }

    PlaylistBuilder description(String comment) {
        return setComment(comment);
    }

    PlaylistBuilder withInfo(String comment) {
        return setComment(comment);
    }

    PlaylistBuilder with(String comment) {
        return setComment(comment);
    }

    PlaylistBuilder setArtwork(String artwork) {
        this.artwork = artwork;
        return this;
    }

    /**
     * The image and cover aliases all write the artwork field.
     */
    PlaylistBuilder setImage(String artwork) {
        return setArtwork(artwork);
    }

    PlaylistBuilder imageUrl(String artwork) {
        return setArtwork(artwork);
    }

    PlaylistBuilder setCoverImage(String artwork) {
        return setArtwork(artwork);
    }

    PlaylistBuilder withCoverArt(String artwork) {
        return setArtwork(artwork);
    }

    PlaylistBuilder setOptions(String options) {
        this.options = options;
        return this;
    }

    PlaylistBuilder withOptions(String options) {
        return setOptions(options);
    }

    PlaylistBuilder setCreationTime(long millis) {
        created = millis;
        return this;
    }

    PlaylistBuilder withCreationTime(long millis) {
        return setCreationTime(millis);
    }

    PlaylistBuilder setTimestamp(long millis) {
        return setCreationTime(millis);
    }

    PlaylistBuilder withDate(long millis) {
        return setCreationTime(millis);
    }

    PlaylistBuilder creationDate(long millis) {
        return setCreationTime(millis);
    }

    PlaylistBuilder setLoadMode(PlaylistLoadMode mode) {
        loadMode = mode;
        return this;
    }

    /**
     * The type aliases, including with(PlaylistLoadMode), all set the load mode.
     */
    PlaylistBuilder setType(PlaylistLoadMode mode) {
        return setLoadMode(mode);
    }

    PlaylistBuilder withType(PlaylistLoadMode mode) {
        return setLoadMode(mode);
    }

    PlaylistBuilder setTrackType(PlaylistLoadMode mode) {
        return setLoadMode(mode);
    }

    PlaylistBuilder with(PlaylistLoadMode mode) {
        return setLoadMode(mode);
    }

    PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        return this;
    }

    PlaylistBuilder withShuffle(PlaylistMode mode) {
        return setPlaylistMode(mode);
    }

    PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    PlaylistBuilder withRepeat(RepeatMode mode) {
        return setRepeatMode(mode);
    }

    PlaylistBuilder withPosition(int index) {
        currentIndex = index;
        return this;
    }

    /** Tracks kept as they are, before any added from arrays. */
    PlaylistBuilder setTracks(List<AudioItem> items) {
        // Appends rather than replaces, so tracks from the constructor and from every later call
        // are kept in call order; a null list throws NullPointerException from addAll.
        tracks.addAll(items);
        return this;
    }

    PlaylistBuilder withTracks(List<AudioItem> items) {
        return setTracks(items);
    }

    PlaylistBuilder tracks(List<AudioItem> items) {
        return setTracks(items);
    }

    PlaylistBuilder with(List<AudioItem> items) {
        return setTracks(items);
    }

    /**
     * Tracks from the four parallel arrays, made when build() runs. An entry of the files array is
     * a file name in the playlist's folder or an address; one of the types array is a SourceType
     * name. A title or description missing at the end of its array is left null.
     */
    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Only references to the arrays are stored, so changes made to them before build() show up
        // in the tracks it makes.
        arrays.add(files);
        arrays.add(titles);
        arrays.add(descriptions);
        arrays.add(types);
        return this;
    }

    PlaylistBuilder setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // All the four-array aliases append another group; none of them clears the groups already
        // added.
        return addTracks(files, titles, descriptions, types);
    }

    PlaylistBuilder addItems(String[] files, String[] titles, String[] descriptions, String[] types) {
        return addTracks(files, titles, descriptions, types);
    }

    PlaylistBuilder addEntries(String[] files, String[] titles, String[] descriptions, String[] types) {
        return addTracks(files, titles, descriptions, types);
    }

    PlaylistBuilder setEntries(String[] files, String[] titles, String[] descriptions, String[] types) {
        return addTracks(files, titles, descriptions, types);
    }

    PlaylistBuilder withTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        return addTracks(files, titles, descriptions, types);
    }

    PlaylistBuilder withResources(String[] files, String[] titles, String[] descriptions, String[] types) {
        return addTracks(files, titles, descriptions, types);
    }

    /** The same, from the ids of the four string-array resources. */
    PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId,
                              int typesResId) {
        Resources resources = context.getResources();
        // getStringArray reads the four resources right away, but the items are still made by
        // build().
        return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
    }

    /** Null when cancelled before or while building. */
    Playlist build() {
        // A builder cancelled before build() starts makes nothing.
        if (state == TaskState.CANCELLED)
            return null;
        state = TaskState.RUNNING;
        // Tracks added as lists come first, followed by the array groups in the order they were
        // added.
        List<AudioItem> items = new ArrayList<AudioItem>(tracks);
        for (int a = 0; a < arrays.size(); a += 4) {
            String[] files = arrays.get(a), titles = arrays.get(a + 1);
            String[] descriptions = arrays.get(a + 2), types = arrays.get(a + 3);
            // The files array sets the count. For example, with 3 files, 2 titles and 3
            // descriptions, the third track gets a null title. The types array must be at least as
            // long as files, or types[i] throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < files.length; i++) {
                // Checked once per track, so a cancel from another thread stops a long build
                // between two items.
                if (state == TaskState.CANCELLED)
                    return null;
                items.add(new AudioItem(i < titles.length ? titles[i] : null, files[i],
                        i < descriptions.length ? descriptions[i] : null, SourceType.parse(types[i]),
                        null, null, null));
            }
        }
        Playlist playlist = new Playlist(id, title, artist, album, comment, artwork, options, created,
                loadMode, items);
        // Repeat mode and index are set before the playlist mode, and shuffle runs last, so the
        // shuffle works on a playlist whose current index is already set.
        playlist.setRepeatMode(repeatMode);
        playlist.setCurrentIndex(currentIndex);
        playlist.setPlaylistMode(playlistMode);
        if (playlistMode == PlaylistMode.SHUFFLE)
            playlist.shuffle();
        // Locked together with cancel(): a cancel either lands before this check, and the result
        // is dropped, or it finds FINISHED and is ignored. It cannot slip in between the check and
        // the assignment.
        synchronized (this) {
            if (state == TaskState.CANCELLED)
                return null;
            state = TaskState.FINISHED;
        }
        return playlist;
    }

    synchronized void cancel() {
        // A finished build cannot be cancelled afterwards, so isCancelled stays false for a
        // playlist that was returned.
        if (state != TaskState.FINISHED)
            state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isFinished() {
        return state == TaskState.FINISHED;
    }

    // Names Audio49900 calls.

    PlaylistBuilder setResources(Context context, int filesResId, int titlesResId, int descriptionsResId,
                                 int typesResId) {
        // The alias groups below forward to the same few setters. For example, setResources,
        // a(Context, ...), addTracks(Context, ...), tracks(Context, ...) and the other resource-id
        // forms all append a four-array group.
        return setTracks(context, filesResId, titlesResId, descriptionsResId, typesResId);
    }

    // Names Audio50263 calls.

    PlaylistBuilder setName(String path) {
        return setId(path);
    }

    PlaylistBuilder setOwnerClassName(String className) {
        return setOwnerClass(className);
    }

    // Names Audio50276 calls.

    PlaylistBuilder b(String path) {
        return setId(path);
    }

    PlaylistBuilder a(String className) {
        // a(String) goes through setOwner, so in the end it writes the title field, the same as
        // setOwnerClass.
        return setOwner(className);
    }

    PlaylistBuilder a(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        return setTracks(context, filesResId, titlesResId, descriptionsResId, typesResId);
    }

    PlaylistBuilder a(PlaylistLoadMode mode) {
        return setLoadMode(mode);
    }

    PlaylistBuilder a(PlaylistMode mode) {
        return setPlaylistMode(mode);
    }

    PlaylistBuilder a(RepeatMode mode) {
        return setRepeatMode(mode);
    }

    Playlist e() {
        // Same result as build(), including null after a cancel.
        return build();
    }

    // Names Audio50691, Audio50707, Audio50709, Audio50748 and Audio50841 call.

    PlaylistBuilder addTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        return setTracks(context, filesResId, titlesResId, descriptionsResId, typesResId);
    }

    PlaylistBuilder setActivityClassName(String className) {
        return setOwnerClass(className);
    }

    PlaylistBuilder id(String path) {
        return setPath(path);
    }

    PlaylistBuilder tracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        return setTracks(context, filesResId, titlesResId, descriptionsResId, typesResId);
    }

    PlaylistBuilder loadMode(PlaylistLoadMode mode) {
        return setLoadMode(mode);
    }

    PlaylistBuilder playlistMode(PlaylistMode mode) {
        return setPlaylistMode(mode);
    }

    PlaylistBuilder repeatMode(RepeatMode mode) {
        return setRepeatMode(mode);
    }

    PlaylistBuilder owner(String className) {
        return setOwnerClass(className);
    }

    // Names Audio51387, Audio52283 and Audio52287 call.

    PlaylistBuilder fromResources(Context context, int filesResId, int titlesResId, int descriptionsResId,
                                  int typesResId) {
        return setTracks(context, filesResId, titlesResId, descriptionsResId, typesResId);
    }

    PlaylistBuilder setFolder(String path) {
        return setId(path);
    }

    PlaylistBuilder setActivityName(String className) {
        return setOwnerClass(className);
    }

    // Names that Audio53252, Audio53318, Audio53346, Audio53347 and Audio53363 call

    PlaylistBuilder expandMode(PlaylistLoadMode mode) {
        // expandMode only sets the load mode; the builder has no expand step of its own.
        return setLoadMode(mode);
    }

    PlaylistBuilder setTrackResources(Context context, int filesResId, int titlesResId, int descriptionsResId,
                                      int typesResId) {
        return setTracks(context, filesResId, titlesResId, descriptionsResId, typesResId);
    }

    PlaylistBuilder named(String path) {
        return setId(path);
    }

    PlaylistBuilder setMode(PlaylistMode mode) {
        return setPlaylistMode(mode);
    }


    // Names Audio54711, Audio55088 and Audio55090 call.

    PlaylistBuilder setKey(String path) {
        return setPath(path);
    }

    PlaylistBuilder setActivityClass(String className) {
        return setOwnerClass(className);
    }

    PlaylistBuilder setInvoker(String className) {
        return setOwnerClass(className);
    }

    PlaylistBuilder loadFromResources(Context context, int filesResId, int titlesResId, int descriptionsResId,
                                      int typesResId) {
        return setTracks(context, filesResId, titlesResId, descriptionsResId, typesResId);
    }

    // The name Audio50669 calls.

    PlaylistBuilder setLocation(String path) {
        return setId(path);
    }
}
