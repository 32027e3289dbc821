/*
 * Declares a public enum type that defines no constants, so no instances exist.
 */
package com.volcengine.cloudgame.cgengine;

public enum VideoCaptureType {
}
