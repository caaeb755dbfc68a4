/*
 * Tests SakashoDownloader against a local MockWebServer. A shadow replaces its native callbacks
 * and records results, progress and retry causes in static collections. Each result ends with the
 * thread it arrived on, so tests check both the outcome and where it was delivered. Every test
 * starts a download and then drives the main looper with runUntil until a result arrives. setUp
 * clears the collections and starts an AppActivity whose files directory holds the downloads. The
 * tests cover hashes, file writes, multi-file resume, retries by status code, cancelling, and
 * progress for bodies above int-percentage range.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SakashoDownloaderTest.ShadowDownloader.class)
public class SakashoDownloaderTest {
    /**
     * Thread-safe collections, because callbacks may run on downloader threads while the test
     * thread reads them.
     */
    static final BlockingQueue<String> RESULTS = new LinkedBlockingQueue<>();
    static final List<String> PROGRESS = new CopyOnWriteArrayList<>();
    static final List<String> RETRY_LOG = new CopyOnWriteArrayList<>();

    /** What C++ receives. */
    @Implements(SakashoDownloader.class)
    public static class ShadowDownloader {
        static void result(String s) {
            // Tags the result with "main" on the main looper's thread and otherwise with the
            // thread's name, such as "GLThread".
            RESULTS.add(s + " @" + (Looper.getMainLooper().isCurrentThread() ? "main" : Thread.currentThread().getName()));
        }

        @Implementation
        protected void onProgress(int id, int index, int max, int percentage, long totalLength) {
            // Recorded as id:index/max:percentage%:totalLength, for example "9:0/1:40%:100".
            PROGRESS.add(id + ":" + index + "/" + max + ":" + percentage + "%:" + totalLength);
        }

        @Implementation
        protected void onSuccessData(int id, byte[] buffer) {
            result(id + " data " + new String(buffer));
        }

        @Implementation
        protected void onSuccessFile(int id) {
            result(id + " file");
        }

        @Implementation
        protected void onErrorHttp(int id, int code) {
            result(id + " http " + code);
        }

        @Implementation
        protected void onError(int id, String type) {
            result(id + " error " + type);
        }

        @Implementation
        protected static void causeOfRetryLogOnScreen(String key, String type) {
            RETRY_LOG.add(type);
        }
    }

    MockWebServer server = new MockWebServer();
    File root;

    @Before
    public void setUp() throws Exception {
        RESULTS.clear();
        PROGRESS.clear();
        RETRY_LOG.clear();
        // The activity must exist before getContext is read below.
        Robolectric.buildActivity(AppActivity.class).setup();
        root = AppActivity.getContext().getFilesDir();
        server.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Runs main-thread work, moving the clock that ProgressSuppressor reads, until done (bounded). */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 s of wall time. Each pass advances the main looper's clock by 50 ms,
        // running work posted up to then, and sleeps 10 ms so downloader threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("nothing reached C++ in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    static String awaitResult() throws InterruptedException {
        runUntil(() -> !RESULTS.isEmpty());
        // Takes one result; any later ones stay queued for the next call.
        return RESULTS.poll();
    }

    static MockResponse ok(String body) {
        return new MockResponse.Builder().body(body).build();
    }

    static MockResponse status(int code) {
        return new MockResponse.Builder().code(code).build();
    }

    String url(String path) {
        return server.url(path).toString();
    }

    @Test
    public void singleDataWithHashReachesCppOnGlThreadWhenPosted() throws Exception {
        server.enqueue(ok("hello"));
        // The final true asks for posting, and the "@GLThread" tag shows the data reached the
        // callback on the thread named GLThread. The success also shows that this hash matches the
        // body.
        new SakashoDownloader(3).startSingleData(url("/a"), "5d41402abc4b2a76b9719d911017c592", true);
        assertEquals("3 data hello @GLThread", awaitResult());
    }

    @Test
    public void singleFileIsWrittenHashedAndReportedOnCallingThread() throws Exception {
        server.enqueue(ok("file body"));
        File target = new File(root, "dir/one.txt");
        // With false, the file result is delivered on the main thread, as the "@main" tag shows.
        new SakashoDownloader(4).startSingleFile(url("/one.txt"), "c63eceea886927f78a294d09eadfd64c", target.getPath(), false);
        assertEquals("4 file @main", awaitResult());
        assertEquals("file body", new String(Files.readAllBytes(target.toPath())));
        // The hash check leaves the file closed.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(target.getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test
    public void multiFilesResumeFetchesOnlyWhatIsMissingAndCleanupResumeForgetsIt() throws Exception {
        List<String> paths = new CopyOnWriteArrayList<>();
        // A one-element array, so the dispatcher can read a flag that the test flips later.
        boolean[] failC = {true};
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getUrl().encodedPath();
                // Records every request path; the dispatcher runs on server threads, hence the
                // thread-safe list.
                paths.add(path);
                if (path.endsWith("c.txt") && failC[0]) {
                    // Late, so that a and b are done before the error cancels the rest.
                    return new MockResponse.Builder().code(403).headersDelay(500, TimeUnit.MILLISECONDS).build();
                }
                return ok("body of " + path);
            }
        });
        // Each UriPath pairs the name appended to the base URL with the path under dest; for
        // example, "a.txt" is fetched from /files/a.txt and stored at x/a.txt.
        UriPath[] files = {new UriPath("a.txt", "x/a.txt"), new UriPath("b.txt", "b.txt"), new UriPath("c.txt", "y/c.txt")};
        // Empty hash strings; the successful runs below show they do not cause a mismatch.
        String[] hashes = {"", "", ""};
        File dest = new File(root, "assets");
        SakashoDownloader downloader = new SakashoDownloader(5);

        downloader.startMultiFiles(files, hashes, url("/files/"), dest.getPath(), false, false);
        assertEquals("5 http 403 @main", awaitResult());
        // After the 403 nothing is in dest, even though a was fetched, and the three requests show
        // every file was tried.
        assertFalse(new File(dest, "x/a.txt").exists());
        assertEquals(3, paths.size());

        failC[0] = false;
        paths.clear();
        // With resume on, only c is requested yet a ends up in dest. So the first run kept a's
        // data outside dest for reuse.
        downloader.startMultiFiles(files, hashes, url("/files/"), dest.getPath(), false, true);
        assertEquals("5 file @main", awaitResult());
        assertEquals(List.of("/files/c.txt"), paths);
        assertEquals("body of /files/a.txt", new String(Files.readAllBytes(new File(dest, "x/a.txt").toPath())));
        assertEquals("body of /files/c.txt", new String(Files.readAllBytes(new File(dest, "y/c.txt").toPath())));

        paths.clear();
        // cleanupResume drops that kept data, so the next resumed run requests all three files
        // again.
        downloader.cleanupResume();
        downloader.startMultiFiles(files, hashes, url("/files/"), dest.getPath(), false, true);
        assertEquals("5 file @main", awaitResult());
        assertEquals(3, paths.size());
    }

    @Test
    public void wrongHashIsRetriedOnceThenInvalidHash() throws Exception {
        server.enqueue(ok("hello"));
        server.enqueue(ok("hello"));
        new SakashoDownloader(6).startSingleData(url("/a"), "00000000000000000000000000000000", false);
        assertEquals("6 error InvalidHash @main", awaitResult());
        // A mismatching hash is retried once, which gives two requests before InvalidHash is
        // reported.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void retriesOn404_408_500_504UpToFourTries() throws Exception {
        // Four retryable failures are queued ahead of a success; the fourth failure ends the
        // download, so the success is never requested.
        for (int code : new int[] {404, 408, 500, 504}) {
            server.enqueue(status(code));
        }
        server.enqueue(ok("never fetched"));
        new SakashoDownloader(7).startSingleData(url("/a"), "", false);
        assertEquals("7 http 504 @main", awaitResult());
        assertEquals(4, server.getRequestCount());
        // Each failed try, including the last one that is reported, logs "HttpStatusCode=" plus
        // its code.
        assertEquals(List.of("HttpStatusCode=404", "HttpStatusCode=408", "HttpStatusCode=500", "HttpStatusCode=504"), RETRY_LOG);
    }

    @Test
    public void otherHttpCodeIsReportedWithoutRetry() throws Exception {
        server.enqueue(status(403));
        new SakashoDownloader(8).startSingleData(url("/a"), "", false);
        assertEquals("8 http 403 @main", awaitResult());
        // A single request shows 403 is not retried.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        // Throttled to 1 byte per 50 ms, so the 100-byte body takes about 5 s and is still
        // arriving when the first progress is seen.
        server.enqueue(new MockResponse.Builder().body("x".repeat(100))
                .throttleBody(1, 50, TimeUnit.MILLISECONDS).build());
        SakashoDownloader downloader = new SakashoDownloader(9);
        downloader.startSingleData(url("/slow"), "", false);
        runUntil(() -> !PROGRESS.isEmpty());
        assertTrue(PROGRESS.get(0), PROGRESS.get(0).matches("9:0/1:\\d+%:\\d+"));
        // Cancelling mid-transfer reports the Cancelled error through onError.
        downloader.cancel();
        assertEquals("9 error Cancelled @main", awaitResult());
    }

    @Test
    public void progressPastAbout21MbStaysAPercentage() throws Exception {
        // A 32 MiB body sent 1 MiB every 20 ms, so many progress reports arrive.
        server.enqueue(new MockResponse.Builder().body(new Buffer().write(new byte[32 << 20]))
                .throttleBody(1 << 20, 20, TimeUnit.MILLISECONDS).build());
        File target = new File(root, "big.bin");
        new SakashoDownloader(10).startSingleFile(url("/big"), "", target.getPath(), false);
        assertEquals("10 file @main", awaitResult());
        // Deleted right away so the 32 MiB file does not stay in the files directory.
        target.delete();
        // Integer.MAX_VALUE / 100 is 21,474,836 bytes; beyond that, multiplying a byte count by
        // 100 in int arithmetic would overflow.
        assertTrue(PROGRESS.stream().anyMatch(p -> Long.parseLong(p.split(":")[3]) > Integer.MAX_VALUE / 100));
        for (String p : PROGRESS) {
            // Every percentage must be one or two digits or exactly 100, so none is negative or
            // above 100.
            assertTrue(p, p.matches("10:0/1:(100|\\d\\d?)%:\\d+"));
        }
    }
}
