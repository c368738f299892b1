/*
 * Shows one item as a square cover image with a title line, a line description and a price,
 * inflated from hsz_baokuan_item. update fills all four from an IBaoKuan and keeps the item in
 * data. The title text is built in a reused builder, which update empties after each use.
 */
package com.ixrivel.tehui.baokuan;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravofen.R;
import com.ixrivel.tehui.App;

/**爆款显示项*/
public class BaoKuanItemView extends RelativeLayout {
    /**
     * The last item passed to update.
     */
    IBaoKuan data;
    ImageView imgCover;
    TextView txtTitle,txtLineTitle,txtPrice;

    final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Grey span for the description part of the title; it also sets text_small size on the paint
     * that draws it.
     */
    final ForegroundColorSpan spanTitleSub = new ForegroundColorSpan(0xFF999999){
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_small));
        }
    };

    public BaoKuanItemView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.hsz_baokuan_item,this, true);
        txtTitle = (TextView)findViewById(R.id.title);
        imgCover = (ImageView)findViewById(R.id.cover);
        txtLineTitle = (TextView)findViewById(R.id.line_title);
        txtPrice = (TextView)findViewById(R.id.price);

        // The cover's side is the screen width minus padding_default on both sides, used for both
        // width and height: a 1080 px screen with 30 px padding gives a 1020 px square.
        final int imgSize = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.padding_default) * 2;
        LayoutParams params = (LayoutParams)imgCover.getLayoutParams();
        params.height = imgSize;
        params.width = imgSize;
        imgCover.setLayoutParams(params);
    }

    public BaoKuanItemView(Context context){
        this(context,null,0);
    }

    public BaoKuanItemView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public void update(final IBaoKuan data){
        this.data = data;
        ImageLoader.getInstance().displayImage(data.getCoverUrl(), imgCover, App.IMAGE_LOADER_NO_DELAY_OPTIONS);
        builder.append(data.getTitle()).append(' ').append(data.getDescription());
        // The span starts after the title and its space: title "Top" gives span start 4, so the
        // span covers the description.
        builder.setSpan(spanTitleSub,data.getTitle().length() + 1,builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        txtTitle.setText(builder);
        builder.clearSpans();
        builder.clear();
        txtLineTitle.setText(data.getLineDescription());
        // The price is shown as a bare integer.
        txtPrice.setText(String.valueOf(data.getPrice()));
    }

    public TextView getTitleView(){
        return txtTitle;
    }
}
