/*
 * Declares the callback through which a streaming start hands back its result code and user data.
 */
package com.volcengine.cloudgame.cgengine;

public interface IUserDataResultHandle {
    void onUserDataResult(int result, String userData);
}
