/*
 * parse strips HTML tags, splits the text into the seven fields and builds StreamMetadata with
 * arguments in the order title, status, bitrate, current, peak, max, unique.
 */
package application.khassida.touba.com;

/**
 * Reads a SHOUTcast server's status page, STATUS_PAGE on the stream's host and port. Its body
 * holds seven comma-separated fields: current listeners, stream status (1 up, 0 down), peak
 * listeners, max listeners, unique listeners, bitrate in kbit/s and the song title, which may
 * itself hold commas.
 */
final class MetadataParser {

    static final String STATUS_PAGE = "/7.html";

    /** A page that doesn't hold the seven fields gives StreamMetadata.empty(). */
    static StreamMetadata parse(String page) {
        // The limit 7 keeps commas in the last field: "<body>12,1,40,100,30,128,A, B</body>" gives
        // title "A, B" with 12 current, 40 peak, 100 max, 30 unique and bitrate 128.
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return StreamMetadata.empty();
        }
        try {
            return new StreamMetadata(fields[6], number(fields[1]), number(fields[5]),
                    number(fields[0]), number(fields[2]), number(fields[3]), number(fields[4]));
        } catch (NumberFormatException e) {
            // A non-numeric count, an empty one included, falls back to empty.
            return StreamMetadata.empty();
        }
    }

    private static int number(String field) {
        // trim lets " 12 " parse; the title keeps its own spaces, apart from the whole-page trim.
        return Integer.parseInt(field.trim());
    }
}
