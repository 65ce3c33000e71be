/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * multipart/form-data parser for the app's uploads: a text part "data" (JSON) and file parts
 * orgfile / thumbfile / largefile.
 */
package net.brabevel.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Multipart {
    public static class Part {
        public String name = "";
        public String fileName;
        public String contentType = "";
        public byte[] body = new byte[0];

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private Multipart() {
    }

    public static String boundary(String contentType) {
        if (contentType == null)
            return null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.US).startsWith("boundary=")) {
                String b = p.substring(9).trim();
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1)
                    b = b.substring(1, b.length() - 1);
                return b;
            }
        }
        return null;
    }

    public static List<Part> parse(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break; // closing delimiter
            start = skipLine(body, start);
            // The next part ends wherever "--" and the boundary appear in the bytes, even in the
            // middle of a line, whereas the multipart standard counts a delimiter only at the
            // start of a line, right after CRLF; a CRLF or bare LF just before it is then cut from
            // the part's body.
            int next = indexOf(body, delim, start);
            if (next < 0)
                break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
                end -= 2;
            else if (end >= 1 && body[end - 1] == '\n')
                end -= 1;
            parts.add(part(body, start, end));
            pos = next;
        }
        return parts;
    }

    private static Part part(byte[] b, int start, int end) {
        Part part = new Part();
        int p = start;
        while (p < end) {
            int eol = p;
            while (eol < end && b[eol] != '\n')
                eol++;
            String line = new String(b, p, eol - p, StandardCharsets.UTF_8).replace("\r", "");
            p = Math.min(eol + 1, end);
            if (line.isEmpty())
                break;
            int colon = line.indexOf(':');
            if (colon < 0)
                continue;
            String key = line.substring(0, colon).trim().toLowerCase(Locale.US);
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-type")) {
                part.contentType = value;
            } else if (key.equals("content-disposition")) {
                part.name = param(value, "name");
                part.fileName = param(value, "filename");
            }
        }
        part.body = new byte[Math.max(0, end - p)];
        System.arraycopy(b, p, part.body, 0, part.body.length);
        return part;
    }

    private static String param(String header, String name) {
        for (String s : header.split(";")) {
            s = s.trim();
            int eq = s.indexOf('=');
            if (eq > 0 && s.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = s.substring(eq + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1)
                    v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int skipLine(byte[] b, int p) {
        while (p < b.length && b[p] != '\n')
            p++;
        return Math.min(p + 1, b.length);
    }

    private static int indexOf(byte[] b, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (b[i + j] != needle[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
