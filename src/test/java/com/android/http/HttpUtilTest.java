/*
 * Runs the JDK's HttpServer on a free loopback port and checks HttpUtil and HttpTask against it.
 * It covers query and form encoding, redirects, an error status, a refused connection, a read
 * timeout, and how a task's fields choose GET or POST. The echo handler returns the method, the
 * raw query and the body, so each expected string shows exactly what was sent. Results are checked
 * right after each call returns, so HttpUtil is expected to call back before returning.
 */
package com.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private HttpServer server;
    private String base;

    /**
     * Keeps the last response body, or the error.
     */
    private static class Recorder implements HttpUtil.ResponseCallback {
        /**
         * Overwritten by every call, so each assertion sees only the latest outcome.
         */
        String result;

        @Override
        public void onResponse(HttpURLConnection conn) throws IOException {
            result = read(conn.getInputStream());
        }

        @Override
        public void onError(int error, String message) {
            result = "error " + error;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        // The declared length is the UTF-8 byte count, not the character count.
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the real port after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the method, the query and the body.
        server.createContext("/echo", exchange -> reply(exchange, 200, exchange.getRequestMethod() + " "
                + exchange.getRequestURI().getRawQuery() + " " + read(exchange.getRequestBody())));
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", base + "/echo?moved=1");
            reply(exchange, 302, "");
        });
        server.createContext("/again", exchange -> {
            // Passes the query on, so the followed request keeps a=1.
            exchange.getResponseHeaders().add("Location", base + "/echo?" + exchange.getRequestURI().getRawQuery());
            reply(exchange, 301, "");
        });
        server.createContext("/silent", exchange -> {
            try {
                // Sleeps past the 300 ms read timeout used below, so the client gives up before
                // the reply comes.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            reply(exchange, 200, "late");
        });
        server.createContext("/missing", exchange -> reply(exchange, 404, "no"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAndPostReachTheServer() {
        Recorder recorder = new Recorder();
        // Varargs are name and value pairs in order, so "a", "1", "b", "2" becomes a=1&b=2; the
        // body is empty, which leaves the trailing space.
        HttpUtil.get(base + "/echo", 5000, recorder, "a", "1", "b", "2");
        assertEquals("GET a=1&b=2 ", recorder.result);

        HashMap<String, String> form = new HashMap<>();
        form.put("k", "v");
        HttpUtil.post(base + "/echo", 5000, recorder, form);
        // A POST carries the form in its body, so the echoed query is null.
        assertEquals("POST null k=v", recorder.result);

        HttpUtil.get(base + "/echo", 5000, recorder, "q", "a b&c");
        // Values are form-encoded: a space becomes + and & becomes %26.
        assertEquals("GET q=a+b%26c ", recorder.result);
        form.put("k", "a b&c=d+e");
        HttpUtil.post(base + "/echo", 5000, recorder, form);
        // = and + are encoded as well, to %3D and %2B, so the value can't split into more fields.
        assertEquals("POST null k=a+b%26c%3Dd%2Be", recorder.result);
    }

    @Test
    public void redirectsAreFollowedAndFailuresReported() {
        Recorder recorder = new Recorder();
        HttpUtil.get(base + "/moved", 5000, recorder);
        // The JDK follows this same-protocol 302 itself by default.
        assertEquals("GET moved=1 ", recorder.result);

        // The JDK follows a redirect within one protocol itself; HttpUtil follows the others
        // (http to https), as it does here with the JDK's turned off.
        HttpURLConnection.setFollowRedirects(false);
        try {
            HttpUtil.get(base + "/again", 5000, recorder, "a", "1");
            assertEquals("GET a=1 ", recorder.result);
        } finally {
            // setFollowRedirects is static and process-wide, so it is restored in finally for the
            // tests that follow.
            HttpURLConnection.setFollowRedirects(true);
        }

        HttpUtil.get(base + "/missing", 5000, recorder);
        // A 404 status reaches onError with the status code.
        assertEquals("error 404", recorder.result);

        // Nothing is expected to listen on port 1; a failure with no status is reported as 0.
        HttpUtil.get("http://127.0.0.1:1/none", 5000, recorder);
        assertEquals("error 0", recorder.result);

        HttpUtil.get(base + "/silent", 300, recorder);
        // A read timeout is also reported as 0.
        assertEquals("error 0", recorder.result);
    }

    @Test
    public void taskSendsTheRequestItsFieldsDescribe() {
        final StringBuilder bodies = new StringBuilder();
        // The local subclass only records bodies; the request itself comes from the fields
        // HttpTask reads when run.
        class Task extends HttpTask {
            Task(String url) {
                super(url);
            }

            @Override
            public void onResponse(HttpURLConnection conn) throws IOException {
                bodies.append(read(conn.getInputStream())).append('|');
            }
        }
        new Task(base + "/echo").run();
        Task array = new Task(base + "/echo");
        array.paramArray = new String[]{"x", "y"};
        array.run();
        Task form = new Task(base + "/echo");
        form.params = new HashMap<>();
        form.params.put("p", "q");
        form.run();
        // No fields give a GET with a null query, paramArray x, y gives the query x=y, and a
        // params map makes a POST with p=q in the body.
        assertEquals("GET null |GET x=y |POST null p=q|", bodies.toString());
    }
}
