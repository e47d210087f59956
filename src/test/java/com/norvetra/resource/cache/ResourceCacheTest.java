/*
 * Checks ResourceCache downloads against a local HTTP server: a full transfer with progress
 * reports, a missing resource, and a cancel from another thread. Each download's listener appends
 * to the progress and outcome lists, and Await.until waits for the outcome. On failure the cache
 * must leave neither the finished file nor its .tmp partial behind.
 */
package com.norvetra.resource.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.sun.net.httpserver.HttpServer;

import com.tm.mdr.flash.light.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {
    private final byte[] body = new byte[100 * 1024];
    private final List<int[]> progress = new ArrayList<>();
    private final List<String> outcome = new ArrayList<>();
    private final ResourceCache cache = ResourceCache.getInstance();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same 100 KB body on every run.
        new Random(7).nextBytes(body);
        // Port 0 lets the system pick a free port, and the loopback address keeps traffic on the
        // machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/bg.gif", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // 1 MB, 16 KB every 20 ms.
        server.createContext("/slow.gif", exchange -> {
            // 64 chunks of 16384 bytes make 1,048,576 bytes; at about 20 ms each, the transfer
            // lasts over a second, leaving time to cancel mid-transfer.
            exchange.sendResponseHeaders(200, 64 * 16384);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 64; i++) {
                    out.write(new byte[16384]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception clientGone) {
            }
        });
        server.start();
        cache.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String download(String path) {
        // The URL is built from the address the server actually bound.
        String url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
        cache.download(url, new ResourceCache.DownloadListener() {
            @Override
            public void onSuccess(String key) {
                outcome.add("success");
            }

            @Override
            public void onProgress(String key, int curr, int total) {
                progress.add(new int[]{curr, total});
            }

            @Override
            public void onFailure(String key) {
                outcome.add("failure");
            }
        });
        return url;
    }
    private void assertFailedWithoutFile(String url) throws InterruptedException {
        // If the wait times out, the next assertion fails on an empty outcome list.
        Await.until(() -> !outcome.isEmpty());
        assertEquals("[failure]", outcome.toString());
        assertFalse(cache.isCached(url));
        // The partial download sits at the cache file's path plus .tmp.
        assertFalse(new File(cache.getFile(url).getPath() + ".tmp").exists());
    }

    @Test
    public void downloadReportsProgressAndLeavesTheFileInTheCache() throws Exception {
        String url = download("/bg.gif");
        Await.until(() -> !outcome.isEmpty());
        assertEquals("[success]", outcome.toString());
        // More than two updates shows progress was reported during the transfer, not only at the
        // end.
        assertTrue(progress.size() > 2);
        // The last update must show the whole body, 102400 of 102400 bytes.
        assertArrayEquals(new int[]{body.length, body.length}, progress.get(progress.size() - 1));
        assertTrue(cache.isCached(url));
        assertArrayEquals(body, Files.readAllBytes(cache.getFile(url).toPath()));
    }

    @Test
    public void notFoundFails() throws Exception {
        // No context serves this path, so the server answers 404.
        assertFailedWithoutFile(download("/missing.gif"));
    }

    @Test
    public void cancelFromAnotherThreadAbortsTheTransfer() throws Exception {
        String url = download("/slow.gif");
        // Two progress updates show the transfer is under way before it is cancelled.
        Await.until(() -> progress.size() >= 2);
        Thread canceller = new Thread(() -> cache.cancel(url));
        canceller.start();
        // Joining makes sure cancel has returned before the checks run.
        canceller.join();
        assertFailedWithoutFile(url);
    }
}
