package com.calbevex.simpletools.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.bmob.BmobObject;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Rows in the Bmob stand-in, files on a local HTTP server, and waiting for background work. */
public class Fixtures {

    /** Empties the stand-in's tables, which live as long as the test JVM. */
    public static void clearBmob() throws Exception {
        // TABLES is static, hence get(null). The lock is the map object itself.
        Field tables = BmobObject.class.getDeclaredField("TABLES");
        tables.setAccessible(true);
        synchronized (tables.get(null)) {
            ((Map<?, ?>) tables.get(null)).clear();
        }
    }

    /**
     * Keys and values alternate. An odd count fails on the last key's missing value, and a key
     * that is not a String fails its cast.
     */
    public static BmobObject save(String table, Object... keysAndValues) throws Exception {
        BmobObject row = new BmobObject(table);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        row.save();
        return row;
    }

    /** Answers to paths under /held/ wait for it. */
    public static CountDownLatch held = new CountDownLatch(0);

    /** The paths asked for, in order. */
    public static final List<String> requested = new CopyOnWriteArrayList<>();

    /** Serves each path's bytes on 127.0.0.1; other paths answer 500. Returns the base URL. */
    public static String serve(final Map<String, byte[]> files) throws Exception {
        // Cleared on each serve so a test sees only its own requests. held is not reset here.
        requested.clear();
        // Port 0 takes any free port. Backlog 0 leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Recorded before the wait, so a test can see a held request arrive.
            requested.add(path);
            if (path.startsWith("/held/")) {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            byte[] body = files.get(path);
            // A length of -1 sends no body, which suits the 500.
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        // No executor is set, so the default one answers one exchange at a time, and a held answer
        // delays every later one.
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Checks first, then every 20 ms for up to 10 s, idling the main looper so results posted
     * there run. It fails if the condition never became true.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
