/*
 * Base for page handlers that holds the activity, root view and request code. It gives no-op
 * defaults for validate, update and onActivityResult, so subclasses need only implement load.
 */
package com.dorderel.app.pageHandlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorderel.app.pageHandlers.contracts.PageHandlerContract;

public abstract class BasePageHandler implements PageHandlerContract {
    protected final Activity activity;
    protected final View rootView;
    protected final int requestCode;

    public BasePageHandler(Activity activity, View rootView, int requestCode) {
        this.activity = activity;
        this.rootView = rootView;
        this.requestCode = requestCode;
    }

    public BasePageHandler(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        // -1 marks a handler built without a request code.
        this.requestCode = -1;
    }

    @Override
    public String validate() { return null; }

    @Override
    public void update() { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) { }

    /**
     * Returns the handler so that construction and loading can be chained.
     */
    public abstract BasePageHandler load();
}
