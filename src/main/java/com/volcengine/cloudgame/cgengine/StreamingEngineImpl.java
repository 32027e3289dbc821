/*
 * Implements the engine's calls: the configuration and streaming calls only log their arguments,
 * while file transfer copies files on this machine. Uploads copy synchronously on the caller's
 * thread. Each download gets an increasing task id and runs on its own thread, which is kept in a
 * concurrent map and reports its result through the event handler given at construction. Stopping
 * a task or destroying the engine interrupts the matching threads, and the copy loop checks for
 * that between buffers.
 */
package com.volcengine.cloudgame.cgengine;

import android.content.Context;
import android.text.TextUtils;

import java.io.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

// Holds a plain stand-in for the native streaming engine: each call meant for it is logged with
// its values and no media is sent. The pod's paths are this machine's paths.
class StreamingEngineImpl extends StreamingEngine {
    private static final Logger LOG = Logger.getLogger("StreamingEngine");

    /**
     * Must be non-null if downloads are used, because every download thread calls it when its copy
     * ends.
     */
    private final IEngineEventHandle engine_event_handle;
    /**
     * Concurrent because download threads remove their own entries while stop and destroy read the
     * map from other threads.
     */
    private final ConcurrentHashMap<Integer, Thread> downloads = new ConcurrentHashMap<>();
    /**
     * Changed only inside the synchronized dataDownload, so task ids start at 1 and are unique per
     * engine.
     */
    private int lastTaskId;
    private IUserDataResultHandle userDataHandler;

    /**
     * Keeps only the event handler; the other arguments are logged or ignored.
     */
    StreamingEngineImpl(Context context, PodInfo pod_info, IEngineEventHandle engine_event_handle, String capture_type,
            VideoCaptureType video_capture_type, AudioCaptureType audio_capture_type, long requestCreateTime) {
        this.engine_event_handle = engine_event_handle;
        LOG.info("create " + capture_type + " " + video_capture_type + " " + audio_capture_type + " " + requestCreateTime);
    }

    /**
     * Interrupts the threads without waiting for them, so a result may still be reported after
     * this returns.
     */
    void destroyEngine() {
        downloads.values().forEach(Thread::interrupt);
    }

    public void setIceConnectInfos(Vector<ICEInfo> vec_ice_infos) {
        LOG.info("ICE servers " + vec_ice_infos.size());
    }

    /**
     * Replaces any earlier handler; ms is only logged.
     */
    public void setUserDataResultHandler(IUserDataResultHandle handler, long ms) {
        userDataHandler = handler;
        LOG.info("user data ms " + ms);
    }

    /**
     * Delegates with a null region, and from there with null subChannelId and gameId.
     */
    public IGameNotify startGameStreaming(String channelId, String uid, String userData) {
        return startGameStreaming(null, channelId, uid, userData);
    }

    public IGameNotify startGameStreaming(String region, String channelId, String uid, String userData) {
        return startGameStreaming(region, channelId, null, uid, null, userData);
    }

    public IGameNotify startGameStreaming(String region, String channelId, String subChannelId, String uid, String gameId, String userData) {
        // An empty or null channelId or uid returns null without calling the user-data handler.
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(uid)) {
            return null;
        }
        LOG.info("stream " + region + " " + channelId + " " + subChannelId + " " + uid + " " + gameId);
        // Called synchronously on the caller's thread, passing userData through unchanged.
        if (userDataHandler != null) {
            userDataHandler.onUserDataResult(RESULT_OK, userData);
        }
        return new IGameNotify() {};
    }

    public synchronized int dataDownload(String remotePath, String localPath, int maxBufferSize, int millTimeout) {
        // The deadline is fixed at call time; with millTimeout -1 the first chunk is read but not
        // written, so TIME_OUT leaves an empty local file.
        long deadline = System.currentTimeMillis() + millTimeout;
        // A non-positive size is rejected before the files are checked, because copy allocates a
        // buffer of that size. Validation errors return directly and fire no callback.
        int checked = maxBufferSize <= 0 ? RESULT_ERROR_INVALID_PARAMS : check(remotePath, localPath);
        if (checked != RESULT_OK) {
            return checked;
        }
        int taskId = ++lastTaskId;
        // The thread reports before it deregisters, so a stop during the callback still finds it.
        Thread download = new Thread(() -> {
            engine_event_handle.onDataDownloadResult(taskId, copy(remotePath, localPath, maxBufferSize, deadline));
            downloads.remove(taskId);
        });
        // The thread is put in the map before it starts, so its remove can never run ahead of the
        // put.
        downloads.put(taskId, download);
        download.start();
        return taskId;
    }

    /**
     * Unknown or finished ids are ignored. A copy that ends before its next check still reports
     * RESULT_OK.
     */
    public void dataDownloadStop(int taskId) {
        Optional.ofNullable(downloads.get(taskId)).ifPresent(Thread::interrupt);
    }

    public int dataUpload(String remotePath, String localPath) {
        // localPath is the source here, so the arguments are swapped compared with a download;
        // there is no deadline.
        int checked = check(localPath, remotePath);
        return checked == RESULT_OK ? copy(localPath, remotePath, 8192, Long.MAX_VALUE) : checked;
    }

    public void muteLocalStream(boolean mute) {
        LOG.info("mute " + mute);
    }

    public void setIceConnectPort(int port, int serverId) {
        LOG.info("ICE port " + port + " server " + serverId);
    }

    public void setP2SConnect(String serverip, int serverport, int connecttimeout) {
        LOG.info("P2S " + serverip + ":" + serverport + " timeout " + connecttimeout);
    }

    public void setAudioParams(int sample_rate, int channel, int range) {
        LOG.info("audio " + sample_rate + " " + channel + " " + range);
    }

    private static int check(String from, String to) {
        // Only the source must be an existing regular file; a bad destination surfaces later as
        // TRANS_FAILED from copy.
        return TextUtils.isEmpty(from) || TextUtils.isEmpty(to) ? RESULT_ERROR_INVALID_PARAMS
                : new File(from).isFile() ? RESULT_OK : RESULT_ERROR_NOT_EXIST;
    }

    private static int copy(String from, String to, int bufferSize, long deadline) {
        byte[] buffer = new byte[bufferSize];
        // The output is created or truncated before any read, so a stopped or failed copy leaves a
        // partial destination.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            // The body runs after each read and before that chunk is written: 5 bytes with a
            // 2-byte buffer read 2, 2 and 1, then -1 ends the loop.
            for (int n; (n = in.read(buffer)) > 0; out.write(buffer, 0, n)) {
                // isInterrupted leaves the flag set; the interrupt is noticed only here, between
                // reads.
                if (Thread.currentThread().isInterrupted()) {
                    return RESULT_ERROR_TRANS_FAILED;
                }
                if (System.currentTimeMillis() > deadline) {
                    return RESULT_ERROR_TIME_OUT;
                }
            }
            return RESULT_OK;
        } catch (IOException e) {
            return RESULT_ERROR_TRANS_FAILED;
        }
    }
}
