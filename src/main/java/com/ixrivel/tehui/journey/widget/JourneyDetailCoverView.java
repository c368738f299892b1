/*
 * Renders the top cover block of a journey detail screen: a square cover image as wide as the
 * screen, the title, an optional tag, the price with a resized currency unit, remaining seats,
 * days, hotel stars and a direct marker. Two update overloads fill the same views, one from a
 * TodayBaoKuan and one from a Journey, and they differ only in where the tag, seats and days come
 * from. Each update reuses one SpannableStringBuilder and clears its spans and text between
 * fields, so a style set on one field does not carry into the next.
 */
package com.ixrivel.tehui.journey.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravofen.R;
import com.ixrivel.tehui.baokuan.TodayBaoKuan;
import com.ixrivel.tehui.journey.Journey;

public class JourneyDetailCoverView extends RelativeLayout {

	/**
	 * Image options shared by both update methods: disk caching, no load delay, exact scaling and
	 * RGB_565 bitmaps. The same default cover drawable is shown while loading, on failure and for
	 * an empty URL.
	 */
	public final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.default_journey_detail_cover)
			.showImageOnFail(R.drawable.default_journey_detail_cover).showImageOnLoading(R.drawable.default_journey_detail_cover).build();

	protected ImageView imgCover;
	protected TextView txtTitle;
	protected TextView txtPrice;
	protected TextView txtSeat;
	protected TextView txtTag;
	protected TextView txtDays;
	protected TextView txtStars;
	protected TextView txtDirect;

	public JourneyDetailCoverView(Context context) {
		this(context, null, 0);
	}

	public JourneyDetailCoverView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JourneyDetailCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Screen width in pixels, applied below to both sides of the cover so the image is square;
		// a width of 1080 gives a 1080 by 1080 cover.
		final int imageSize = getResources().getDisplayMetrics().widthPixels;
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hsz_journey_detail_cover, this, true);
		imgCover = (ImageView) findViewById(R.id.cover);
		txtTitle = (TextView) findViewById(R.id.title);
		txtPrice = (TextView) findViewById(R.id.price);
		txtSeat = (TextView) findViewById(R.id.seat);
		txtTag = (TextView) findViewById(R.id.tag);
		txtDays = (TextView) findViewById(R.id.days);
		txtStars = (TextView) findViewById(R.id.stars);
		txtDirect = (TextView) findViewById(R.id.direct);
		// Replaces the size the layout gave the cover, which is why it has to run after inflation
		// and lookup.
		ViewGroup.LayoutParams params = imgCover.getLayoutParams();
		params.height = imageSize;
		params.width = imageSize;
		imgCover.setLayoutParams(params);
	}

	public void update(TodayBaoKuan data) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		ImageLoader.getInstance().displayImage(data.getCoverUrl(), imgCover, options);
		txtTitle.setText(data.getTitle());
		txtTag.setText(data.getTravelType());
		// The tag view is hidden when the travel type is null or empty.
		txtTag.setVisibility(TextUtils.isEmpty(data.getTravelType()) ? View.GONE : View.VISIBLE);
		AbsoluteSizeSpan spanTextPretty = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_pretty));
		String tmp = getResources().getString(R.string.currency_unit_rmb);
		builder.append(String.valueOf(data.getPrice())).append(tmp);
		// Only the currency unit at the end gets the text_pretty size. With price 199 and a
		// one-character unit the text is "199" plus the unit, and the span covers index 3 to 4.
		builder.setSpan(spanTextPretty, builder.length() - tmp.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		txtPrice.setText(builder);
		builder.clearSpans();
		builder.clear();
		ForegroundColorSpan spanBackgroundColor = new ForegroundColorSpan(getResources().getColor(R.color.background));
		int start;
		// Fewer than nine seats shows the count inside the surplus template, with the number
		// coloured. Nine or more shows the plain seat_enough text. For 3, "$1" is replaced with
		// "3" and the span covers that one character at its position in the template.
		if (data.getSurPlus() < 9) {
			tmp = String.valueOf(data.getSurPlus());
			String template = getResources().getString(R.string.journey_detail_surplus_seat).replace("$1", tmp);
			builder.append(template);
			start = template.indexOf(tmp);
			builder.setSpan(spanBackgroundColor, start, start + tmp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			String template = getResources().getString(R.string.seat_enough);
			builder.append(template);
		}
		txtSeat.setText(builder);
		builder.clearSpans();
		builder.clear();
		// The seat row's parent container is made visible on every update.
		View parent = (View) txtSeat.getParent();
		parent.setVisibility(View.VISIBLE);
		// Days arrive as an int here: zero or less hides the view, and any other value is shown as
		// the number followed by the tian string.
		if (data.getDays() > 0) {
			txtDays.setText(new StringBuilder(String.valueOf(data.getDays())).append(getResources().getString(R.string.tian))
					.toString());
			txtDays.setVisibility(View.VISIBLE);
		} else {
			txtDays.setVisibility(View.GONE);
		}
		// A star value of 0 hides the stars view; any other value replaces "$1" in
		// hotel_star_template.
		if (data.getHotelStar() == 0) {
			txtStars.setVisibility(View.GONE);
		} else {
			txtStars.setText(getResources().getString(R.string.hotel_star_template).replace("$1", String.valueOf(data.getHotelStar())));
			txtStars.setVisibility(View.VISIBLE);
		}
		if (data.isDirect()) {
			txtDirect.setVisibility(View.VISIBLE);
		} else {
			txtDirect.setVisibility(View.GONE);
		}
	}

	/**
	 * Same layout as the TodayBaoKuan overload, but the tag comes from getTag, the seats from
	 * getSurplus and the days from getDaysValue.
	 */
	public void update(Journey data) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		ImageLoader.getInstance().displayImage(data.getCoverUrl(), imgCover, options);
		txtTitle.setText(data.getTitle());
		txtTag.setText(data.getTag());
		txtTag.setVisibility(TextUtils.isEmpty(data.getTag()) ? View.GONE : View.VISIBLE);
		AbsoluteSizeSpan spanTextPretty = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_pretty));
		String tmp = getResources().getString(R.string.currency_unit_rmb);
		builder.append(String.valueOf(data.getPrice())).append(tmp);
		builder.setSpan(spanTextPretty, builder.length() - tmp.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		txtPrice.setText(builder);
		builder.clearSpans();
		builder.clear();
		ForegroundColorSpan spanBackgroundColor = new ForegroundColorSpan(getResources().getColor(R.color.background));
		int start;
		if (data.getSurplus() < 9) {
			tmp = String.valueOf(data.getSurplus());
			String template = getResources().getString(R.string.journey_detail_surplus_seat).replace("$1", tmp);
			builder.append(template);
			start = template.indexOf(tmp);
			builder.setSpan(spanBackgroundColor, start, start + tmp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			String template = getResources().getString(R.string.seat_enough);
			builder.append(template);
		}
		txtSeat.setText(builder);
		builder.clearSpans();
		builder.clear();
		View parent = (View) txtSeat.getParent();
		parent.setVisibility(View.VISIBLE);
		// Days arrive already formatted as text, so a null or empty value hides the view instead
		// of a numeric check.
		if (TextUtils.isEmpty(data.getDaysValue())) {
			txtDays.setVisibility(View.GONE);
		} else {
			txtDays.setText(data.getDaysValue());
			txtDays.setVisibility(View.VISIBLE);
		}
		if (data.getHotelStars() == 0) {
			txtStars.setVisibility(View.GONE);
		} else {
			txtStars.setText(getResources().getString(R.string.hotel_star_template).replace("$1", String.valueOf(data.getHotelStars())));
			txtStars.setVisibility(View.VISIBLE);
		}
		if (data.isDirect()) {
			txtDirect.setVisibility(View.VISIBLE);
		} else {
			txtDirect.setVisibility(View.GONE);
		}
	}
}
