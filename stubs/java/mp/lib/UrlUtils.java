// Stand-in for the Fortumo payment SDK's URL helper: the URL is used as given.
package mp.lib;

public final class UrlUtils {
    private UrlUtils() {
    }

    public static String resolveUrl(String url) {
        return url;
    }
}
