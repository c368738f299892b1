/*
 * Fills one hotel row of a journey detail screen from a Hotel: an optional title naming the stay,
 * the hotel name, a stars line, a days line and an info block with area and surroundings. update
 * builds each line in one reused SpannableStringBuilder and clears it between lines. The inserted
 * number or value gets a different colour from the surrounding template text.
 */
package com.ixrivel.tehui.journey.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.R;
import com.ixrivel.tehui.journey.Hotel;

public class JourneyDetailHotelView extends RelativeLayout {

	protected TextView txtTitle;
	protected TextView txtName;
	protected TextView txtStars;
	protected TextView txtDays;
	protected TextView txtInfo;

	public JourneyDetailHotelView(Context context) {
		this(context, null, 0);
	}

	public JourneyDetailHotelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JourneyDetailHotelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hsz_journey_detail_hotel, this, true);
		txtTitle = (TextView) findViewById(R.id.title);
		txtName = (TextView) findViewById(R.id.name);
		txtStars = (TextView) findViewById(R.id.stars);
		txtDays = (TextView) findViewById(R.id.days);
		txtInfo = (TextView) findViewById(R.id.info);
	}

	public void update(Hotel data, boolean isShowTitle) {
		int backgroundColor = getResources().getColor(R.color.background);
		int textGreyDarkColor = getResources().getColor(R.color.text_grey_dark);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// The name's top margin follows the title. It is padding_large when the title shows and
		// zero when the title is hidden, so the name then sits at the top.
		RelativeLayout.LayoutParams params = (LayoutParams) txtName.getLayoutParams();
		if (isShowTitle) {
			txtTitle.setText(getResources().getString(R.string.journey_detail_hotel_days_title_template).replace("$1", data.getLive()));
			txtTitle.setVisibility(View.VISIBLE);
			params.topMargin = getResources().getDimensionPixelSize(R.dimen.padding_large);
		} else {
			txtTitle.setVisibility(View.GONE);
			params.topMargin = 0;
		}
		txtName.setLayoutParams(params);
		builder.append(data.getChineseName());
		if (!TextUtils.isEmpty(data.getEnglishName())) {
			// When present, the English name is wrapped in full-width parentheses after the
			// Chinese name.
			builder.append("（").append(data.getEnglishName()).append("）");
		}
		txtName.setText(builder);
		builder.clear();
		int start;
		String tmp = String.valueOf(data.getStar());
		String template = getResources().getString(R.string.journey_detail_hotel_stars_template).replace("$1", tmp);
		// The number is located by its first position in the filled template. The number gets the
		// background colour and all text after it gets text_grey_dark, while text before it keeps
		// the view's default colour.
		start = template.indexOf(tmp);
		builder.append(template);
		builder.setSpan(new ForegroundColorSpan(backgroundColor), start, start + tmp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(textGreyDarkColor), start + tmp.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		txtStars.setText(builder);
		builder.clearSpans();
		builder.clear();
		tmp = String.valueOf(data.getDays());
		template = getResources().getString(R.string.journey_detail_hotel_days_template).replace("$1", tmp);
		start = template.indexOf(tmp);
		builder.append(template);
		builder.setSpan(new ForegroundColorSpan(backgroundColor), start, start + tmp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(textGreyDarkColor), start + tmp.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		txtDays.setText(builder);
		builder.clearSpans();
		builder.clear();
		// Area and around each add a label plus a value, and only the value is grey. When both are
		// set they are joined by a newline.
		if (!TextUtils.isEmpty(data.getArea())) {
			builder.append(getResources().getString(R.string.journey_detail_hotel_area)).append(data.getArea());
			builder.setSpan(new ForegroundColorSpan(textGreyDarkColor), builder.length() - data.getArea().length(), builder.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		if (!TextUtils.isEmpty(data.getAround())) {
			if (builder.length() > 0) {
				builder.append('\n');
			}
			builder.append(getResources().getString(R.string.journey_detail_hotel_distance)).append(data.getAround());
			builder.setSpan(new ForegroundColorSpan(textGreyDarkColor), builder.length() - data.getAround().length(), builder.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// With neither area nor around set, the builder is still empty and the info view is
		// hidden.
		if (builder.length() > 0) {
			txtInfo.setText(builder);
			txtInfo.setVisibility(View.VISIBLE);
			builder.clearSpans();
			builder.clear();
		} else {
			txtInfo.setVisibility(View.GONE);
		}
	}
}
