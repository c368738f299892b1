/*
 * Renders one group row: a square tag box beside a two-line title. The view builds its children in
 * code. update fills both texts through one shared SpannableStringBuilder and empties it after
 * each setText, so the next text starts blank. A tag containing '-' becomes two lines, with the
 * second piece enlarged and white, and the description under the title is grey.
 */
package com.ixrivel.tehui.baokuan;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.R;

import elmevan.widget.HSZTextView;

/**爆款分组显示项*/
public class BaoKuanGroupItemView extends LinearLayout {
    TextView txtTag,txtTitle;
    /**
     * Scratch buffer shared by the tag and title texts inside update; it must be empty whenever
     * update starts building a text.
     */
    final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Besides the white colour, this span draws and measures its range at text_medium size.
     */
    final AbsoluteSizeSpan spanTagSub = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_medium)){
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.WHITE);
        }
    };
    /**
     * Grey span for the description line; it also sets text_pretty size on the paint that draws
     * its range. It is built in init from the context's resources.
     */
    ForegroundColorSpan spanTitleSub;

    public BaoKuanGroupItemView(Context context,AttributeSet attrs) {
        super(context,attrs);
        init(getContext());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BaoKuanGroupItemView(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        init(getContext());
    }

    public BaoKuanGroupItemView(Context context) {
        this(context,null);
    }

    private void init(Context context){
        setOrientation(HORIZONTAL);
        spanTitleSub = new ForegroundColorSpan(context.getResources()
                .getColor(R.color.text_grey_dark)){
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_pretty));
            }
        };
        // The same size is used for width and height, so the tag box is square.
        final int tagSize = context.getResources().getDimensionPixelSize(R.dimen.baokuan_tag_size);
        txtTag = new HSZTextView(context);
        txtTag.setGravity(Gravity.CENTER);
        txtTag.setBackgroundResource(R.drawable.hsz_round_rect_grey_lv2_bg);
        txtTag.setTextColor(Color.WHITE);
        addView(txtTag,tagSize,tagSize);
        // The title takes the rest of the row, sits padding_default away from the tag and is
        // centred vertically.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.padding_default);
        params.gravity = Gravity.CENTER_VERTICAL;
        txtTitle = new HSZTextView(context);
        txtTitle.setTextColor(0xFF333333);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.text_medium));
        addView(txtTitle,params);
    }

    public void update(BaoKuanGroup data){
        int index = data.tag.indexOf('-');
        // With no '-', the tag shows whole on one line at text_medium.
        if(index == -1){
            txtTag.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.text_medium));
            txtTag.setText(data.tag);
        }else{
            txtTag.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.text_small));
            String[] tags = data.tag.split("-", -1);
            // Only the first two pieces are used, so "A-B-C" shows A and B. The limit -1 keeps a
            // trailing empty piece, so "A-" shows A over an empty second line.
            builder.append(tags[0]).append('\n').append(tags[1]);
            // In the builder the first piece fills 0 to index and the newline sits at index, so
            // the second piece starts at index + 1. For "A-BC", index is 1, the text is A,
            // newline, BC, and the span covers 2 to 4.
            builder.setSpan(spanTagSub, index + 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            txtTag.setText(builder);
            // The builder is emptied here so the title text built below does not start with the
            // tag text.
            builder.clearSpans();
            builder.clear();
        }
        builder.append(data.title).append('\n').append(data.description);
        // The description starts one past the title's length, after the newline: title "Hot" and
        // description "x" give a span from 4 to 5.
        builder.setSpan(spanTitleSub,data.title.length() + 1,builder.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        txtTitle.setText(builder);
        builder.clearSpans();
        builder.clear();
    }
}
