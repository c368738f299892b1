/*
 * Shows one journey as a list row. The constructor inflates the row layout into this
 * RelativeLayout, reads three string templates, and looks up the child views once. update binds a
 * SimpleJourney to those views and keeps it in data. A click on the row opens JourneyActivity for
 * the kept journey's line id, so update must run before the row can be clicked.
 */
package com.ixrivel.tehui.journey;

import android.content.Context;
import android.content.Intent;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravofen.R;
import com.ixrivel.tehui.DefaultParams;
import com.ixrivel.tehui.HomeActivity;

public class JourneyItemView extends RelativeLayout implements View.OnClickListener {

    protected ImageView imgCover;
    protected ImageView imgHot;
    protected TextView txtTag;
    protected TextView txtTitle;
    protected TextView txtType;
    protected TextView txtDescription;
    protected TextView txtPrice;
    protected TextView txtDays;
    protected TextView txtStars;
    protected TextView txtDirect;

    protected ForegroundColorSpan span;
    protected SimpleJourney data;

    /**
     * Each template is read once per view. update replaces every literal "$1" in it with a number.
     */
    private final String priceTemplate;
    private final String hotelTemplate;
    private final String dayTemplate;

    public JourneyItemView(Context context) {
        this(context, null, 0);
    }

    public JourneyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JourneyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        priceTemplate = context.getString(R.string.price_template1);
        hotelTemplate = context.getString(R.string.hotel_star_template);
        dayTemplate = context.getString(R.string.journey_days_template);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views become children of this view, so the
        // findViewById calls below search them.
        inflater.inflate(R.layout.hsz_journey_item, this, true);
        // The whole row is the click target, not any single child view.
        setOnClickListener(this);
        imgCover = (ImageView) findViewById(R.id.cover);
        imgHot = (ImageView) findViewById(R.id.flag);
        txtTag = (TextView) findViewById(R.id.tag);
        txtTitle = (TextView) findViewById(R.id.title);
        txtType = (TextView) findViewById(R.id.type);

        txtDescription = (TextView) findViewById(R.id.description);
        txtPrice = (TextView) findViewById(R.id.price);

        txtDays = (TextView) findViewById(R.id.days);
        txtStars = (TextView) findViewById(R.id.stars);
        txtDirect = (TextView) findViewById(R.id.direct);
    }

    /**
     * Rows are recycled, so each conditional view gets its visibility set on both branches and
     * keeps nothing from the previous journey. The cover loads asynchronously through the
     * ImageLoader singleton, using the options the caller passes in.
     */
    public void update(SimpleJourney data, DisplayImageOptions options) {
        this.data = data;
        ImageLoader.getInstance().displayImage(data.getCoverUrl(), imgCover,
                options);
        txtTag.setText(data.getTravelType());
        // The heading joins both cities with a dash; fromCity "A" and toCity "B" read "A - B".
        txtTitle.setText(new StringBuilder().append(data.getFromCity()).append(" - ").append(data.getToCity())
                .toString());
        txtDescription.setText(data.getTitle());
        // The regex "\\$1" matches a literal "$1"; with price 1280, a template containing "$1"
        // shows "1280" in its place. The replacement is a plain digit string, so replaceAll's
        // special characters never come into play.
        txtPrice.setText(priceTemplate.replaceAll("\\$1",
                String.valueOf(data.getPrice())));
        if (data.isHot()) {
            imgHot.setVisibility(View.VISIBLE);
        } else {
            imgHot.setVisibility(View.GONE);
        }

        // Lowest takes precedence over popular, so the tag shows at most one label, and none when
        // neither flag is set.
        if (data.isLowest()) {
            txtType.setText(R.string.price_lowest);
            txtType.setVisibility(View.VISIBLE);
        } else if (data.isPopular()) {
            txtType.setText(R.string.popular);
            txtType.setVisibility(View.VISIBLE);
        } else {
            txtType.setVisibility(View.GONE);
        }

        // A days value of 0 or less hides the label instead of showing a zero count.
        if (data.getDays() > 0) {
            txtDays.setVisibility(View.VISIBLE);
            txtDays.setVisibility(View.VISIBLE);
            txtDays.setText(dayTemplate.replaceAll("\\$1",
                    String.valueOf(data.getDays())));
        } else {
            txtDays.setVisibility(View.GONE);
            txtDays.setVisibility(View.GONE);
        }

        // hotelStar is 0 when the JSON value was missing or not all digits, and that hides the
        // star label.
        if (data.getHotelStar() > 0) {
            txtStars.setVisibility(View.VISIBLE);
            txtStars.setVisibility(View.VISIBLE);
            txtStars.setText(hotelTemplate.replaceAll("\\$1",
                    String.valueOf(data.getHotelStar())));
        } else {
            txtStars.setVisibility(View.GONE);
            txtStars.setVisibility(View.GONE);
        }
        
        if (data.isDirect()) {
            txtDirect.setVisibility(View.VISIBLE);
            txtDirect.setText(R.string.flight_direct);
        } else {
            txtDirect.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), JourneyActivity.class);
        // The line id travels as a String extra under "id", not as an int.
        intent.putExtra("id", String.valueOf(data.getLineId()));
        // From HomeActivity the journey screen starts for a result with REQUEST_FROM_JOURNERY, so
        // HomeActivity can react when it returns; any other context starts it without a result.
        if (getContext() instanceof HomeActivity) {
            ((HomeActivity) getContext()).startActivityForResult(intent, DefaultParams.REQUEST_FROM_JOURNERY);
        } else {
            getContext().startActivity(intent);
        }
    }

}
