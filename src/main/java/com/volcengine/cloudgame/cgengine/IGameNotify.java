/*
 * Declares an empty interface; each accepted streaming start returns an anonymous instance.
 */
package com.volcengine.cloudgame.cgengine;

public interface IGameNotify {
}
