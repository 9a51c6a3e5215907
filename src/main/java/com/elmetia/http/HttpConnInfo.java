/*
 * Builds one HTTP request and turns the reply into a Response. Setters and addParam fill the
 * fields under the object's lock. request passes the work to a shared daemon pool, where send
 * copies the params, picks a body (raw text, then multipart, then URL-encoded form), reads the
 * reply and parses it as JSON. The result goes back to the main thread through ManagerHub, or
 * through a main-looper Handler when there is no hub, and ResponseDispatcher hands it to the
 * listener. A JSON "code" of 0 means success; a failed connection or an unreadable reply becomes
 * ERROR_NETWORK.
 */
package com.elmetia.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmetia.network.ManagerHub;
import com.elmetia.network.MessageHandler;
import com.elmetia.network.Response;
import com.elmetia.network.ResponseDispatcher;
import com.elmetia.network.ResponseListener;
import com.elmetia.network.ResponseParser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP request: the URL, its query or post params and the callback. request() returns at once;
 * the request goes out on a worker thread with the params the conn holds. The reply is delivered on
 * the main thread as a Response.
 */
public class HttpConnInfo {
    /** Error code of a reply that never came or could not be read. */
    public static final int ERROR_NETWORK = -1;

    /**
     * Milliseconds: 10 s to connect and 20 s to wait for data. Passing either throws, and the
     * request ends as an ERROR_NETWORK response.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    /**
     * A cached pool starts a thread per concurrent request and reuses idle ones; daemon threads do
     * not keep the JVM alive for a request still in flight.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "elmetia-http");
        t.setDaemon(true);
        return t;
    });

    private final String url;
    /**
     * Insertion order is kept, so params are encoded in the order they were put.
     */
    private LinkedHashMap<String, Object> queryParams;
    private LinkedHashMap<String, Object> postParams;
    private boolean multipart;
    private String body;

    public HttpConnInfo(String url) {
        this.url = url;
    }

    public synchronized void setQueryParams(LinkedHashMap<String, Object> params) {
        queryParams = params;
    }

    /**
     * The caller's map is kept by reference, so it can still change until send copies it.
     */
    public synchronized void setPostParams(LinkedHashMap<String, Object> params) {
        postParams = params;
    }

    /** Sends the post params as multipart/form-data; byte[] values become file parts. */
    public synchronized void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    /** Adds a param to the post params when there are any, else to the query params. */
    public synchronized void addParam(String key, String value) {
        // Existing post params take the new param even when empty; it is written into the map the
        // caller passed.
        if (postParams != null) {
            postParams.put(key, value);
        } else {
            if (queryParams == null) {
                queryParams = new LinkedHashMap<String, Object>();
            }
            queryParams.put(key, value);
        }
    }

    /**
     * True if either map holds the key, whichever way the request will be sent.
     */
    synchronized boolean hasParam(String key) {
        return (postParams != null && postParams.containsKey(key))
                || (queryParams != null && queryParams.containsKey(key));
    }

    public synchronized boolean hasBody() {
        return body != null;
    }

    public synchronized String getBody() {
        return body;
    }

    /** A raw body is posted as text instead of the post params. */
    public synchronized void setBody(String body) {
        this.body = body;
    }

    /**
     * Hands the request to a worker and returns; the params must all be set before this call.
     */
    public void request(final int requestType, final ResponseParser parser,
            final ResponseListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // send turns failures into Responses rather than throwing, so the listener is
                // called for each request.
                final Response response = send(requestType, parser);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ResponseDispatcher.dispatch(response, listener);
                    }
                });
            }
        });
    }

    // Through ManagerHub when it exists, else through a main-looper Handler
    private static void runOnMain(final Runnable task) {
        ManagerHub hub = ManagerHub.getInstance();
        if (hub != null) {
            // The message itself is ignored; the hub only provides the hop to the main thread.
            hub.send(new MessageHandler() {
                @Override
                public void handleMessage(Message msg) {
                    task.run();
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    private Response send(int requestType, ResponseParser parser) {
        LinkedHashMap<String, Object> query;
        LinkedHashMap<String, Object> post;
        String rawBody;
        boolean asMultipart;
        // Copies the fields under the lock, so a setter called on another thread while the request
        // goes out cannot change it partway.
        synchronized (this) {
            query = queryParams == null ? null : new LinkedHashMap<String, Object>(queryParams);
            post = postParams == null ? null : new LinkedHashMap<String, Object>(postParams);
            rawBody = body;
            // byte[] values can only go as file parts, so they turn multipart on
            asMultipart = multipart || (post != null && hasBytes(post));
        }
        HttpURLConnection conn = null;
        byte[] data;
        try {
            String fullUrl = url;
            if (query != null && !query.isEmpty()) {
                fullUrl += (url.contains("?") ? "&" : "?") + encode(query);
            }
            conn = (HttpURLConnection) new URL(fullUrl).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // A raw body wins, and the post params are then not sent; with no body and no post
            // params nothing is written, so the request stays a GET.
            if (rawBody != null) {
                write(conn, "text/plain; charset=UTF-8", rawBody.getBytes(StandardCharsets.UTF_8));
            } else if (post != null && asMultipart) {
                // The boundary is random per request so it is unlikely to occur inside the
                // content.
                String boundary = "----elmetia" + UUID.randomUUID().toString().replace("-", "");
                write(conn, "multipart/form-data; boundary=" + boundary, multipart(post, boundary));
            } else if (post != null) {
                write(conn, "application/x-www-form-urlencoded; charset=UTF-8",
                        encode(post).getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // A status of 400 or more reads the error stream, so a server's JSON error is still
            // parsed; a null stream gives empty data, which then fails as "Bad response from
            // server".
            InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
            data = in == null ? new byte[0] : readAll(in);
        } catch (Exception e) {
            // Covers timeouts, bad URLs and I/O errors: not successful, code -1, with the
            // exception's message appended.
            Response response = new Response(requestType, false, ERROR_NETWORK);
            response.setParser(parser);
            response.setMessage("Network error: " + e.getMessage());
            return response;
        } finally {
            if (conn != null) {
                // Runs on the early return too, after the body has been read in full.
                conn.disconnect();
            }
        }

        JSONObject json;
        try {
            // The reply must be one JSON object in UTF-8; an empty body or a JSON array fails
            // here.
            json = new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Response response = new Response(requestType, false, ERROR_NETWORK);
            response.setParser(parser);
            response.setRawData(data);
            response.setMessage("Bad response from server");
            return response;
        }
        // A reply without "code" counts as ERROR_NETWORK and so as failed; for example
        // {"code":0,"message":"ok"} succeeds, with message "ok".
        int code = json.optInt("code", ERROR_NETWORK);
        Response response = new Response(requestType, code == 0, code);
        response.setParser(parser);
        response.setJsonData(json);
        response.setRawData(data);
        response.setMessage(json.optString("message"));
        // Only these three codes set token lost; every other code leaves it false.
        response.setTokenLost(code == 150101 || code == 150102 || code == 150104);
        return response;
    }

    private static boolean hasBytes(Map<String, Object> params) {
        for (Object value : params.values()) {
            if (value instanceof byte[]) {
                return true;
            }
        }
        return false;
    }

    private static void write(HttpURLConnection conn, String contentType, byte[] content)
            throws IOException {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        // Sets Content-Length to the exact byte count, so the body is streamed without chunking.
        conn.setFixedLengthStreamingMode(content.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(content);
        } finally {
            out.close();
        }
    }

    // key=value pairs joined by &, both URL-encoded; null becomes "null" as in the signature
    private static String encode(Map<String, Object> params) throws IOException {
        // For example {a="x y", b=null} gives "a=x+y&b=null"; URLEncoder turns a space into "+".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Each part is "--boundary", its headers, a blank line, the value and CRLF; "--boundary--"
     * closes the body. A byte[] value is sent as a file named after its key, typed
     * application/octet-stream.
     */
    private static byte[] multipart(Map<String, Object> params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(key).append('"');
            if (value instanceof byte[]) {
                head.append("; filename=\"").append(key).append("\"\r\n");
                head.append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                out.write((byte[]) value);
            } else {
                head.append("\r\n\r\n").append(String.valueOf(value));
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4096-byte blocks until read returns -1; the finally closes the stream even
            // when a read throws.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
