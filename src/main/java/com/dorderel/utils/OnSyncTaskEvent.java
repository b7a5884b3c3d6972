/*
 * Single no-argument callback, onFinish, signalling that a task has ended.
 */
package com.dorderel.utils;

public interface OnSyncTaskEvent {
    void onFinish();
}
