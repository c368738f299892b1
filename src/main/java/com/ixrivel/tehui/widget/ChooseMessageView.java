/*
 * Builds a range input by inflating a two-field layout into itself. It exposes both fields, one
 * shared unit label and per-field text watchers to its owner.
 */
package com.ixrivel.tehui.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.R;

/**
 * Two inputs side by side (a lower and an upper bound), each followed by a unit tag.
 */
public class ChooseMessageView extends LinearLayout {

	private EditText edtLeft, edtRight;
	private TextView txtLeftTag, txtRightTag;

	/**
	 * There is only this Context constructor, so the view is created in code rather than inflated
	 * from XML with attributes.
	 */
	public ChooseMessageView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true puts the layout's views inside this one, which is why
		// the lookups below use this view's findViewById.
		inflater.inflate(R.layout.view_left_and_right_input, this, true);
		edtLeft = (EditText) findViewById(R.id.left_content);
		edtRight = (EditText) findViewById(R.id.right_content);
		txtLeftTag = (TextView) findViewById(R.id.left_tag);
		txtRightTag = (TextView) findViewById(R.id.right_tag);
	}

	public EditText getLeftInput() {
		return edtLeft;
	}

	public EditText getRightInput() {
		return edtRight;
	}

	/**
	 * The same unit (e.g. currency or days) goes after both inputs.
	 */
	public void setTagMessage(String tag) {
		txtLeftTag.setText(tag);
		txtRightTag.setText(tag);
	}

	public void addLeftTextChangedListener(TextWatcher watch) {
		edtLeft.addTextChangedListener(watch);
	}

	public void addRightTextChangedListener(TextWatcher watch) {
		edtRight.addTextChangedListener(watch);
	}
}
