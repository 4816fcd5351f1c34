/*
 * Stand-in for the app's own backend (which can't be had here): a small multipart/form-data parser
 * for the bodies the old generation's BaseHttpHelper (httpmime text and file parts) and the image
 * upload send.
 */
package com.caltetix.server;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Multipart {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";]+)", Pattern.CASE_INSENSITIVE);

    /** One part: a text field (fileName null) or a file. */
    public static final class Part {
        public String name;
        public String fileName;
        public String contentType;
        public byte[] data;

        public String text() {
            Charset cs = StandardCharsets.UTF_8;
            if (contentType != null) {
                Matcher m = CHARSET.matcher(contentType);
                if (m.find() && Charset.isSupported(m.group(1))) {
                    cs = Charset.forName(m.group(1));
                }
            }
            return new String(data, cs);
        }
    }

    private Multipart() {
    }

    public static List<Part> parse(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<Part>();
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) {
            return parts;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // "--" after the boundary ends the body
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLine(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            // the part ends with CRLF before the next boundary
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            Part p = readPart(body, start, end);
            if (p != null) {
                parts.add(p);
            }
            pos = next;
        }
        return parts;
    }

    private static Part readPart(byte[] b, int from, int to) {
        Part p = new Part();
        int i = from;
        // headers up to an empty line
        while (i < to) {
            int eol = i;
            while (eol < to && b[eol] != '\n') {
                eol++;
            }
            String line = new String(b, i, eol - i, StandardCharsets.UTF_8).trim();
            i = Math.min(eol + 1, to);
            if (line.isEmpty()) {
                break;
            }
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                Matcher m = NAME.matcher(line);
                if (m.find()) {
                    p.name = m.group(1);
                }
                m = FILE.matcher(line);
                if (m.find()) {
                    p.fileName = m.group(1);
                }
            } else if (lower.startsWith("content-type:")) {
                p.contentType = line.substring(13).trim();
            }
        }
        if (p.name == null) {
            return null;
        }
        p.data = Arrays.copyOfRange(b, i, Math.max(i, to));
        return p;
    }

    private static int skipLine(byte[] b, int i) {
        while (i < b.length && b[i] != '\n') {
            i++;
        }
        return i + 1;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
