/*
 * Declares the callback that receives each download task's id and final result code.
 */
package com.volcengine.cloudgame.cgengine;

public interface IEngineEventHandle {
    void onDataDownloadResult(int taskId, int result);
}
