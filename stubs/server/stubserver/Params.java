// Part of the stand-in for the game's server; not the real server.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The params of one request, read from the query string and a URL-encoded or multipart body, each
 * kept as its raw bytes.
 */
final class Params {
    private final Map<String, byte[]> values = new HashMap<String, byte[]>();

    Params(String query, String contentType, byte[] body) {
        readUrlEncoded(query);
        // ISO-8859-1 keeps each byte as one char, so file parts come back unchanged
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            readMultipart(contentType.substring(contentType.indexOf("boundary=") + 9), text);
        } else {
            readUrlEncoded(text);
        }
    }

    /** The value as UTF-8 text, or "" when it is missing. */
    String text(String name) {
        byte[] value = values.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    boolean has(String name) {
        return values.containsKey(name);
    }

    byte[] bytes(String name) {
        return values.get(name);
    }

    Set<String> names() {
        return values.keySet();
    }

    private void readUrlEncoded(String data) {
        if (data == null) {
            return;
        }
        for (String pair : data.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)
                                .getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // Each part: "--boundary", CRLF, headers naming the param, a blank line, the content, CRLF.
    private void readMultipart(String boundary, String body) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int name = part.indexOf("; name=\"") + 8;
            int content = part.indexOf("\r\n\r\n") + 4;
            if (name >= 8 && content >= 4 && part.endsWith("\r\n")) {
                values.put(part.substring(name, part.indexOf('"', name)),
                        part.substring(content, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }
}
