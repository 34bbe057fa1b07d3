package com.obnorex.merge;

/**
 * Handed with a message ad to its agent; no agent in this build calls it back yet.
 */
public interface MessageCallback {
}
