/*
 * Shows a full-screen, swipeable run of guide images taken from the app's drawables whose field
 * names start with "guide_", and closes when the start button on the last page is tapped. onCreate
 * fills guideResIds once by reflection, and the pager's adapter then reads that array for both its
 * page count and each page's image. The current page goes into the instance state under KEY_PAGE
 * and is restored from it, and the back key is ignored.
 */
package com.ixrivel.tehui.assist;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravofen.R;

import elmevan.system.ELog;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.TreeSet;

public class GuideActivity extends Activity {
	/**
	 * Prefix a drawable field's name must start with to become a guide page.
	 */
	private final String GUIDE_PATH = "guide_";
	private final String KEY_PAGE = "page";

	private ViewPager pager;
	/**
	 * Stays null if the reflection fails, and then getCount gives 0, so the pager shows no pages.
	 */
	private int[] guideResIds;
	private final AdapterImpl adapter = new AdapterImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Collect the guide_* drawables from R.drawable via reflection, sorted by name
			String cn = getPackageName() + ".R";
			Class<?> cls = Class.forName(cn);
			Class<?>[] classes = cls.getClasses();
			cn += ".drawable";
			// Picks the nested drawable class; if none matches, cls stays the R class itself and
			// its own fields are scanned instead.
			for (Class<?> c : classes) {
				if (cn.equals(c.getCanonicalName())) {
					cls = c;
					break;
				}
			}
			// Names are compared as plain strings, so pages follow that order: guide_10 sorts
			// before guide_2.
			TreeSet<Field> sets = new TreeSet<Field>(new Comparator<Field>() {

				@Override
				public int compare(Field lhs, Field rhs) {
					return lhs.getName().compareTo(rhs.getName());
				}
			});
			Field[] fs = cls.getDeclaredFields();
			for (Field f : fs) {
				if (f.getName().startsWith(GUIDE_PATH)) {
					sets.add(f);
				}
			}
			this.guideResIds = new int[sets.size()];
			int cnt = 0;
			for (Field f : sets) {
				// Each field is a static int holding one drawable's resource id.
				this.guideResIds[cnt++] = f.getInt(f.getDeclaringClass());
			}
		} catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
		}
		this.pager = new ViewPager(GuideActivity.this);
		this.pager.setAdapter(adapter);
		setContentView(this.pager);
		// Restores the page saved by onSaveInstanceState after a recreation.
		if (savedInstanceState != null) {
			int page = savedInstanceState.getInt(KEY_PAGE);
			this.pager.setCurrentItem(page);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_PAGE, this.pager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			int page = savedInstanceState.getInt(KEY_PAGE);
			this.pager.setCurrentItem(page);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * The empty body swallows the back key, so the start button on the last page is the only way
	 * out.
	 */
	@Override
	public void onBackPressed() {
	}

	private class AdapterImpl extends PagerAdapter implements View.OnClickListener {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity is enough because instantiateItem returns the page view itself as its key
			// object.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			// The last page gets the start button; with a single image, position 0 is also the
			// last page.
			if (position == guideResIds.length - 1) {
				FrameLayout layout = new FrameLayout(container.getContext());
				view = layout;
				layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				layout.setBackgroundResource(guideResIds[position]);
				ImageView btnGo = new ImageView(container.getContext());
				// The button sits bottom-left with a padding_large margin, and a tap finishes the
				// activity through onClick.
				btnGo.setBackgroundResource(R.drawable.start);
				final int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
				lp.leftMargin = padding;
				lp.rightMargin = padding;
				lp.bottomMargin = padding;
				lp.topMargin = padding;
				layout.addView(btnGo, lp);
				btnGo.setOnClickListener(this);
				container.addView(view);
			} else {
				ImageView img = new ImageView(container.getContext());
				// Every other page stretches its image to fill the page.
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setTag(position);
				img.setImageResource(guideResIds[position]);
				container.addView(img);
				view = img;
			}
			return view;
		}

		@Override
		public int getCount() {
			return guideResIds == null ? 0 : guideResIds.length;
		}

		@Override
		public void onClick(View v) {
			GuideActivity.this.finish();
		}

	}
}
