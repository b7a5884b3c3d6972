/*
 * Action-bar action that opens OnlineActivity with the URL from its constructor, passed under
 * PARAM_ACTION rather than PARAM_URL, and PARAM_HIDE_TITLE set to true; no title or other extras
 * are sent.
 */
package com.dorderel.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorderel.app.OnlineActivity;
import com.dorderel.app.R;
import com.markupartist.android.widget.ActionBar;

public class ShowOnlineAction extends ActionBar.AbstractAction {

	private Activity activity;
	private String url;

	public ShowOnlineAction(Activity activity, String url) {
		super(R.drawable.ic_menu_clear_playlist);
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void performAction(View view) {
        Intent intent = new Intent().setClass(activity, OnlineActivity.class);

        intent.putExtra("PARAM_ACTION",url);
        intent.putExtra("PARAM_HIDE_TITLE", true);
        activity.startActivity(intent);
	}

}
