/*
 * Checks how DGAdJson loads a JSON document and how DGAdConfig filters platforms by app version.
 * DGAdJson reads its cache file first, then downloads from a local HttpServer. That server records
 * each If-None-Match header and answers 304 when the stored ETag comes back. The handler thread
 * and the test thread share the server, the recorded ETags, the status field and the listener's
 * reply list. sync drives one async call to completion by sleeping and idling the main looper, so
 * every async call must produce exactly one reply.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.huoyu.taptomerge.mi.TestSupport;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The ad config load (DGAdJson's cache file, download, ETag) and DGAdConfig's version filters. */
@RunWith(RobolectricTestRunner.class)
public class DGAdConfigTest {
    /**
     * The ETag the server hands out, quoted as on the wire; a request gets a 304 only when its
     * If-None-Match matches this string character for character.
     */
    private static final String ETAG = "\"e2\"";

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /** The If-None-Match header of each request ("-" when absent). */
    private final List<String> sentEtags = new ArrayList<>();
    /**
     * Volatile because the server handler reads it on its own thread while the test changes it
     * between requests. At 200 the handler serves the body, or a 304 on a matching ETag; any other
     * value sends the body with that error status.
     */
    private volatile int status = 200;

    /** What DGAdJson reported (it holds its listener weakly: this field keeps it). */
    private final List<String> replies = new ArrayList<>();
    /**
     * Counts onCacheData calls. The first test expects exactly one, from the cache file read on
     * its first async, and none from any later load.
     */
    private int cacheReads;
    /**
     * Each callback records a single entry so the tests can check order and count: "ok" for a null
     * error, "error" otherwise.
     */
    private final DGAdJson.Listener listener = new DGAdJson.Listener() {
        @Override
        public void onJsonResponse(DGAdJson json, String err) { replies.add(err == null ? "ok" : "error"); }

        @Override
        public String getAssetsData(DGAdJson json, Context context) { return null; }

        @Override
        public void onCacheData(DGAdJson json) { cacheReads++; }
    };

    @Before
    public void setUp() throws Exception {
        DGAdUtils.setContext(app);
        // Port 0 lets the OS pick a free port; url() reads it back from getAddress, so no URL can
        // be built before this runs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String etag = exchange.getRequestHeaders().getFirst("If-None-Match");
            // Guards the appends made on the server's thread.
            synchronized (sentEtags) {
                sentEtags.add(etag == null ? "-" : etag);
            }
            byte[] body = "{\"a\":2}".getBytes(StandardCharsets.UTF_8);
            // The 304 path needs both status 200 and an exact ETag match. With status 500 the body
            // goes out with the error code even when the ETag matches, which is how the third load
            // in the first test fails.
            if (status == 200 && ETAG.equals(etag)) {
                // A length of -1 tells HttpExchange there is no response body, as a 304 must have
                // none.
                exchange.sendResponseHeaders(304, -1);
            } else {
                // Every full answer, the 500 included, carries the ETag header.
                exchange.getResponseHeaders().add("ETag", ETAG);
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port before the next test creates its server.
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** Runs json.async and idles the main looper (where Volley delivers) until the reply. */
    private void sync(DGAdJson json) throws InterruptedException {
        // Counts the replies so far, so sync can be called repeatedly on the same listener and
        // still require exactly one new reply.
        int before = replies.size();
        json.async(app);
        // Up to 500 rounds of 10 ms real sleep plus 10 ms of looper clock, about 5 s in all. The
        // network work runs on real threads, while delivery waits on the paused main looper.
        for (int i = 0; i < 500 && replies.size() == before; i++) {
            Thread.sleep(10);
            TestSupport.idle(10);
        }
        assertEquals("one reply", before + 1, replies.size());
    }

    /**
     * The shared-preferences key the tests expect for a URL's stored ETag: the URL's md5 with the
     * same trailing "1" as the cache file name.
     */
    private static String etagKey(String url) {
        return "ETAG_" + DGAdUtils.md5(url) + "1";
    }

    @Test
    public void cacheFileFirstThenDownloadThenEtag() throws Exception {
        String url = url("ads.json");
        // The cache file name is the URL's md5 plus "1"; writing it first gives DGAdJson a copy to
        // find before any download.
        String cache = DGAdFileHelper.getFilePath(app, DGAdUtils.md5(url) + "1");
        DGAdFileHelper.writeFile(cache, "{\"a\":1}");
        DGAdJson json = new DGAdJson(app, url, 1, listener);

        json.async(app);
        // Checked right after async and before any idling, so the cached object must already be
        // loaded synchronously.
        assertEquals("the cached copy is there before the reply", 1, json.getJsonObject().optInt("a"));
        assertEquals(1, cacheReads);
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            Thread.sleep(10);
            TestSupport.idle(10);
        }
        assertEquals("[ok]", replies.toString());
        // The first request carries no If-None-Match, recorded as "-". A cache file existed, but
        // no ETag had been stored yet.
        assertEquals("no ETag stored yet", "[-]", sentEtags.toString());
        assertEquals("the download replaces it", 2, json.getJsonObject().optInt("a"));
        assertEquals(2, new JSONObject(DGAdFileHelper.readFile(cache)).optInt("a"));
        assertEquals(ETAG, DGAdUtils.getSharedPreferences().getString(etagKey(url), null));
        assertFalse(json.isDirty());

        // An expire time of 1 ms after the epoch marks the copy stale, so the next async downloads
        // again, this time sending the stored ETag.
        json.setExpireTime(1L); // long past: dirty again
        sync(json);
        assertEquals("[-, " + ETAG + "]", sentEtags.toString());
        assertEquals("a 304 is a success", "[ok, ok]", replies.toString());
        assertEquals("and keeps the cached copy", 2, json.getJsonObject().optInt("a"));

        // From here the server answers 500 with a body. The test expects an error reply while the
        // object and its validity stay as loaded before.
        status = 500;
        sync(json);
        assertEquals("[ok, ok, error]", replies.toString());
        assertEquals(2, json.getJsonObject().optInt("a"));
        assertTrue(json.isValid());

        // A fresh copy whose cache file cannot be written: the object is loaded, the ETag not kept.
        status = 200;
        String url2 = url("other.json");
        // Creating a directory at the cache file path makes the later file write fail. The
        // downloaded object must still load, but no ETag may be saved for this URL.
        assertTrue(new File(DGAdFileHelper.getFilePath(app, DGAdUtils.md5(url2) + "1")).mkdirs());
        DGAdJson unwritable = new DGAdJson(app, url2, 1, listener);
        sync(unwritable);
        assertEquals("[ok, ok, error, ok]", replies.toString());
        assertEquals(2, unwritable.getJsonObject().optInt("a"));
        assertNull(DGAdUtils.getSharedPreferences().getString(etagKey(url2), null));
        // Still one: the second object read no cached data, so only the first object's cache read
        // is counted.
        assertEquals(1, cacheReads);
    }

    @Test
    public void theConfigLastDownloadedIsLoadedFromItsCacheFile() {
        // DGAdConfig_V3 is the cache file name the test expects DGAdConfig to read; the JSON holds
        // one placement with no platforms.
        DGAdFileHelper.writeFile(DGAdFileHelper.getFilePath(app, "DGAdConfig_V3"), "{\"banner_0\":{\"platforms\":{}}}");
        DGAdConfig config = new DGAdConfig();
        List<DGAdConfig> loaded = new ArrayList<>();
        config.updateConfig(loaded::add);
        // The callback is only checked after the main looper has run, since that is where
        // updateConfig is expected to deliver.
        TestSupport.idle(100);
        assertEquals(1, loaded.size());
        assertEquals("banner_0", String.join(",", config.getPlacements()));
    }

    @Test
    public void versionsAddPlatformsForTheAppVersion() throws Exception {
        // Sets the installed version name to 2.3, the value every version filter below is compared
        // with.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3";
        DGAdConfig config = new DGAdConfig();
        // Worked cases at version 2.3. xiaomi_0 (lte 2.9) holds and replaces the old platform_id
        // with "new". xiaomi_1 (gte 2.3) holds on equality. xiaomi_2 (gte 2.10) fails, so segments
        // compare as numbers, 10 above 3, not as text. xiaomi_3 (lte 2.2) fails. xiaomi_4 (2.0 to
        // 2.3) holds. xiaomi_5 has no version rule and is left out.
        assertTrue(config.setJsonData("{\"banner_0\":{\"platforms\":{\"xiaomi_0\":{\"platform_id\":\"old\"}},"
                + "\"versions\":{"
                + "\"xiaomi_0\":{\"version\":{\"lte\":\"2.9\"},\"platform_id\":\"new\"},"
                + "\"xiaomi_1\":{\"version\":{\"gte\":\"2.3\"}},"
                + "\"xiaomi_2\":{\"version\":{\"gte\":\"2.10\"}},"
                + "\"xiaomi_3\":{\"version\":{\"lte\":\"2.2\"}},"
                + "\"xiaomi_4\":{\"version\":{\"gte\":\"2.0\",\"lte\":\"2.3\"}},"
                + "\"xiaomi_5\":{\"platform_id\":\"no version\"}}},"
                + "\"fullscreen_0\":{\"platforms\":{},\"subs\":{\"platforms\":{},"
                + "\"versions\":{\"xiaomi_6\":{\"version\":{\"lte\":\"2.10\"}},\"xiaomi_7\":{\"version\":{\"gte\":\"3\"}}}}}}"));

        JSONObject platforms = config.getPlatforms("banner_0");
        assertNotNull(platforms);
        assertEquals("new", platforms.getJSONObject("xiaomi_0").getString("platform_id"));
        assertTrue(platforms.has("xiaomi_1") && platforms.has("xiaomi_4"));
        assertFalse(platforms.has("xiaomi_2") || platforms.has("xiaomi_3") || platforms.has("xiaomi_5"));
        // The second argument selects the subs block. Its filter keeps xiaomi_6 (2.3 ≤ 2.10) and
        // drops xiaomi_7 (needs at least 3). Passing false returns the placement's own empty
        // platforms.
        JSONObject subs = config.getPlatforms("fullscreen_0", true);
        assertTrue(subs.has("xiaomi_6"));
        assertFalse(subs.has("xiaomi_7"));
        assertEquals(0, config.getPlatforms("fullscreen_0", false).length());
    }
}
