/*
 * A list row that shows either a journey item or a grey "recommend group" divider, never both,
 * chosen per row by the journey's line id. Both children are built once in init, and update only
 * toggles which one is visible.
 */
package com.ixrivel.tehui.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bravofen.R;
import com.ixrivel.tehui.journey.JourneyItemView;
import com.ixrivel.tehui.journey.SimpleJourney;

public class HomeJourneyItemView extends LinearLayout {

	/**
	 * Protected so the list adapter can tag the journey item directly.
	 */
	protected JourneyItemView viewProductItem;
	protected TextView txtGroupDivider;

	public HomeJourneyItemView( Context context ){
		this( context, null );
	}

	public HomeJourneyItemView( Context context, AttributeSet attrs ){
		super( context, attrs );
		init( context );
	}

	@TargetApi( Build.VERSION_CODES.HONEYCOMB )
	public HomeJourneyItemView( Context context, AttributeSet attrs, int defStyle ){
		super( context, attrs, defStyle );
		init( context );
	}

	protected void init( Context context ){
		setOrientation( VERTICAL );

		// The same default padding is used as the top, left and right margins of both children.
		int margin = context.getResources().getDimensionPixelSize( R.dimen.padding_default );

		LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT );
		params.topMargin = margin;
		params.rightMargin = margin;
		params.leftMargin = margin;
		viewProductItem = new JourneyItemView( context );
		addView( viewProductItem, params );

		params = new LayoutParams( LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize( R.dimen.home_recommend_group_title_height ) );
		params.topMargin = margin;
		params.rightMargin = margin;
		params.leftMargin = margin;
		txtGroupDivider = new TextView( context );
		txtGroupDivider.setBackgroundResource( R.color.grey_lv6 );
		txtGroupDivider.setPadding( getResources().getDimensionPixelSize( R.dimen.padding_default ), 0, 0, 0 );
		txtGroupDivider.setGravity( Gravity.CENTER_VERTICAL );
		// getDimensionPixelSize already returns pixels, so the unit is PX to avoid scaling the
		// size a second time.
		txtGroupDivider.setTextSize( TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize( R.dimen.text_pretty ) );
		txtGroupDivider.setTextColor( 0xff000000 );
		txtGroupDivider.setText( R.string.home_recommend_group );
		txtGroupDivider.setVisibility( GONE );
		addView( txtGroupDivider, params );
	}

	public void update( SimpleJourney product, DisplayImageOptions options ){
		// A line id of 0 marks a divider entry; the journey item is then hidden without being
		// updated.
		if ( product.getLineId() == 0 ){
			viewProductItem.setVisibility( GONE );
			txtGroupDivider.setVisibility( VISIBLE );

		} else {
			viewProductItem.update( product, options );
			viewProductItem.setVisibility( VISIBLE );
			txtGroupDivider.setVisibility( GONE );
		}
	}

	public void setLongClickListener( OnLongClickListener longListener ){
		// The long-click listener goes only on the journey item, so divider rows never react to
		// it.
		viewProductItem.setOnLongClickListener( longListener );
	}

}
