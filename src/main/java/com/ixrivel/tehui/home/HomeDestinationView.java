/*
 * Shows one destination as a compound view: init inflates a layout into this LinearLayout and
 * caches its child views, then update fills them from a DestinationDetail. One shared
 * SpannableStringBuilder assembles each label with colour and size spans, is set on its TextView,
 * and is cleared before the next label. Rows inside the list group are shown or hidden by child
 * index, so update relies on the layout keeping those children in a fixed order. update must run
 * after init, which every constructor calls.
 */
package com.ixrivel.tehui.home;

import android.annotation.TargetApi;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravofen.R;
import com.ixrivel.tehui.App;

public class HomeDestinationView extends LinearLayout {

    /**
     * These views are looked up once in init; update assumes each id exists in the inflated
     * layout.
     */
    protected ImageView imgCover;
    protected TextView txtTitle;
    protected TextView txtDescription;
    protected ViewGroup list;
    protected TextView txtJourney;
    protected TextView txtPrice;
    protected TextView txtTraffic;
    protected TextView txtVisa;
    protected TextView txtHotCity;
    protected TextView txtHotPlace;
    protected TextView txtHotelArea;
    protected TextView txtMinPrice;

    /**
     * Reused for every label; each section ends with clearSpans and clear so the next starts from
     * an empty buffer.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * Spans are single objects; setting one span twice on the same Spannable moves it instead of
     * copying it, which is why two grey and two highlight spans exist for labels that need two
     * ranges of one colour.
     */
    private final AbsoluteSizeSpan spanSubTitle = new AbsoluteSizeSpan(
            getResources().getDimensionPixelSize(R.dimen.text_pretty));
    private final ForegroundColorSpan spanGrey1 = new ForegroundColorSpan(getResources().getColor(
            R.color.text_grey_dark));
    private final ForegroundColorSpan spanGrey2 = new ForegroundColorSpan(getResources().getColor(
            R.color.text_grey_dark));
    private final ForegroundColorSpan spanHighlight1 = new ForegroundColorSpan(getResources()
            .getColor(R.color.background));
    private final ForegroundColorSpan spanHighlight2 = new ForegroundColorSpan(getResources()
            .getColor(R.color.background));
    private final ForegroundColorSpan spanDirectFly = new ForegroundColorSpan(getResources()
            .getColor(R.color.text_highlight));

    /**
     * Placeholder shown in grey for any empty field.
     */
    private final String noContent = getResources().getString(R.string.no_content);

    /**
     * Inflation happens in each constructor so the child views exist before any update call.
     */
    public HomeDestinationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    @TargetApi(11)
    public HomeDestinationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Code-only construction; passes null attributes to the two-argument constructor.
     */
    public HomeDestinationView(Context context) {
        this(context, null);
    }

    /**
     * attachToRoot is true, so the layout's views become children of this LinearLayout and
     * findViewById below can find them.
     */
    protected void init(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hsz_home_destination, this, true);

        imgCover = (ImageView) findViewById(R.id.cover);
        txtTitle = (TextView) findViewById(R.id.title);
        txtDescription = (TextView) findViewById(R.id.description);
        list = (ViewGroup) findViewById(R.id.list);
        txtJourney = (TextView) findViewById(R.id.travel);
        txtPrice = (TextView) findViewById(R.id.price);
        txtTraffic = (TextView) findViewById(R.id.traffic);
        txtVisa = (TextView) findViewById(R.id.visa);
        txtHotCity = (TextView) findViewById(R.id.city);
        txtHotPlace = (TextView) findViewById(R.id.place);
        txtHotelArea = (TextView) findViewById(R.id.hotel);
        txtMinPrice = (TextView) findViewById(R.id.min_price);
    }

    /**
     * detail.chineseTitle and detail.minPrice are dereferenced for their lengths without a null
     * check; a detail built from JSON never has them null.
     */
    public void update(DestinationDetail detail, boolean isHideInfo) {
        ImageLoader.getInstance().displayImage(detail.coverUrl, imgCover,
                App.IMAGE_LOADER_NO_DELAY_OPTIONS);
        txtDescription.setText(detail.description);
        // The size span runs from the end of the Chinese title to the end, covering the newline
        // and English title; for "AB" and "Cd" the text is "AB\nCd" and the span covers 2 to 5.
        builder.append(detail.chineseTitle).append('\n').append(detail.englishTitle);
        builder.setSpan(spanSubTitle, detail.chineseTitle.length(), builder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        txtTitle.setText(builder);
        builder.clearSpans();
        builder.clear();

        // Hiding the list skips all per-field formatting below.
        if (isHideInfo) {
            list.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.VISIBLE);
            builder.append(getResources().getString(R.string.home_destination_journey));
            if (TextUtils.isEmpty(detail.journey)) {
                builder.append(noContent);
                // The span start is buffer length minus the appended text's length, so only the
                // value is coloured and the label stays plain; a 5-character label plus a
                // 6-character value spans 5 to 11.
                builder.setSpan(spanGrey1, builder.length() - noContent.length(), builder.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.append(detail.journey);
                builder.setSpan(spanGrey1, builder.length() - detail.journey.length(), builder.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            txtJourney.setText(builder);
            builder.clearSpans();
            builder.clear();

            builder.append(getResources().getString(R.string.home_destination_price));
            // A non-empty price uses the highlight colour instead of grey.
            if (TextUtils.isEmpty(detail.price)) {
                builder.append(noContent);
                builder.setSpan(spanGrey1, builder.length() - noContent.length(), builder.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.append(detail.price);
                builder.setSpan(spanHighlight1, builder.length() - detail.price.length(),
                        builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            txtPrice.setText(builder);
            builder.clearSpans();
            builder.clear();

            builder.append(getResources().getString(R.string.home_destination_traffic));
            if (TextUtils.isEmpty(detail.traffic)) {
                builder.append(noContent);
                builder.setSpan(spanGrey1, builder.length() - noContent.length(), builder.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.append(detail.traffic);
                builder.setSpan(spanDirectFly, builder.length() - detail.traffic.length(),
                        builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // trafficTime is appended only when traffic itself is non-empty; otherwise it is
                // not shown.
                if (!TextUtils.isEmpty(detail.trafficTime)) {
                    builder.append(detail.trafficTime);
                    builder.setSpan(spanGrey1, builder.length() - detail.trafficTime.length(),
                            builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            txtTraffic.setText(builder);
            builder.clearSpans();
            builder.clear();

            builder.append(getResources().getString(R.string.home_destination_visa));
            if (TextUtils.isEmpty(detail.visa)) {
                builder.append(noContent);
                builder.setSpan(spanGrey1, builder.length() - noContent.length(), builder.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // The visa value is followed by a string resource suffix, and both are greyed as
                // one range.
                String tmp = detail.visa + getResources().getString(R.string.tian);
                builder.append(tmp);
                builder.setSpan(spanGrey1, builder.length() - tmp.length(), builder.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            txtVisa.setText(builder);
            builder.clearSpans();
            builder.clear();

            // Children 4 and 5 of the list form one row pair for the hot city; the same index
            // pairing holds for 6/7 and 8/9, so reordering the layout changes which rows are
            // hidden.
            if (TextUtils.isEmpty(detail.hotCity)) {
                list.getChildAt(4).setVisibility(View.GONE);
                list.getChildAt(5).setVisibility(View.GONE);
            } else {
                txtHotCity.setText(detail.hotCity);
                list.getChildAt(4).setVisibility(View.VISIBLE);
                list.getChildAt(5).setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(detail.hotPlace)) {
                list.getChildAt(6).setVisibility(View.GONE);
                list.getChildAt(7).setVisibility(View.GONE);
            } else {
                txtHotPlace.setText(detail.hotPlace);
                list.getChildAt(6).setVisibility(View.VISIBLE);
                list.getChildAt(7).setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(detail.hotelArea)) {
                list.getChildAt(8).setVisibility(View.GONE);
                list.getChildAt(9).setVisibility(View.GONE);
            } else {
                txtHotelArea.setText(detail.hotelArea);
                list.getChildAt(8).setVisibility(View.VISIBLE);
                list.getChildAt(9).setVisibility(View.VISIBLE);
            }

            // No empty check here: an empty minPrice still shows the label and gives a zero-length
            // highlight span.
            builder.append(getResources().getString(R.string.home_destination_min_price)).append(
                    detail.minPrice);
            builder.setSpan(spanHighlight2, builder.length() - detail.minPrice.length(),
                    builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (!TextUtils.isEmpty(detail.minPriceAt)) {
                // String.replace swaps the literal "$1" marker, not a regex group.
                String tmp = getResources().getString(R.string.home_destination_min_price_at_template)
                        .replace("$1", detail.minPriceAt);
                // i converts the value's offset inside tmp into an absolute buffer offset by
                // adding the length before appending; with builder length 10 and template "from $1
                // on" filled with "ab", tmp is "from ab on", indexOf is 5 and i is 15.
                final int i = tmp.indexOf(detail.minPriceAt) + builder.length();
                builder.append(tmp);
                // Continuing that example, after appending the length is 20, so grey covers 10 to
                // 15, highlight 15 to 17, and the second grey 17 to 20.
                builder.setSpan(spanGrey1, builder.length() - tmp.length(), i,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(spanHighlight1, i, i + detail.minPriceAt.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(spanGrey2, i + detail.minPriceAt.length(), builder.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Last label set; clearing leaves the shared builder empty for the next update call.
            txtMinPrice.setText(builder);
            builder.clearSpans();
            builder.clear();
        }
    }
}
