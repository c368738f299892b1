/*
 * Shows one of three list headers (a paged picture gallery, a destination panel or an empty
 * image), or shrinks itself to one pixel high. switchHeader picks the child and starts or stops
 * gallery autoplay. A Timer ticks every 2000 ms on its own thread and only posts an empty message
 * to the Handler, whose callback advances the ViewPager by one page, wrapping at the end. The
 * picture list, the type and the stop flag set by touching a page are saved to and restored from a
 * Bundle. Clicking a page opens a web page or switches the host activity's fragment, depending on
 * the picture's type.
 */
package com.ixrivel.tehui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravofen.R;
import com.ixrivel.tehui.HomeActivity;
import com.ixrivel.tehui.WebBrowserActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeHeaderView extends RelativeLayout {

	/**
	 * switchHeader hides the header for any value other than 0, 1 or 2, not only for -1.
	 */
	public static final int TYPE_HIDE        = -1;
	public static final int TYPE_GALLERY     = 0;
	public static final int TYPE_DESTINATION = 1;
	public static final int TYPE_EMPTY       = 2;

	private final GalleryAdapterImpl adapter;
	private FrameLayout containerGallery;
	private ViewPager pagerGallery;
	private HomeDestinationView viewDestination;
	private ImageView imgEmpty;

	private int type;
	/**
	 * index is the page autoplay counts up from; start() copies the pager's current item into it
	 * and each tick increments it.
	 */
	private int index;
	/**
	 * stop is set only by a touch-down on a gallery page, and start() leaves it as it is.
	 */
	private boolean stop;

	/**
	 * timer is non-null exactly while autoplay is scheduled, which is what isPlaying reports.
	 */
	private Timer timer;
	private final Handler handler;
	private final int galleryHeight;

	private final String KEY_GALLERY_DATA = "gallery";
	private final String KEY_IS_STOP = "is_stop";
	private final String KEY_TYPE = "type";

	public HomeHeaderView( Context context ){
		this( context, null, 0 );
	}

	public HomeHeaderView( Context context, AttributeSet attrs ){
		this( context, attrs, 0 );
	}

	public HomeHeaderView( Context context, AttributeSet attrs, int defStyle ){
		super( context, attrs, defStyle );

		adapter = new GalleryAdapterImpl();
		// The Handler uses the looper of the thread running this constructor, so the pager is
		// moved there and not on the Timer thread. With 3 pictures and index 2, ++index gives 3
		// and 3 % 3 = 0, so the pager animates back to page 0. The count check avoids a division
		// by zero when the pictures are cleared while the timer still runs.
		handler = new Handler( new Handler.Callback(){

			@Override
			public boolean handleMessage( Message msg ){
				if ( adapter.getCount() > 0 ){
					pagerGallery.setCurrentItem( ( ++index ) % adapter.getCount(), true );
				}
				return true;
			}

		} );
		galleryHeight = context.getResources().getDimensionPixelSize( R.dimen.home_list_view_header_height );

		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Attaching to this layout puts the inflated children inside it, so the findViewById calls
		// below find them.
		inflater.inflate( R.layout.hsz_home_list_view_header, this, true );

		imgEmpty = (ImageView) findViewById( R.id.empty );
		containerGallery = (FrameLayout) findViewById( R.id.gallery_container );
		pagerGallery = (ViewPager) findViewById( R.id.gallery );
		pagerGallery.setAdapter( adapter );
		viewDestination = (HomeDestinationView) findViewById( R.id.destination );
	}

	public void updateDestination( DestinationDetail dest, boolean isHideInfo ){
		viewDestination.update( dest, isHideInfo );
	}

	public int getType(){
		return type;
	}

	/**
	 * Each branch shows its child and hides the other two. Only the gallery branch starts
	 * autoplay, and it does so whatever the stop flag says.
	 */
	public void switchHeader( int type ){
		this.type = type;

		/** 海报 */
		if ( type == TYPE_GALLERY ){
			show();
			ViewGroup.LayoutParams params = containerGallery.getLayoutParams();
			params.height = galleryHeight;
			containerGallery.setLayoutParams( params );
			containerGallery.setVisibility( VISIBLE );
			start();
			
			viewDestination.setVisibility( GONE );
			imgEmpty.setVisibility( GONE );

		} else if ( type == TYPE_DESTINATION ){
			show();
			viewDestination.setVisibility( VISIBLE );
			imgEmpty.setVisibility( GONE );
			containerGallery.setVisibility( GONE );
			stop();

		} else if ( type == TYPE_EMPTY ){
			show();
			imgEmpty.setVisibility( VISIBLE );
			viewDestination.setVisibility( GONE );
			containerGallery.setVisibility( GONE );
			stop();

		} else {
			hide();
		}
	}

	public void show(){
		// Before the view is added to a list it has no params, so AbsListView params are created.
		// WRAP_CONTENT undoes the one-pixel height set by hide().
		ViewGroup.LayoutParams params = getLayoutParams();
		if ( params == null ){
			params = new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT );

		} else {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		setLayoutParams( params );
	}

	public void hide(){
		// The header stays in the list but collapses to a height of one pixel; child visibility is
		// left unchanged.
		ViewGroup.LayoutParams params = getLayoutParams();
		if ( params == null ){
			params = new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, 1 );

		} else {
			params.height = 1;
		}
		setLayoutParams( params );
	}

	public void onSaveInstanceState( Bundle outState ){
		outState.putInt( KEY_TYPE, type );
		outState.putBoolean( KEY_IS_STOP, stop );
		outState.putParcelableArrayList( KEY_GALLERY_DATA, adapter.data );
	}

	public void onRestoreInstanceState( Bundle savedInstanceState ){
		type = savedInstanceState.getInt( KEY_TYPE );
		stop = savedInstanceState.getBoolean( KEY_IS_STOP );

		// Pictures are loaded before switchHeader so the gallery branch starts autoplay over a
		// filled adapter. The bundle is expected to come from onSaveInstanceState.
		ArrayList<Picture> pics = savedInstanceState.getParcelableArrayList( KEY_GALLERY_DATA );
		addPictures( pics, true );
		switchHeader( type );
		// A restored stop flag keeps autoplay off, as the press that set it did.
		if ( stop ){
			stop();
		}
	}

	public void start(){
		// Cancelling the earlier timer keeps a single schedule running. The first tick comes after
		// 2000 ms and then every 2000 ms.
		if ( timer != null ){
			timer.cancel();
		}
		index = pagerGallery.getCurrentItem();

		timer = new Timer();
		timer.schedule( new TimerTask(){

			@Override
			public void run(){
				handler.sendEmptyMessage( 0 );
			}

		}, 2000, 2000 );
	}

	public void stop(){
		// Calling this with no timer does nothing, and it does not touch the stop flag.
		if ( timer != null ){
			timer.cancel();
			timer = null;
		}
	}

	public boolean isStop(){
		return stop;
	}

	public boolean isPlaying(){
		return ( timer != null );
	}

	public void addPictures( List<Picture> pics, boolean isClean ){
		synchronized ( adapter ){
			// With isClean false the list is kept and the adapter is only notified. The lock is
			// shared with clearPictures.
			if ( isClean ){
				adapter.data.clear();
				adapter.data.addAll( pics );
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void clearPictures(){
		synchronized ( adapter ){
			adapter.data.clear();
			adapter.notifyDataSetChanged();
		}
	}

	public boolean isPictureEmpty(){
		return adapter.data.isEmpty();
	}

	/**
	 * Each page is an ImageView that also serves as its own key object and carries its Picture as
	 * a tag for clicks.
	 */
	private class GalleryAdapterImpl extends PagerAdapter implements OnClickListener, OnTouchListener{

		private final DisplayImageOptions options;
		/**
		 * data is package-visible so the outer view can replace, clear and save it directly.
		 */
		final ArrayList<Picture> data;

		public GalleryAdapterImpl(){
			super();
			data = new ArrayList<Picture>();
			// A default cover is shown while loading, on failure and for an empty URI, and RGB_565
			// halves the bytes per pixel against ARGB_8888.
			options = new DisplayImageOptions.Builder().cacheOnDisk( true )
					.delayBeforeLoading( 0 )
					.imageScaleType( ImageScaleType.EXACTLY )
					.bitmapConfig( Bitmap.Config.RGB_565 )
					.showImageForEmptyUri( R.drawable.default_gallery_cover )
					.showImageOnFail( R.drawable.default_gallery_cover )
					.showImageOnLoading( R.drawable.default_gallery_cover )
					.build();
		}

		@Override
		public int getCount(){
			return data.size();
		}

		/**
		 * Every page is built again on a change, so pages already shown take the new pictures.
		 */
		@Override
		public int getItemPosition( Object object ){
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject( View view, Object object ){
			return ( view == object );
		}

		@Override
		public void destroyItem( ViewGroup container, int position, Object object ){
			container.removeView( (View) object );
		}

		@Override
		public Object instantiateItem( ViewGroup container, int position ){
			Picture itemData = data.get( position );

			ImageView item = new ImageView( container.getContext() );
			// The touch listener returns false, so the click is still delivered after a touch
			// stops autoplay.
			item.setOnTouchListener( this );
			item.setOnClickListener( this );
			item.setTag( itemData );
			item.setScaleType( ImageView.ScaleType.FIT_XY );
			ImageLoader.getInstance().displayImage( itemData.getPic(), item, options );
			container.addView( item );

			return item;
		}

		@Override
		public void onClick( View v ){
			Picture itemData = (Picture) v.getTag();
			// Type 0 opens the picture's URL in the web browser activity. Type 1 switches
			// fragments only when the context is HomeActivity, and any other type is ignored.
			if ( itemData.getType() == 0 ){
				Intent intent = new Intent( getContext(), WebBrowserActivity.class );
				intent.putExtra( "title", getContext().getString( R.string.web_title_detail ) );
				intent.putExtra( "url", itemData.getUrl() );
				getContext().startActivity( intent );

			} else if ( itemData.getType() == 1 ){
				if ( getContext() instanceof HomeActivity ){
					HomeActivity host = (HomeActivity) getContext();
					host.currentFragmentId = HomeActivity.FLAG_FRAGMENT_BAOKUAN;
					host.switchFragment();
				}
			}
		}

		@Override
		public boolean onTouch( View v, MotionEvent event ){
			// Only ACTION_DOWN stops autoplay, and the stop flag stays true afterwards.
			if ( event.getAction() == MotionEvent.ACTION_DOWN ){
				stop = true;
				stop();
			}
			return false;
		}

	}

}
