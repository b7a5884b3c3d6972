// Stand-in for the markupartist android-actionbar library (not served by any registry): a small
// working action bar View with a title, a home button and one button per action.
package com.markupartist.android.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds its home button, title and action buttons in code with a fixed colour, where the library
 * inflates its own layout; each button keeps its action as its tag, which removeAction matches by
 * identity.
 */
public class ActionBar extends LinearLayout {

	private final ImageButton home;
	private final TextView title;
	private final LinearLayout actions;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xFF2B4C7E);
		home = new ImageButton(context);
		home.setVisibility(GONE);
		addView(home);
		title = new TextView(context);
		title.setTextColor(0xFFFFFFFF);
		title.setTextSize(18);
		title.setPadding(16, 16, 16, 16);
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		actions = new LinearLayout(context);
		addView(actions);
	}

	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setTitle(int resid) {
		title.setText(resid);
	}

	public void setHomeAction(Action action) {
		bind(home, action);
		home.setVisibility(VISIBLE);
	}

	public void addAction(Action action) {
		addAction(action, actions.getChildCount());
	}

	public void addAction(Action action, int index) {
		ImageButton button = new ImageButton(getContext());
		bind(button, action);
		actions.addView(button, Math.min(index, actions.getChildCount()));
	}

	public void removeAction(Action action) {
		for (int i = actions.getChildCount() - 1; i >= 0; i--) {
			if (actions.getChildAt(i).getTag() == action)
				actions.removeViewAt(i);
		}
	}

	private static void bind(ImageButton button, final Action action) {
		button.setTag(action);
		button.setImageResource(action.getDrawable());
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				action.performAction(view);
			}
		});
	}

	public interface Action {
		int getDrawable();

		void performAction(View view);
	}

	public static abstract class AbstractAction implements Action {
		private final int drawable;

		public AbstractAction(int drawable) {
			this.drawable = drawable;
		}

		@Override
		public int getDrawable() {
			return drawable;
		}
	}

	public static class IntentAction extends AbstractAction {
		private final Context context;
		private final Intent intent;

		public IntentAction(Context context, Intent intent, int drawable) {
			super(drawable);
			this.context = context;
			this.intent = intent;
		}

		@Override
		public void performAction(View view) {
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// This only logs, where the library shows a toast.
				android.util.Log.e("ActionBar", "No activity for " + intent, e);
			}
		}
	}
}
