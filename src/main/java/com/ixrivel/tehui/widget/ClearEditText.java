/*
 * Adds a tap-to-clear icon to a text field by listening to its own focus and text changes. Each
 * change decides whether the right compound drawable should be the icon, and onTouchEvent treats a
 * release over that area as a clear.
 */
package com.ixrivel.tehui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

import com.bravofen.R;

import elmevan.widget.HSZEditText;

/**
 * Input with a clear icon on its right, shown while it has focus and text; a tap on the icon
 * empties it.
 */
public class ClearEditText extends HSZEditText implements View.OnFocusChangeListener, TextWatcher {

	private final Drawable clear;

	@SuppressWarnings("deprecation")
	public ClearEditText(Context context) {
		super(context);
		clear = getResources().getDrawable(R.drawable.del);
		// setCompoundDrawables needs drawables with bounds, so the intrinsic size is applied once
		// here.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	private void updateClearIcon() {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are kept; only the right slot is swapped.
		setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? clear : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch ending over the shown icon (the right padding area) clears the text.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
			// setText("") fires afterTextChanged, which removes the icon again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		updateClearIcon();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateClearIcon();
	}
}
