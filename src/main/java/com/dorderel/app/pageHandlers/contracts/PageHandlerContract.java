/*
 * Operations a page handler exposes: validation, update and forwarding activity results.
 */
package com.dorderel.app.pageHandlers.contracts;

import android.content.Intent;

public interface PageHandlerContract {
    String validate();
    void update();
    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
