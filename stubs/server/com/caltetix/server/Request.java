/*
 * Stand-in for the app's own backend (which can't be had here): one parsed request. Parameters come
 * from the query string, a form body (new generation) or multipart text parts (old generation);
 * file parts and the cookies wap / PYCKET_ID (old generation) are kept too.
 */
package com.caltetix.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    public final StubServer server;
    public final Store store;
    public final String method;
    public final String path;
    /** The {id} segment of the path (the app's %s: the user id, empty when signed out). */
    public final String id;
    private final String host;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, Multipart.Part> files = new LinkedHashMap<String, Multipart.Part>();
    private final Map<String, String> cookies = new LinkedHashMap<String, String>();

    Request(StubServer server, HttpExchange ex, byte[] body, String id) {
        this.server = server;
        this.store = server.store;
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getPath();
        this.id = id;
        this.host = ex.getRequestHeaders().getFirst("Host");
        parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            for (Multipart.Part p : Multipart.parse(type, body)) {
                if (p.fileName != null) {
                    files.put(p.name, p);
                } else if (!params.containsKey(p.name)) {
                    params.put(p.name, p.text());
                }
            }
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) {
                    cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!k.isEmpty() && !params.containsKey(k)) {
                params.put(k, v);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** A parameter, trimmed; null when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? null : v.trim();
    }

    /** The first parameter present among these names. */
    public String param(String... names) {
        for (String n : names) {
            if (params.containsKey(n)) {
                return param(n);
            }
        }
        return null;
    }

    public boolean blank(String name) {
        String v = param(name);
        return v == null || v.isEmpty();
    }

    public int intParam(String name, int dflt) {
        try {
            return Integer.parseInt(param(name));
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    public Map<String, String> params() {
        return params;
    }

    /** The named file part, or else the first file part of the body. */
    public Multipart.Part file(String name) {
        Multipart.Part p = files.get(name);
        if (p == null && !files.isEmpty()) {
            p = files.values().iterator().next();
        }
        return p;
    }

    public String cookie(String name) {
        return cookies.get(name);
    }

    /** New generation: the user named by the path's {id}, or null. */
    public User pathUser() {
        return store.userById(id);
    }

    /** Old generation: the user signed in by the wap cookie, or null. */
    public User signedIn() {
        return store.sessionUser(cookie("wap"));
    }

    /** The scheme, host and port the client used, for URLs in answers. */
    public String base() {
        return host == null ? server.baseUrl() : "http://" + host;
    }
}
