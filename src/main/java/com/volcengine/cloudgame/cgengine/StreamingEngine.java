/*
 * Runs a single shared streaming engine behind an abstract API: the synchronized static create
 * overloads build one StreamingEngineImpl on first use and hand back that same object afterwards,
 * and destroy tears it down so a later create builds a fresh one. Both create overloads and
 * destroy share the static instance field under the class lock. Callers use the abstract methods
 * on the returned engine.
 */
package com.volcengine.cloudgame.cgengine;

import android.content.Context;

import com.volcengine.cloudgame.BuildConfig;

import java.util.Vector;

public abstract class StreamingEngine {
    // 错误码
    final static public int RESULT_OK = 0;
    /**
     * Failure codes are negative, and RESULT_OK is zero.
     */
    final static public int RESULT_ERROR_INVALID_PARAMS = -1;
    final static public int RESULT_ERROR_NOT_EXIST = -2;
    final static public int RESULT_ERROR_TRANS_FAILED = -3;
    final static public int RESULT_ERROR_TIME_OUT = -4;

    /**
     * Holds the one live engine; it is null before the first successful create and after destroy.
     */
    private static StreamingEngineImpl instance = null;
    private static final String TAG = "StreamingEngine";

    static public String version() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The request time is taken at entry, before argument checks, and passed on to the
     * implementation.
     */
    public static synchronized StreamingEngine create(Context context, PodInfo pod_info, IEngineEventHandle engine_event_handle, final String capture_type,
                                                      final VideoCaptureType video_capture_type, final AudioCaptureType audio_capture_type) {
        long requestCreateTime = System.currentTimeMillis();
        // A null context or pod_info returns null without touching the shared instance.
        if (context == null || pod_info == null) {
            return null;
        }
        // Once an engine exists, the new arguments are ignored: a second call with a different
        // pod_info returns the first engine unchanged.
        if (instance == null) {
            instance = new StreamingEngineImpl(context, pod_info, engine_event_handle,capture_type, video_capture_type, audio_capture_type,
                    requestCreateTime);
        }
        return instance;
    }

    /**
     * Same as the overload above, but the caller supplies requestCreateTime instead of it being
     * read from the clock.
     */
    public static synchronized StreamingEngine create(Context context, PodInfo pod_info, IEngineEventHandle engine_event_handle, final String capture_type,
                                                      final VideoCaptureType video_capture_type, final AudioCaptureType audio_capture_type, long requestCreateTime) {
        if (context == null || pod_info == null) {
            return null;
        }
        if (instance == null) {
            instance = new StreamingEngineImpl(context, pod_info, engine_event_handle,capture_type, video_capture_type, audio_capture_type,
                    requestCreateTime);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.destroyEngine();
            // Clearing the field after destroyEngine lets the next create construct a new engine.
            instance = null;
            System.gc();
        }
    }

    // 设置ICE服务
    public abstract void setIceConnectInfos(Vector<ICEInfo> vec_ice_infos);

    public abstract void setUserDataResultHandler(IUserDataResultHandle handler, long ms);

    // 拉起推流服务
    public abstract IGameNotify startGameStreaming(String channelId, String uid, String userData);

    // 拉起推流服务
    public abstract IGameNotify startGameStreaming(String region, String channelId, String uid, String userData);

    // 拉起推流服务
    public abstract IGameNotify startGameStreaming(String region, String channelId, String subChannelId, String uid, String gameId, String userData);

    // data相关接口
    public abstract int dataDownload(String remotePath, String localPath, int maxBufferSize, int millTimeout);

    public abstract void dataDownloadStop(int taskId);

    public abstract int dataUpload(String remotePath, String localPath);

    // 静音
    public abstract void muteLocalStream(boolean mute);

    // p2p 端口
    public abstract void setIceConnectPort(final int port, final int serverId);

    public abstract void setP2SConnect(String serverip, int serverport, int connecttimeout);

    public abstract void setAudioParams(int sample_rate, int channel, int range);

}
