/*
 * Maps a file path or URL to a MIME type by its extension alone.
 */
package util;

import android.webkit.MimeTypeMap;

public class MimeTypes {
    /** The MIME type of a file by its extension; any type where it has none known. */
    public static String getMimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        // photo.png gives image/png; an extension with no known mapping gives null, and so the
        // wildcard.
        return type == null ? "*/*" : type;
    }
}
