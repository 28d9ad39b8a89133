/*
 * Helpers for reading values from an XmlPullParser: the current element's text, or an attribute's
 * value by name.
 */
package application.khassida.touba.com;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils {
    /**
     * nextText normally leaves the parser on END_TAG (event 3). If it is anywhere else, nextTag
     * moves it on, so the caller resumes after the element.
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String value = parser.nextText();
        if (parser.getEventType() != 3) {
            parser.nextTag();
        }
        return value;
    }

    /**
     * Returns an empty string for a null or empty name, or when no attribute matches. The first
     * case-insensitive match wins.
     */
    public static String readAttribute(XmlPullParser parser, String attributeName) {
        String result = "";
        if (attributeName == null || "".equals(attributeName)) {
            return result;
        }
        int attributes = parser.getAttributeCount();
        for (int i = 0; i < attributes; i++) {
            if (attributeName.equalsIgnoreCase(parser.getAttributeName(i))) {
                result = parser.getAttributeValue(i);
                break;
            }
        }
        return result;
    }
}
