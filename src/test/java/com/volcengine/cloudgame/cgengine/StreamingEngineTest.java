/*
 * Tests the engine through StreamingEngine's static create and destroy. It checks that one
 * instance is kept until destroy, that a valid streaming start echoes the user data, and that
 * uploads, downloads and stopped downloads move real temp files. Download results arrive on other
 * threads and reach the test through a blocking queue.
 */
package com.volcengine.cloudgame.cgengine;

import static com.volcengine.cloudgame.cgengine.StreamingEngine.*;
import static org.junit.Assert.*;

import android.content.ContextWrapper;

import java.nio.file.*;
import java.util.concurrent.*;

import org.junit.After;
import org.junit.Test;

public class StreamingEngineTest {
    /**
     * Filled from download threads; take blocks until a result arrives, bounded by the test
     * timeout.
     */
    private final BlockingQueue<Integer> results = new LinkedBlockingQueue<>();

    private StreamingEngine create() {
        return StreamingEngine.create(new ContextWrapper(null), new PodInfo(), (taskId, result) -> results.add(result), "", null, null);
    }

    @After
    public void tearDown() {
        // Clears the shared instance so each test starts with a fresh engine.
        destroy();
    }

    @Test
    public void createKeepsOneEngineUntilDestroy() {
        StreamingEngine engine = create();
        assertSame(engine, create());
        destroy();
        assertNotSame(engine, create());
    }

    @Test
    public void startGameStreamingHandsOnUserData() {
        StreamingEngine engine = create();
        StringBuilder got = new StringBuilder();
        engine.setUserDataResultHandler((result, userData) -> got.append(result).append(userData), 0);
        assertNotNull(engine.startGameStreaming("ch", "uid", "data"));
        // The empty uid is rejected before the handler runs, so only the first call appends.
        assertNull(engine.startGameStreaming("ch", "", "more"));
        assertEquals(RESULT_OK + "data", got.toString());
    }

    @Test(timeout = 10000)
    public void dataMovesFiles() throws Exception {
        StreamingEngine engine = create();
        String dir = Files.createTempDirectory("cg") + "/", local = dir + "l", remote = dir + "r";
        // The local file does not exist yet, so check fails before any copy.
        assertEquals(RESULT_ERROR_NOT_EXIST, engine.dataUpload(remote, local));
        Files.writeString(Path.of(local), "bytes");
        assertEquals(RESULT_OK, engine.dataUpload(remote, local));
        assertEquals("bytes", Files.readString(Path.of(remote)));

        Files.delete(Path.of(local));
        // The 2-byte buffer moves the five bytes in three chunks.
        engine.dataDownload(remote, local, 2, 10000);
        assertEquals(RESULT_OK, (int) results.take());
        assertEquals("bytes", Files.readString(Path.of(local)));

        // A mebibyte read one byte at a time leaves the stop call time to interrupt before the
        // copy ends.
        Files.write(Path.of(remote), new byte[1 << 20]);
        engine.dataDownloadStop(engine.dataDownload(remote, local, 1, 10000));
        assertEquals(RESULT_ERROR_TRANS_FAILED, (int) results.take());
    }
}
