/*
 * Immutable value for one playlist track, carried between components as a Parcel or as JSON with
 * the same seven fields. Behaviour comes from SourceType: ASSET is a bundled file, URL is the one
 * cacheable kind, and any type other than ASSET counts as remote. Comparisons use type, URI and
 * title together. Most methods are aliases grouped by the screens that call them, and each returns
 * a field or the result of isAsset, isRemote, isCacheable or isSameAs.
 */
package application.khassida.touba.com;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A track of a playlist. The URI is a file name in the playlist's folder for a bundled track, or
 * an address for a remote file or a stream. Artist, album and year hold a station's name, region
 * and country where a track has them.
 */
final class AudioItem implements Parcelable {

    /**
     * All final, so an item never changes once built; a new state means a new AudioItem.
     */
    private final String title, uri, description, artist, album, year;
    private final SourceType type;

    AudioItem(String title, String uri, String description, SourceType type,
              String artist, String album, String year) {
        this.title = title;
        this.uri = uri;
        this.description = description;
        this.type = type;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /** A track of no playlist: no title, URI or description. */
    static AudioItem empty() {
        // ASSET makes the empty item local, so isRemote and every URI-showing alias answer false
        // for it.
        return new AudioItem(null, null, null, SourceType.ASSET, null, null, null);
    }

    static AudioItem createEmpty() {
        return empty();
    }

    String getTitle() {
        return title;
    }

    /** The track's file name or address; its one caller reads it as the URI. */
    String getName() {
        return getUri();
    }

    String getUri() {
        return uri;
    }

    String getUrl() {
        return getUri();
    }

    String getKey() {
        return getUri();
    }

    String getPath() {
        return getUri();
    }

    String getDescription() {
        return description;
    }

    String getDetails() {
        return getDescription();
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    SourceType getType() {
        return type;
    }

    SourceType getSource() {
        return getType();
    }

    SourceType getTrackType() {
        return getType();
    }

    SourceType getSourceType() {
        return getType();
    }

    boolean isAsset() {
        return type == SourceType.ASSET;
    }

    boolean isRemote() {
        return !isAsset();
    }

    /** Only a remote file can be downloaded to the cache; a stream has no end. */
    boolean isCacheable() {
        // Example: a URL item is cacheable and remote; a remote item of any other type is remote
        // but never cacheable; an ASSET item is neither.
        return type == SourceType.URL;
    }

    boolean isDownloadable() {
        return isCacheable();
    }

    /** Where a download of this track lands in the cache. */
    java.io.File getCacheFile() {
        // Only the path is computed; the file may not exist, which AudioService checks before
        // playing from it.
        return new java.io.File(AudioCacheMap.filePath(uri));
    }

    /** Same URI, type and title. */
    boolean isSameAs(AudioItem other) {
        // Description, artist, album and year are ignored, so two items that differ only there are
        // the same track. Null URIs or titles match each other through equal.
        return other != null && type == other.type && equal(uri, other.uri) && equal(title, other.title);
    }

    boolean isSameItem(AudioItem other) {
        return isSameAs(other);
    }

    /**
     * Null-safe equality: two nulls are equal, but a null and a value are not.
     */
    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * org.json drops a key whose value is null, so unset fields are simply absent, and fromJson
     * turns an absent key back into null. type must not be null here.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("title", title).put("uri", uri).put("description", description)
                .put("type", type.name()).put("artist", artist).put("album", album).put("year", year);
    }

    /**
     * The type key must name a SourceType constant; if it is absent, optString gives an empty
     * string and valueOf throws IllegalArgumentException.
     */
    static AudioItem fromJson(JSONObject json) {
        return new AudioItem(json.optString("title", null), json.optString("uri", null),
                json.optString("description", null), SourceType.valueOf(json.optString("type")),
                json.optString("artist", null), json.optString("album", null), json.optString("year", null));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in CREATOR; type is written by name and must not
     * be null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(uri);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order: title,
            // uri, description, type, artist, album, year.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    SourceType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    // Names Audio49900 calls.

    /** A remote file or a stream: its address means something to the one it is shared with. */
    boolean isLink() {
        return isRemote();
    }

    /**
     * A null first item never matches, even when both are null; isSame below treats two nulls as
     * the same.
     */
    static boolean isSameTrack(AudioItem a, AudioItem b) {
        return a != null && a.isSameAs(b);
    }

    /**
     * An id made of the URI alone, looser than isSameAs, which also checks type and title.
     */
    String getId() {
        return getUri();
    }

    boolean matches(AudioItem other) {
        return isSameAs(other);
    }

    // Names Audio49827 calls.

    static boolean isSameItem(AudioItem a, AudioItem b) {
        return isSameTrack(a, b);
    }

    boolean isUrlShareable() {
        return isLink();
    }

    // Names Audio50263 calls.

    boolean shouldShareUri() {
        return isLink();
    }

    SourceType getStreamType() {
        return getType();
    }

    static boolean matches(AudioItem a, AudioItem b) {
        return isSameTrack(a, b);
    }

    // Names Audio50276 calls.

    static boolean a(AudioItem a, AudioItem b) {
        // Overloaded by arity: this two-argument a compares two items, the no-argument a returns
        // the empty item, and the one-argument a compares with this item.
        return isSameTrack(a, b);
    }

    String b() {
        return getUri();
    }

    String c() {
        return getTitle();
    }

    SourceType e() {
        return getType();
    }

    String f() {
        return getAlbum();
    }

    String g() {
        return getArtist();
    }

    String h() {
        return getYear();
    }

    boolean i() {
        return isAsset();
    }

    boolean j() {
        return isLink();
    }

    boolean l() {
        return isCacheable();
    }

    // Names Audio50691, Audio50707, Audio50709, Audio50748 and Audio50841 call.

    String getDisplayName() {
        return getTitle();
    }

    static AudioItem none() {
        return empty();
    }

    String getFriendlyName() {
        return getTitle();
    }

    /**
     * The numbered friendly titles return album, artist and description in turn, not titles.
     */
    String getFriendlyTitle2() {
        return getAlbum();
    }

    String getFriendlyTitle3() {
        return getArtist();
    }

    String getFriendlyTitle4() {
        return getDescription();
    }

    /** A remote file or a stream: its address means something to the one it is shared with. */
    boolean getIsStreaming() {
        return isRemote();
    }

    static boolean areSame(AudioItem a, AudioItem b) {
        return isSameItem(a, b);
    }

    boolean isSameTrack(AudioItem other) {
        return isSameAs(other);
    }

    static AudioItem a() {
        return empty();
    }

    boolean a(AudioItem other) {
        return isSameAs(other);
    }

    String d() {
        return getDescription();
    }

    static boolean areEqual(AudioItem a, AudioItem b) {
        return isSameItem(a, b);
    }

    /**
     * Both report only whether the item is remote; no description is checked.
     */
    boolean hasDetail() {
        return isRemote();
    }

    boolean hasSubtitle() {
        return isRemote();
    }

    // Names Audio50917, Audio51035, Audio51387, Audio52283 and Audio52287 call.

    /** A remote track's address means something to a listener; a bundled file's name does not. */
    boolean isUriShown() {
        return isRemote();
    }

    SourceType getLocation() {
        return getType();
    }

    /**
     * Unlike isSameTrack, two nulls count as the same item here; a null and a value do not.
     */
    static boolean isSame(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameAs(b);
    }

    boolean showUri() {
        return isUriShown();
    }

    boolean showsUri() {
        return isUriShown();
    }

    boolean isLocal() {
        return isAsset();
    }


    // Names that Audio53252, Audio53318, Audio53346, Audio53347 and Audio53363 call

    SourceType getStreamInfo() {
        return getType();
    }

    /** A remote file's or a stream's address is shown and shared with its title. */
    boolean isUrlVisible() {
        return isRemote();
    }

    String getInfo() {
        return getDescription();
    }

    boolean hasShareableUri() {
        return isUrlVisible();
    }

    boolean isSame(AudioItem other) {
        return isSameAs(other);
    }

    boolean isShowUri() {
        return isUrlVisible();
    }

    // The names the screens Audio53365, Audio54386, Audio54387 and Audio54710 call.

    boolean shouldShowUri() { return isRemote(); }
    /**
     * These and shouldShowUri above all answer isRemote, so an ASSET item never exposes its file
     * name.
     */
    boolean isUriShared() { return isRemote(); }
    boolean shouldAppendUri() { return isRemote(); }
    boolean isStreamable() { return isRemote(); }
    SourceType getDurationType() { return getType(); }

    // Names Audio54711, Audio55088 and Audio55090 call.

    boolean hasSource() {
        return isLink();
    }

    SourceType getPlaybackMode() {
        return getType();
    }

    // Names Audio50669 calls.

    String getSubtitle() {
        return getDescription();
    }

    /**
     * True for every URL item, whether or not its cache file already exists.
     */
    boolean needsDownload() {
        return isCacheable();
    }
}
