/*
 * A LinearLayout that inflates view_user_center_custom and shows one Custom travel option: a title
 * bar plus destination, date range, days, budget, number, companions and favourites. update tags
 * both title-bar icons with the option, so one click listener given to setTitleOnClickListener can
 * read which option was tapped. getDeleteView and getSettingView return the left and right icons,
 * so the listener can tell the two apart.
 */
package com.ixrivel.tehui.account.center;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.R;
import com.ixrivel.tehui.data.make.Custom;

import elmevan.widget.TitleBar;

public class UserCustomItem extends LinearLayout {

    private TitleBar titleBar;
    private TextView txtDestination, txtStartDate, txtTravelDays, txtBudget, txtTravelNumber, txtTravelWith, txtTravelFavor;

    public UserCustomItem(Context context) {
        this(context, null);
    }

    public UserCustomItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here. The layout is inflated with attachToRoot true, so
     * its children become children of this view before the findViewById lookups.
     */
    public UserCustomItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_user_center_custom, this, true);
        titleBar = (TitleBar) findViewById(R.id.view_title_bar);
        txtDestination = (TextView) findViewById(R.id.destination);
        txtStartDate = (TextView) findViewById(R.id.start_date);
        txtTravelDays = (TextView) findViewById(R.id.travel_days);
        txtBudget = (TextView) findViewById(R.id.budget);
        txtTravelNumber = (TextView) findViewById(R.id.travel_number);
        txtTravelWith = (TextView) findViewById(R.id.travel_with);
        txtTravelFavor = (TextView) findViewById(R.id.travel_favor);
    }

    /**
     * One listener serves both icons; compare the clicked view with getDeleteView or
     * getSettingView to tell them apart.
     */
    public void setTitleOnClickListener(OnClickListener onclickListener) {
        titleBar.getLeftImageView().setOnClickListener(onclickListener);
        titleBar.getRightImageView().setOnClickListener(onclickListener);
    }

    public ImageView getDeleteView() {
        return titleBar.getLeftImageView();
    }

    public ImageView getSettingView() {
        return titleBar.getRightImageView();
    }

    public void update(Custom option) {
        titleBar.getTitleView().setText(option.getDestinationName());
        // Both icons carry the option as their tag so click handlers can get it back from the
        // clicked view.
        titleBar.getLeftImageView().setTag(option);
        titleBar.getRightImageView().setTag(option);
        txtDestination.setText(option.getDestinationName());
        // The date line is cleared unless both times are non-empty and neither is "0"; otherwise
        // start A and end B show as "A至B".
        if (TextUtils.isEmpty(option.getTravelStartTime()) || TextUtils.isEmpty(option.getTravelEndTime()) || "0".equals(option.getTravelStartTime()) || "0".equals(option
                .getTravelEndTime())) {
            txtStartDate.setText("");
        } else {
            txtStartDate.setText(new StringBuilder(option.getTravelStartTime()).append("至").append(option.getTravelEndTime()).toString());
        }
        txtTravelDays.setText(option.getTravelDaysName());
        txtBudget.setText(option.getBudgetName());
        txtTravelNumber.setText(option.getTravelTimeName());
        txtTravelWith.setText(option.getTogetherWithName());
        // Favour text is set only when there are favourites; otherwise it is cleared.
        if (option.getFavorData() != null && option.getFavorData().size() > 0) {
            txtTravelFavor.setText(option.getFavorBuilder());
        } else {
            txtTravelFavor.setText("");
        }
    }
}
