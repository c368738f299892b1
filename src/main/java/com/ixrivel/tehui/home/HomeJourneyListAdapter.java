/*
 * Binds SimpleJourney entries to reused HomeJourneyItemView rows and keeps the paging state the
 * list reads. All rows share one set of image options.
 */
package com.ixrivel.tehui.home;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.journey.SimpleJourney;

import elmevan.widget.list.HSZListViewAdapter;

public class HomeJourneyListAdapter extends HSZListViewAdapter<SimpleJourney> {

	/**
	 * One options instance, built once, is passed into every row update.
	 */
	public final DisplayImageOptions options;
	/**
	 * nextPage stays PAGE_END while there is no further page to load.
	 */
	public int page = 1;
	public int nextPage = App.PAGE_END;
	private View.OnLongClickListener longListener = null;

	public HomeJourneyListAdapter(){
		super();

		options = new DisplayImageOptions.Builder()
				.cacheOnDisk( true )
				.delayBeforeLoading( 0 )
				.imageScaleType( ImageScaleType.EXACTLY )
				.bitmapConfig( Bitmap.Config.RGB_565 )
				.showImageForEmptyUri( R.drawable.default_journey_list_cover )
				.showImageOnFail( R.drawable.default_journey_list_cover )
				.showImageOnLoading( R.drawable.default_journey_list_cover )
				.build();
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ){
		HomeJourneyItemView item;
		if ( convertView == null ){
			item = new HomeJourneyItemView( parent.getContext() );

		} else {
			// The cast assumes the list only returns rows this adapter created.
			item = (HomeJourneyItemView) convertView;
		}

		SimpleJourney itemData = get( position );
		item.update( itemData, options );
		if ( longListener != null ){
			// The tag lets the listener read the row's SimpleJourney from the view. Without a
			// listener the tag is not refreshed.
			item.viewProductItem.setTag( itemData );
			item.setLongClickListener( longListener );
		}

		return item;
	}

	public boolean hasNext(){
		// Only nextPage decides whether more data exists; page is not consulted.
		return ( nextPage != App.PAGE_END );
	}

	/** 设置列表元素长按事件 */
	public void setItemLongClickListener( View.OnLongClickListener longListener ){
		// The listener reaches each row only on its next getView call, so rows already on screen
		// pick it up when rebound.
		this.longListener = longListener;
	}
}
