/*
 * Callback with no arguments and no result, run by its holder.
 */
package com.dorderel.utils;

public interface ICallback {
    void call();
}
