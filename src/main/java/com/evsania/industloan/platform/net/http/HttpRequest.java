/*
 * Performs one HTTP GET or POST and reports its life cycle to a ResponseListener. Callers set the
 * URL, method, headers, params and response type, then call execute, which posts START, checks the
 * network and runs perform on a new thread. perform sends the query or body (urlencoded or
 * multipart), checks the status and either parses the body into a ResultItem or streams it to
 * fileName with PROGRESS events. Every event goes through deliver onto the main looper, so events
 * arrive in the order they were sent.
 */
package com.evsania.industloan.platform.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.net.base.DownloadResult;
import com.evsania.industloan.platform.net.base.NetError;
import com.evsania.industloan.platform.net.base.ProtocolType.ResponseEvent;
import com.evsania.industloan.platform.net.base.ResponseListener;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One HTTP call over HttpURLConnection on a worker thread. Form params go in the query (GET) or
 * the body (POST; multipart when a value is a File). Every event reaches the listener on the main
 * thread.
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";
    /**
     * 30000 ms, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 30000;
    /**
     * Bound to the main looper so deliver can be called from the worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ResponseListener listener;
    private String url;
    private ResponseDataType.HttpMethod method = ResponseDataType.HttpMethod.GET;
    private ResponseDataType responseDataType = ResponseDataType.JSON;
    private String charset = "UTF-8";
    private String fileName;
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * LinkedHashMap keeps insertion order, so params are encoded and multipart parts written in
     * the order they were added.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    public HttpRequest(ResponseListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(ResponseDataType.HttpMethod method) {
        this.method = method;
    }

    public void setResponseDataType(ResponseDataType responseDataType) {
        this.responseDataType = responseDataType;
    }

    public ResponseDataType getResponseDataType() {
        return responseDataType;
    }

    /**
     * DOWNLOAD for a FILE response, UPLOAD when a param is a File, NORMAL otherwise.
     */
    public ResponseDataType.RequestType getRequestType() {
        // The FILE check comes first, so a FILE request that also has a File param is still
        // DOWNLOAD.
        if (responseDataType == ResponseDataType.FILE) {
            return ResponseDataType.RequestType.DOWNLOAD;
        }
        return hasFile() ? ResponseDataType.RequestType.UPLOAD : ResponseDataType.RequestType.NORMAL;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * A null value is skipped; a null header too.
     */
    public void addHeader(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
    }

    public void addParam(String name, Object value) {
        // A null value is never stored, so it is left out of the query or body; a repeated name
        // replaces the earlier value in its old position.
        if (value != null) {
            params.put(name, value);
        }
    }

    public void execute() {
        // START is posted before the network check, so an offline request gives START followed by
        // NO_NETWORK and no thread is started.
        deliver(ResponseEvent.START, null);
        if (!isNetworkAvailable()) {
            deliver(ResponseEvent.NO_NETWORK, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                perform();
            }
        }, TAG).start();
    }

    private boolean isNetworkAvailable() {
        Context context = PreferenceStore.getContext();
        // With no Context stored yet in PreferenceStore the network counts as available and the
        // request is tried.
        return context == null || ActivityUtil.isNetworkConnected(context);
    }

    private void perform() {
        HttpURLConnection conn = null;
        try {
            boolean post = method == ResponseDataType.HttpMethod.POST;
            // GET carries the params in the query string; POST leaves them for the body.
            String query = post ? null : encodeParams();
            // e.g. url "a?x=1" with param y=2 becomes "a?x=1&y=2"; with no params the URL is used
            // unchanged.
            String target = query == null || query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(post ? "POST" : "GET");
            for (Map.Entry<String, String> h : headers.entrySet()) {
                // Caller headers are set first; the Content-Type set below for POST replaces any
                // caller value of that name.
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (post) {
                conn.setDoOutput(true);
                // One File param switches the whole body to multipart; otherwise the params are
                // form-urlencoded in the same charset.
                if (hasFile()) {
                    writeMultipart(conn);
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                    OutputStream out = conn.getOutputStream();
                    out.write(encodeParams().getBytes(charset));
                    out.close();
                }
            }
            // getResponseCode sends the request; any status outside 200..299 becomes ERROR with
            // the status as code and no body is read.
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                deliver(ResponseEvent.ERROR, new DownloadResult(null, new NetError(String.valueOf(status), conn.getResponseMessage()), 0, 0));
                return;
            }
            InputStream in = conn.getInputStream();
            if (responseDataType == ResponseDataType.FILE) {
                saveFile(in, conn.getContentLength());
            } else {
                String body = new String(readAll(in), charset);
                ResultItem item = null;
                try {
                    // A body that is not a JSON object still ends in SUCCESS, with a null
                    // ResultItem, so listeners see a missing result rather than an error.
                    item = new ResultItem(new JSONObject(body));
                } catch (Exception e) {
                    Logger.error(TAG, "not a JSON body from " + url);
                }
                deliver(ResponseEvent.SUCCESS, new DownloadResult(item, null, 0, 0));
            }
        } catch (Exception e) {
            Logger.error(TAG, "request failed: " + url + " " + e);
            // Any exception, including timeouts and file errors, becomes ERROR with code -1 and
            // the exception message.
            deliver(ResponseEvent.ERROR, new DownloadResult(null, new NetError("-1", String.valueOf(e.getMessage())), 0, 0));
        } finally {
            // Runs on every path, after success, an HTTP error or an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Streams the body to fileName, creating missing parent directories first; total is the
     * Content-Length, -1 when the server sent none.
     */
    private void saveFile(InputStream in, long total) throws IOException {
        File file = new File(fileName);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        long done = 0;
        int last = -1;
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // PROGRESS is posted only when the whole percent changes: for total 10000 and
                // 8192-byte reads, 81% then 100%, two events. With no length, percent stays -1,
                // equal to the initial last, so no PROGRESS is posted.
                int percent = total > 0 ? (int) (done * 100 / total) : -1;
                if (percent != last) {
                    last = percent;
                    deliver(ResponseEvent.PROGRESS, new DownloadResult(null, null, total, done));
                }
            }
        } finally {
            out.close();
            in.close();
        }
        // The saved file's path is the result; when the length was unknown, total falls back to
        // the bytes written.
        deliver(ResponseEvent.SUCCESS, new DownloadResult(file.getAbsolutePath(), null, total > 0 ? total : done, done));
    }

    private void writeMultipart(HttpURLConnection conn) throws IOException {
        // A random boundary, so it is unlikely to appear inside the sent content.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Only file sizes are summed, so PROGRESS counts file bytes, not part headers or text
        // fields.
        long total = 0;
        for (Object value : params.values()) {
            if (value instanceof File) {
                total += ((File) value).length();
            }
        }
        OutputStream out = conn.getOutputStream();
        long done = 0;
        for (Map.Entry<String, Object> p : params.entrySet()) {
            out.write(("--" + boundary + "\r\n").getBytes(charset));
            if (p.getValue() instanceof File) {
                File file = (File) p.getValue();
                out.write(("Content-Disposition: form-data; name=\"" + p.getKey() + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Posted after every chunk, unlike downloads, which post only when the
                        // percent changes.
                        deliver(ResponseEvent.PROGRESS, new DownloadResult(null, null, total, done));
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n").getBytes(charset));
                out.write(String.valueOf(p.getValue()).getBytes(charset));
            }
            out.write("\r\n".getBytes(charset));
        }
        // The closing delimiter ends the multipart body after the last part.
        out.write(("--" + boundary + "--\r\n").getBytes(charset));
        out.close();
    }

    private boolean hasFile() {
        for (Object value : params.values()) {
            if (value instanceof File) {
                return true;
            }
        }
        return false;
    }

    private String encodeParams() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> p : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are URL-encoded in charset after String.valueOf, e.g. "a b" becomes
            // "a+b".
            sb.append(URLEncoder.encode(p.getKey(), charset)).append('=')
                    .append(URLEncoder.encode(String.valueOf(p.getValue()), charset));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private void deliver(final ResponseEvent event, final DownloadResult result) {
        // Posting keeps events in call order on the main thread; with a null listener they are
        // dropped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResponse(event, result);
                }
            }
        });
    }
}
