// Stand-in for the IDE platform's BrowserUtil: there is no browser here, so the URL is printed.
package com.intellij.ide;

import java.net.URI;

public final class BrowserUtil {
    private BrowserUtil() {
    }

    public static void browse(String url) {
        System.out.println("browse: " + url);
    }

    public static void browse(URI uri) {
        browse(uri.toString());
    }
}
