/*
 * Callback that receives one value of type T, returning nothing.
 */
package com.dorderel.utils;

public interface ICallbackData<T> {
    void call(T data);
}
