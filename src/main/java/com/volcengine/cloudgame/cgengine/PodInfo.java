/*
 * Declares an empty class; the engine constructor accepts one and never reads it.
 */
package com.volcengine.cloudgame.cgengine;

public class PodInfo {
}
