package com.network.goodlookingpic;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' side of the stub backend (stubs/server): starts it as its own JVM unless one already
 * listens on 127.0.0.1:443, lets the main looper run until the app's answers arrive, and calls the
 * stub's own endpoints (settings, provider callback) the way only tests may.
 */
public final class Backend {
    /** The stub's console: SMS codes are read from here. */
    public static final File LOG = new File(System.getProperty("java.io.tmpdir"), "goodlookingpic-stub.log");

    private Backend() {
    }

    public static synchronized void start() throws Exception {
        if (listening()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("stub.classpath"), "stub.StubServer",
                System.getProperty("tls.dir") + "/server.p12", System.getProperty("stub.dir") + "/catalogue.json");
        builder.redirectErrorStream(true);
        builder.redirectOutput(ProcessBuilder.Redirect.appendTo(LOG));
        final Process process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 60_000;
        while (!listening()) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("the stub server did not start; see " + LOG);
            }
            Thread.sleep(200);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Lets the main looper run for a while, for answers that should change nothing. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Routes the app's connections to one host: held until the latch opens (at most 20 s), or, with no
     * latch, to a dead proxy (the host unreachable); the other hosts go straight. Returns the selector
     * to put back.
     */
    public static ProxySelector divert(String host, CountDownLatch hold) {
        ProxySelector original = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getHost().equals(host) && hold == null) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
                }
                try {
                    if (uri.getHost().equals(host)) {
                        hold.await(20, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        return original;
    }

    /** POSTs JSON to the stub (e.g. "/stub/setting", "/api/pay/notify") and returns the body. */
    public static String post(String path, String json) throws IOException {
        OkHttpClient client = new OkHttpClient().newBuilder().readTimeout(30, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url("https://api.example" + path)
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json)).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The last SMS code the stub printed for this phone. */
    public static String smsCode(String phone) throws IOException {
        String log = new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("SMS code for " + Pattern.quote(phone) + ": (\\d+)").matcher(log);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }
}
