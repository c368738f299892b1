/*
 * Shows one hot journey as a tappable card with a cover image, a title and the spot text, and
 * opens JourneyActivity for that journey when tapped. The constructor inflates the layout and
 * looks up the child views once. update binds a journey and keeps it for the click handler, so
 * update has to run before the card can be clicked.
 */
package com.ixrivel.tehui.journey.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.journey.Journey;
import com.ixrivel.tehui.journey.JourneyActivity;

public class HotJourneyView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Set by update and read by onClick to build the journey id extra.
	 */
	protected Journey.HotJourney data;

	protected ImageView imgCover;
	protected TextView txtTitle;
	protected TextView txtDescription;

	public HotJourneyView(Context context) {
		this(context, null, 0);
	}

	public HotJourneyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HotJourneyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hsz_hot_journey, this, true);
		imgCover = (ImageView) findViewById(R.id.cover);
		txtTitle = (TextView) findViewById(R.id.title);
		txtDescription = (TextView) findViewById(R.id.description);
	}

	public void update(Journey.HotJourney data) {
		this.data = data;
		ImageLoader.getInstance().displayImage(data.getCoverUrl(), imgCover, App.IMAGE_LOADER_NO_DELAY_OPTIONS);
		txtTitle.setText(data.getTitle());
		txtDescription.setText(data.getSpot());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getContext(), JourneyActivity.class);
		// The id is passed as a String extra under "id", so id 42 becomes "42".
		intent.putExtra("id", String.valueOf(data.getId()));
		getContext().startActivity(intent);
	}

}
