/*
 * Holder for parsed stream tags. Every text field starts as an empty string and items as an empty
 * list, so readers need no null checks.
 */
package application.khassida.touba.com;

import java.util.ArrayList;
import java.util.List;

final class StreamMetadata2 {
    
    final MetadataParser owner;
    
    String title;
    String artist;
    String album;
    String comment;
    List items;
    
    private StreamMetadata2(final MetadataParser owner) {
        this.owner = owner;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.comment = "";
        this.items = new ArrayList();
    }

    StreamMetadata2(final MetadataParser owner, final byte b) {
        this(owner);
    }
}
