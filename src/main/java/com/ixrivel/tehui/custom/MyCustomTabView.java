/*
 * Shows one custom as a tab: an inflated layout with the custom's destination name and an
 * indicator view. The fragment calls update to store the tab's index and Custom. It then calls
 * updateIndicator with the selected index, which shows the indicator and changes the text colour
 * on the one matching tab.
 */
package com.ixrivel.tehui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.R;
import com.ixrivel.tehui.data.make.Custom;

public class MyCustomTabView extends LinearLayout {

	protected TextView txtName;
	protected View viewIndicator;
	protected Custom data;
	protected int position;

	public MyCustomTabView(Context context) {
		this(context, null);
	}

	public MyCustomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(11)
	public MyCustomTabView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.hsz_tab, this, true);
		txtName = (TextView) findViewById(R.id.name);
		viewIndicator = findViewById(R.id.indicator);
	}

	/**
	 * position must be the tab's index, because updateIndicator and the fragment's click handling
	 * compare against it.
	 */
	public void update(int position ,Custom data) {
		this.position = position;
		this.data = data;
		
		
		txtName.setText(data.getDestinationName());
	}

	/**
	 * Only the tab whose position equals selectedIndex shows its indicator; every other tab hides
	 * it and uses white text.
	 */
	public void updateIndicator(int selectedIndex) {
		if (position == selectedIndex) {
			viewIndicator.setVisibility(View.VISIBLE);
			txtName.setTextColor(getResources().getColor(R.color.background));
		} else {
			viewIndicator.setVisibility(View.GONE);
			txtName.setTextColor(getResources().getColor(R.color.white));
		}
	}

	public Custom getData() {
		return data;
	}

	public void setData(Custom data) {
		this.data = data;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
