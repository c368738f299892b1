/*
 * Turns a list of SimpleJourney items, held by HSZListViewAdapter, into JourneyItemView rows. It
 * reuses recycled rows and shares one set of image options across them. It also carries the paging
 * state that callers read through hasNext.
 */
package com.ixrivel.tehui.journey;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravofen.R;
import com.ixrivel.tehui.App;

import elmevan.widget.list.HSZListViewAdapter;

public class JourneyListAdapter extends HSZListViewAdapter<SimpleJourney> {

    /**
     * One options object serves every row. The same default cover is shown while loading, for an
     * empty URL and on failure, so a row never shows a blank image.
     */
    public final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
            .delayBeforeLoading(0).imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565) // 降低内存占用一半
            .showImageForEmptyUri(R.drawable.default_journey_list_cover)
            .showImageOnFail(R.drawable.default_journey_list_cover)
            .showImageOnLoading(R.drawable.default_journey_list_cover)
            .build();
    /**
     * Callers set page and nextPage. nextPage starts at App.PAGE_END, so a new adapter reports no
     * next page until a load sets it.
     */
    public int page = 1;
    public int nextPage = App.PAGE_END;

    public JourneyListAdapter() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JourneyItemView item;
        // A recycled convertView is cast back to JourneyItemView, which holds only while this
        // adapter is the sole source of its rows.
        if (convertView == null) {
            item = new JourneyItemView(parent.getContext());
        } else {
            item = (JourneyItemView) convertView;
        }
        SimpleJourney data = this.get(position);
        item.update(data, this.options);
        return item;
    }

    /**
     * Reports true whenever nextPage holds any value other than the App.PAGE_END marker.
     */
    public boolean hasNext() {
        return this.nextPage != App.PAGE_END;
    }

}
