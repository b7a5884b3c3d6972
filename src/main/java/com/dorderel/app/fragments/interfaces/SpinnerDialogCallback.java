/*
 * Callback that receives the selection a user confirmed, as a string.
 */
package com.dorderel.app.fragments.interfaces;

public interface SpinnerDialogCallback {
    void onSelectionConfirmed(String selection);
}
