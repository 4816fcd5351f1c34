package com.caltetix.marsbase.utils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The server setting: where the Java system property caltetix.server is set (e.g.
 * http://127.0.0.1:8181), every request goes to that scheme, host and port with its own path and
 * query; unset, the code's URLs stand.
 */
public class ServerSetting {
    public static final String PROPERTY = "caltetix.server";

    public static String rewrite(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        try {
            URL original = new URL(url);
            String query = original.getQuery() == null ? "" : "?" + original.getQuery();
            return server.replaceAll("/+$", "") + original.getPath() + query;
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
