// Part of the stand-in for the game's server (GAPS §6); not the real server.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The params of one request, read from the query string, a URL-encoded body or a multipart body.
 * Each value is kept as text (UTF-8) and as its raw bytes; file parts are noted.
 */
final class Params {
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final Map<String, byte[]> raw = new LinkedHashMap<String, byte[]>();
    private final Set<String> files = new HashSet<String>();

    Params(String query, String contentType, byte[] body) {
        if (query != null) {
            readUrlEncoded(query.getBytes(StandardCharsets.ISO_8859_1));
        }
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (body.length == 0) {
            return;
        }
        if (type.startsWith("multipart/form-data")) {
            readMultipart(boundaryOf(contentType), body);
        } else if (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded")) {
            readUrlEncoded(body);
        }
    }

    String get(String name) {
        return values.get(name);
    }

    /** The value, or "" when it is missing. */
    String text(String name) {
        String value = values.get(name);
        return value == null ? "" : value;
    }

    boolean has(String name) {
        return values.containsKey(name);
    }

    byte[] bytes(String name) {
        return raw.get(name);
    }

    boolean isFile(String name) {
        return files.contains(name);
    }

    Set<String> names() {
        return values.keySet();
    }

    private void put(String name, byte[] value) {
        values.put(name, new String(value, StandardCharsets.UTF_8));
        raw.put(name, value);
    }

    private void readUrlEncoded(byte[] data) {
        int start = 0;
        for (int i = 0; i <= data.length; i++) {
            if (i == data.length || data[i] == '&') {
                if (i > start) {
                    int eq = start;
                    while (eq < i && data[eq] != '=') {
                        eq++;
                    }
                    String name = new String(decode(data, start, eq), StandardCharsets.UTF_8);
                    put(name, eq < i ? decode(data, eq + 1, i) : new byte[0]);
                }
                start = i + 1;
            }
        }
    }

    private static byte[] decode(byte[] data, int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = from; i < to; i++) {
            byte b = data[i];
            if (b == '+') {
                out.write(' ');
            } else if (b == '%' && i + 2 < to && Character.digit(data[i + 1], 16) >= 0
                    && Character.digit(data[i + 2], 16) >= 0) {
                out.write(Character.digit(data[i + 1], 16) * 16 + Character.digit(data[i + 2], 16));
                i += 2;
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    private static String boundaryOf(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                String b = piece.substring(9);
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return "";
    }

    private void readMultipart(String boundary, byte[] body) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int end = indexOf(body, next, contentStart);
            if (end < 0) {
                break;
            }
            String name = attribute(headers, "name");
            if (name != null) {
                put(name, Arrays.copyOfRange(body, contentStart, end));
                if (attribute(headers, "filename") != null) {
                    files.add(name);
                }
            }
            at = end + 2;
        }
    }

    private static String attribute(String headers, String attr) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(attr + "=")) {
                    String v = piece.substring(attr.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
