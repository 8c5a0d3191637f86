/*
 * Single-method callback through which PlayerAct saves its place and releases its player at a
 * hand-off.
 */
package xyz.garlario.srfnt.util;

/**
 * Told by EpisodePlayer that the next episode's player has been started, just before the
 * current activity finishes.
 */
public interface PlayerFinishListener {
    void onFinish();
}
