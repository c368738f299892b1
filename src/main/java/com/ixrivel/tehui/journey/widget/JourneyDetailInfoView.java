/*
 * Shows the route, travel times and provider of a journey with a booking button, and covers the
 * card with a translucent overlay when the journey has expired. init inflates the layout and adds
 * it as the first child of this FrameLayout. createExpireView adds the overlay above it, and
 * update adds or removes that overlay according to status before filling the text fields. The
 * journey kept by update is what the book button opens, so update must run before the button is
 * tapped.
 */
package com.ixrivel.tehui.journey.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravofen.R;
import com.ixrivel.tehui.journey.Journey;

public class JourneyDetailInfoView extends FrameLayout implements View.OnClickListener {

	protected Journey data;

	protected TextView txtFrom;
	protected TextView txtTo;
	protected TextView txtTime;
	protected TextView txtProvider;
	protected Button btnBook;

	protected View containerInfo;
	protected View containerExpire;

	public JourneyDetailInfoView(Context context) {
		this(context, null, 0);
	}

	public JourneyDetailInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JourneyDetailInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		// The layout is inflated without a parent, so its root's XML layout params are not
		// applied, and addView then gives it this FrameLayout's default params.
		containerInfo = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hsz_journey_detail_info, null);
		addView(containerInfo);
		txtFrom = (TextView) containerInfo.findViewById(R.id.from);
		txtTo = (TextView) containerInfo.findViewById(R.id.to);
		txtTime = (TextView) containerInfo.findViewById(R.id.time);
		txtProvider = (TextView) containerInfo.findViewById(R.id.provider);
		btnBook = (Button) containerInfo.findViewById(R.id.book);
		btnBook.setOnClickListener(this);
	}

	protected void createExpireView() {
		// The overlay is created at most once; calling this while it already exists does nothing.
		if (containerExpire == null) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			FrameLayout container = new FrameLayout(getContext());
			container.setBackgroundResource(R.color.transparent_black_75p);
			containerExpire = container;
			// Added after containerInfo, so it draws on top of the info layout and fills it.
			addView(container, params);
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.leftMargin = getResources().getDimensionPixelSize(R.dimen.journey_detail_info_margin_left);
			ImageView imgExpire = new ImageView(getContext());
			// The expire image is aligned to the start of its bounds, offset by the left margin.
			imgExpire.setScaleType(ImageView.ScaleType.FIT_START);
			imgExpire.setImageResource(R.drawable.expire);
			container.addView(imgExpire, params);
		}
	}

	public void update(Journey data) {
		this.data = data;
		// An expired journey gets the overlay and a disabled button. Any other status removes an
		// existing overlay and re-enables the button, so the view can be rebound to a different
		// journey.
		if (data.getStatus() == Journey.STATUS_EXPIRED) {
			createExpireView();
			btnBook.setEnabled(false);
		} else {
			if (containerExpire != null) {
				removeView(containerExpire);
				containerExpire = null;
			}
			btnBook.setEnabled(true);
		}
		ForegroundColorSpan spanGreyColor = new ForegroundColorSpan(getResources().getColor(R.color.text_grey_dark));
		SpannableStringBuilder builder = new SpannableStringBuilder();
		String tmp = data.getFromCity();
		builder.append(getResources().getString(R.string.journey_detail_from)).append(tmp);
		// The same span object is reused for each line; clearSpans detaches it before it is set on
		// the next text.
		builder.setSpan(spanGreyColor, builder.length() - tmp.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		txtFrom.setText(builder);
		builder.clearSpans();
		builder.clear();
		tmp = data.getToCity();
		builder.append(getResources().getString(R.string.journey_detail_to)).append(tmp);
		builder.setSpan(spanGreyColor, builder.length() - tmp.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		txtTo.setText(builder);
		builder.clearSpans();
		builder.clear();
		tmp = data.getDataProvideChinese();
		builder.append(getResources().getString(R.string.journey_detail_provider)).append(tmp);
		builder.setSpan(spanGreyColor, builder.length() - tmp.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		txtProvider.setText(builder);
		builder.clearSpans();
		builder.clear();
		// Commas in the travel time become line breaks, so "a,b" shows on two lines.
		txtTime.setText(data.getTravelTime().replaceAll(",", "\n"));
	}

	@Override
	public void onClick(View v) {
		// Opens the journey's booking URL with ACTION_VIEW, leaving the system to choose the
		// handler.
		getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getBookUrl())));
	}
}
