/*
 * Runs UcDownloadTask against a local HTTP server that serves 2 MiB of seeded random bytes and
 * honours Range requests. The handler logs each Range header into ranges, and delayPerChunkMillis
 * slows the body so that a pause lands mid-download. Tests drive the main looper with runUntil
 * until the task reaches a state, then check the file, the .cfg sidecar and the requested ranges.
 * A last test calls Segmentation directly to check that a split piece is refused once its parent
 * has passed its start.
 */
package com.uc.browser.download.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.uc.browser.download.downloader.impl.DownloadTaskState;
import com.uc.browser.download.downloader.impl.DownloadWorker;
import com.uc.browser.download.downloader.impl.UcDownloadTask;
import com.uc.browser.download.downloader.impl.segment.Segment;
import com.uc.browser.download.downloader.impl.segment.Segmentation;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UcDownloadTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    /**
     * 2 MiB, filled from seed 7, so every run serves the same bytes and the final file can be
     * compared exactly.
     */
    private final byte[] content = new byte[2 * 1024 * 1024];
    /**
     * Written on server threads and read by the test thread, hence the copy-on-write list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the server threads read it while the test changes it between downloads.
     */
    private volatile int delayPerChunkMillis;

    @Before
    public void serve() throws Exception {
        new Random(7).nextBytes(content);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // String.valueOf turns a missing header into "null", so requests without a range are
            // logged too.
            ranges.add(String.valueOf(range));
            int start = 0;
            int end = content.length - 1;
            if (range != null && range.startsWith("bytes=")) {
                // The limit -1 keeps the empty trailing part, so for "bytes=307200-" parts[1] is
                // "" and end stays 2097151. That gives a 206 of 1789952 bytes.
                String[] parts = range.substring(6).split("-", -1);
                start = Integer.parseInt(parts[0]);
                if (!parts[1].isEmpty()) {
                    // A stated end beyond the content is clamped to the last byte.
                    end = Math.min(end, Integer.parseInt(parts[1]));
                }
                exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
                exchange.sendResponseHeaders(206, end - start + 1);
            } else {
                exchange.sendResponseHeaders(200, content.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                // Writes in 64 KiB pieces, sleeping after each one when a delay is set. At 40 ms,
                // the 32 pieces of the whole file take about 1.3 s.
                for (int pos = start; pos <= end; pos += 64 * 1024) {
                    out.write(content, pos, Math.min(64 * 1024, end - pos + 1));
                    if (delayPerChunkMillis > 0) {
                        Thread.sleep(delayPerChunkMillis);
                    }
                }
            } catch (Exception ignored) {
                // the client stopped reading
            }
        });
        server.start();
        // The downloader needs the application before any task is created.
        UcDownloader.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Logs only lifecycle events by name. The copy-on-write list lets the test read events while
     * callbacks append to them.
     */
    private static final class Recorder implements UcDownloadTask.IDownloadTaskCallback {
        final List<String> events = new CopyOnWriteArrayList<>();
        @Override public void onDownloadTaskStarted(UcDownloadTask t) { events.add("started"); }
        @Override public void onDownloadTaskPause(UcDownloadTask t) { events.add("pause"); }
        @Override public void onDownloadTaskResume(UcDownloadTask t) { events.add("resume"); }
        @Override public void onDownloadTaskRetry(UcDownloadTask t, int count) { events.add("retry"); }
        @Override public void onDownloadTaskFailed(UcDownloadTask t) { events.add("failed"); }
        @Override public void onDownloadTaskSuccess(UcDownloadTask t) { events.add("success"); }
        @Override public void onDownloadTaskSpeedChanged(UcDownloadTask t, int speed) { }
        @Override public void onDownloadTaskResponse(UcDownloadTask t, boolean first, int code, HashMap<String, String> h) { }
        @Override public void onDownloadTaskUpdateSegmentType(UcDownloadTask t, int type) { }
        @Override public void onTargetFileExist(CreateTaskInfo info) { events.add("exist"); }
        @Override public void onDownloadTaskRedirect(UcDownloadTask t, String url) { }
        /**
         * Returning false leaves the retry decision to the task.
         */
        @Override public boolean onInterceptDownloadWorkerRetry(UcDownloadTask t, DownloadWorker w, int code) { return false; }
    }

    /** Runs the main looper, moving its clock on, until the task reaches one of the states. */
    private static void runUntil(UcDownloadTask task, DownloadTaskState... states) throws InterruptedException {
        // Gives up after 30 s of wall time without failing, so callers assert the state
        // afterwards.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Moves the looper clock 200 ms per round, so delayed retries and progress posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (DownloadTaskState state : states) {
                if (task.getState() == state) {
                    // A final idle runs the callbacks posted as the state was reached, such as the
                    // recorder's success or failed event.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
            Thread.sleep(5);
        }
    }

    @Test
    public void downloadsTheServedFileInSegmentsAndResumesAfterPause() throws Exception {
        String dir = folder.getRoot().getPath();
        delayPerChunkMillis = 40;
        Recorder first = new Recorder();
        UcDownloadTask task = new UcDownloadTask(new CreateTaskInfo(url("/file.bin"), dir, "file.bin"), first);
        assertTrue(task.start());
        long end = System.currentTimeMillis() + 20000;
        // Pauses only after at least 300 KiB has arrived, which the 40 ms delay makes sure happens
        // before the end.
        while (task.getCurSize() < 300 * 1024 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(task.pause());
        runUntil(task, DownloadTaskState.PAUSE);
        assertEquals(DownloadTaskState.PAUSE, task.getState());
        // While paused, the .cfg file next to the target keeps the progress that a new task can
        // resume from.
        assertTrue(new File(dir, "file.bin.cfg").exists());

        delayPerChunkMillis = 0;
        Recorder second = new Recorder();
        // A fresh task with the same URL, directory and name must pick up the saved progress
        // rather than start over.
        UcDownloadTask resumed = new UcDownloadTask(new CreateTaskInfo(url("/file.bin"), dir, "file.bin"), second);
        assertTrue(resumed.start());
        runUntil(resumed, DownloadTaskState.SUCCESS, DownloadTaskState.FAILED);

        assertEquals(DownloadTaskState.SUCCESS, resumed.getState());
        assertTrue(second.events.contains("success"));
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "file.bin").toPath()));
        // A finished download removes its .cfg file.
        assertFalse(new File(dir, "file.bin.cfg").exists());
        assertTrue("several segments were asked for: " + ranges, ranges.size() >= 3);
        // The only "bytes=0-" is the very first request. Every later request, including the
        // resumed ones, started past byte 0.
        assertEquals("the resumed task does not start over: " + ranges, 0, ranges.lastIndexOf("bytes=0-"));
    }

    @Test
    public void aMissingFileFailsWithTheServerCodeAndABadUrlDoesNotStart() throws Exception {
        String dir = folder.getRoot().getPath();
        Recorder recorder = new Recorder();
        // No handler is registered for this path, so the server answers 404.
        UcDownloadTask task = new UcDownloadTask(new CreateTaskInfo(url("/missing.bin"), dir, "missing.bin"), recorder);
        assertTrue(task.start());
        runUntil(task, DownloadTaskState.FAILED, DownloadTaskState.SUCCESS);
        assertEquals(DownloadTaskState.FAILED, task.getState());
        assertEquals(404, task.getLastError());
        // The task retries before failing, and its last error is the HTTP code.
        assertTrue(recorder.events.contains("retry"));
        assertTrue(recorder.events.contains("failed"));

        UcDownloadTask bad = new UcDownloadTask(new CreateTaskInfo("not a url", dir, "x.bin"), new Recorder());
        // An unparsable URL is refused by start() itself, with no request made.
        assertFalse(bad.start());
        assertEquals(803, bad.getLastError());
    }

    @Test
    public void aSplitRefusedBecauseItsParentPassedItStaysRefusedForLateData() {
        Segmentation segmentation = new Segmentation();
        // The parent covers the whole file once its range end is set to the last byte, and its
        // start is accepted.
        Segment parent = segmentation.nextSegment(0, 3, 0);
        segmentation.setContentLength(content.length);
        parent.setRangeEnd(content.length - 1);
        assertTrue(segmentation.handleSegmentStart(parent, new ArrayList<>()));
        parent.setState(Segment.State.RECEIVING);
        Segment child = segmentation.nextSegment(1, 3, 0);
        // The parent has received one byte past the child's start, so the child's whole range is
        // already covered by data in flight.
        parent.increaseRecvLen(child.getRangeStart() + 1);

        // the refused worker's buffers already queued ask again; none may add the piece
        assertFalse(segmentation.handleSegmentStart(child, new ArrayList<>()));
        assertFalse(segmentation.handleSegmentStart(child, new ArrayList<>()));
        assertEquals(1, segmentation.getSegments().size());
        // The refused child neither became a segment nor shortened the parent's range.
        assertEquals(content.length - 1, parent.getRangeEnd());
    }
}
