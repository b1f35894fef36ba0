/*
 * Stand-in for the map demo's TextPopup, which no registry here serves: a text over an icon,
 * placed at a point of a RelativeLayout.
 */
package com.ls.demo.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextPopup {

	private LinearLayout view;
	private TextView text;
	private ImageView icon;

	public TextPopup(Context context, RelativeLayout parent) {
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setClickable(true);
		text = new TextView(context);
		text.setBackgroundColor(0xFF424242);
		text.setTextColor(Color.WHITE);
		text.setPadding(8, 8, 8, 8);
		icon = new ImageView(context);
		view.addView(text);
		view.addView(icon);
	}

	public void setIcon(BitmapDrawable drawable) {
		icon.setImageDrawable(drawable);
	}

	public void setText(String caption) {
		text.setText(caption);
	}

	public void setOnClickListener(View.OnTouchListener listener) {
		view.setOnTouchListener(listener);
	}

	public void show(RelativeLayout layout, int x, int y) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = x;
		params.topMargin = y;
		if (view.getParent() != layout) {
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
			layout.addView(view, params);
		} else {
			view.setLayoutParams(params);
		}
		view.setVisibility(View.VISIBLE);
	}

	public void hide() {
		view.setVisibility(View.GONE);
	}

	public boolean isVisible() {
		return view.getParent() != null && view.getVisibility() == View.VISIBLE;
	}

	public void moveBy(int dx, int dy) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.leftMargin += dx;
		params.topMargin += dy;
		view.setLayoutParams(params);
	}
}
