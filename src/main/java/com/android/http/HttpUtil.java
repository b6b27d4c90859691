/*
 * Sends blocking HTTP GET and form-encoded POST requests with HttpURLConnection and reports
 * through a ResponseCallback. onResponse receives the open connection on status 200; onError gets
 * the status and message for other codes, or 0 and the exception text for any thrown Exception or
 * Error. A 301 or 302 is followed by recursing on the Location header. The connection is
 * disconnected in finally after the callback returns, so the response must be read inside
 * onResponse.
 */
package com.android.http;

import com.android.common.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpUtil {
    /**
     * An IOException thrown from onResponse is caught by post and get and reported as onError(0,
     * ...), so onError can follow onResponse for the same request.
     */
    public interface ResponseCallback {
        void onResponse(HttpURLConnection conn) throws IOException;

        void onError(int error, String message);
    }

    static {
        // Process-wide setting: same-protocol redirects are followed inside the connection, and a
        // 301/302 that still reaches post or get, such as one that switches between http and
        // https, is handled by recursion.
        HttpURLConnection.setFollowRedirects(true);
    }

    /**
     * Appends args as pairs, using "&" when url already has a query and "?" otherwise, then drops
     * the trailing "&". Example: "base?a=1" with "k", "v w" gives "base?a=1&k=v+w".
     */
    private static String buildUrl(String url, String... args) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder(url);
        builder.append(url.contains("?") ? "&" : "?");
        for (int i = 0; i < args.length; i += 2) {
            builder.append(URLEncoder.encode(args[i], "UTF-8"));
            builder.append("=");
            builder.append(URLEncoder.encode(args[i + 1], "UTF-8"));
            builder.append("&");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Joins params as "k1=v1&k2=v2", URL-encoded, in HashMap iteration order. Returns null for an
     * empty map, so no body is written.
     */
    private static String buildQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
        if (params.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String name : params.keySet()) {
                sb.append(URLEncoder.encode(name, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(params.get(name), "UTF-8"));
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
        return null;
    }

    /**
     * Replaces the default socket factory for every HttpsURLConnection created afterwards, on each
     * https request. A failure is only printed, and the request goes on with the previous default.
     */
    private static void initSsl() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // default trust managers, so server certificates are verified
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends map as a form body. On 301/302 the whole request is repeated against the Location
     * header, with the same body and callback.
     */
    public static void post(String url, final int timeout, final ResponseCallback responseCallback, final HashMap<String, String> map) {
        HttpURLConnection conn = null;
        try {
            Logger.log("Http#post url: " + url);
            URL requestUrl = new URL(url);
            if (url.startsWith("https")) {
                initSsl();
            }
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");

            // Connects and writes the body before getResponseCode reads the reply.
            writeBody(map, conn);

            int code = conn.getResponseCode();
            if (code == 200) {
                if (responseCallback != null) {
                    responseCallback.onResponse(conn);
                }
            } else if (code == 301 || code == 302) {
                url = conn.getHeaderField("Location");
                conn.disconnect();
                post(url, timeout, responseCallback, map);
            } else {
                if (responseCallback != null) {
                    responseCallback.onError(code, conn.getResponseMessage());
                }
            }
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            if (responseCallback != null) {
                responseCallback.onError(0, ex.toString());
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * args are added to the query only when there are at least two entries. On 301/302 the
     * Location header, which carries its own query, is requested as it is.
     */
    public static void get(String url, final int timeout, final ResponseCallback responseCallback, final String... args) {
        HttpURLConnection conn = null;
        try {
            // Fewer than two entries are ignored; pairs are consumed two at a time.
            if (args != null && args.length > 1) {
                url = buildUrl(url, args);
            }
            Logger.log("Http#get url: " + url);
            URL requestUrl = new URL(url);
            if (url.startsWith("https")) {
                initSsl();
            }
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("GET");
            conn.connect();

            int code = conn.getResponseCode();
            if (code == 200) {
                if (responseCallback != null) {
                    responseCallback.onResponse(conn);
                }
            } else if (code == 301 || code == 302) {
                url = conn.getHeaderField("Location");
                conn.disconnect();
                get(url, timeout, responseCallback);
            } else {
                if (responseCallback != null) {
                    responseCallback.onError(code, conn.getResponseMessage());
                }
            }
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            if (responseCallback != null) {
                responseCallback.onError(0, ex.toString());
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Headers are set before connect(), since request properties cannot be changed once the
     * connection is made. A null or empty map sends the request with no body.
     */
    private static void writeBody(HashMap<String, String> map, HttpURLConnection conn) throws IOException {
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("charset", "utf-8");
        conn.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36");
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.connect();

        if (map != null) {
            String query = buildQuery(map);
            if (query != null) {
                conn.getOutputStream().write(query.getBytes());
            }
        }
    }
}
