package com.melteno.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.huoyu.taptomerge.mi.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The tests' web, on 127.0.0.1 and set as the JVM's proxy, so no request leaves the machine.
 * Plain HTTP (direct or proxied) gets the answer set for its path; an HTTPS request comes as a
 * CONNECT to the tunnel socket, whose host is recorded and refused (its TLS is never answered).
 */
public final class LocalServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> tunnels = new CopyOnWriteArrayList<>();
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final int port;

    private LocalServer() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestURI().toString());
            // Answers are looked up by path alone, without the query. A path with no answer gets
            // 404 and an empty body.
            Object[] a = answers.getOrDefault(ex.getRequestURI().getPath(), new Object[] {404, ""});
            byte[] body = ((String) a[1]).getBytes(StandardCharsets.UTF_8);
            // For HttpServer, -1 means no body, while 0 would mean a chunked body.
            ex.sendResponseHeaders((Integer) a[0], body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        port = server.getAddress().getPort();
        final ServerSocket tunnel = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = tunnel.accept()) {
                    // A CONNECT line reads "CONNECT host:port HTTP/1.1", so element 1 is
                    // host:port. An empty string is recorded when the client sends no line.
                    String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                    tunnels.add(line == null ? "" : line.split(" ")[1]);
                    // Answering 502 refuses the tunnel, so the client fails before any TLS starts.
                    s.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes());
                } catch (Exception e) {
                    // The first exception ends the accept loop for good.
                    return;
                }
            }
        });
        // A daemon thread lets the JVM exit while accept() still blocks.
        t.setDaemon(true);
        t.start();
        // Plain HTTP is proxied to the HttpServer itself, and HTTPS to the tunnel socket. These
        // are JVM-wide properties that stay set after the server is made.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    /** Starts the server and makes it the proxy of every later request in this JVM. */
    public static LocalServer startAsProxy() throws Exception {
        return new LocalServer();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    public void answer(String path, int code, String body) {
        answers.put(path, new Object[] {code, body});
    }

    /** Puts a manifest meta-data value into the app's package info, where DGAdUtils reads it. */
    public static void setMeta(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // 500 rounds, each with 20 ms of sleep, give the 10 s limit. The sleep lets background
        // threads such as HTTP calls make progress between looper runs.
        for (int i = 0; i < 500; i++) {
            TestSupport.idle(10);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
