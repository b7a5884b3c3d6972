package com.dorderel.utils;

/**
 * Progress callbacks: step increments, status text with an optional reset, and range bounds.
 */
public interface OnTaskProgressListener {
    void onIncrement();
    void onSetText(String msg, boolean reset);
    void onSetRange(int min, int max);
}
