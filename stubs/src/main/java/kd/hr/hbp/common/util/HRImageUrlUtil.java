/*
 * Replacement for the maker's image URL helper: a stored image path becomes a full URL under the
 * image server set by the system property image.server.url; full URLs and empty values stay.
 */
package kd.hr.hbp.common.util;

public final class HRImageUrlUtil {
    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String server = System.getProperty("image.server.url", "http://localhost/image/");
        return server + (path.startsWith("/") ? path.substring(1) : path);
    }
}
