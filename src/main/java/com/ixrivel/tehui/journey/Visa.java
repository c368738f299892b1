/*
 * Holds the visa section of a journey, parsed from the server object and passed between screens as
 * a Parcelable.
 */
package com.ixrivel.tehui.journey;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Visa section of a journey: title, processing days, cost in RMB and an optional application page.
 */
public class Visa implements Parcelable {

	protected String title, url;
	protected int days, cost;

	public static final Parcelable.Creator<Visa> CREATOR = new Parcelable.Creator<Visa>() {
		public Visa createFromParcel(Parcel in) {
			return new Visa(in);
		}

		public Visa[] newArray(int size) {
			return new Visa[size];
		}
	};

	/**
	 * "title" is required; "days" and "cost" may be ints or digit strings (missing gives 0).
	 */
	public Visa(JSONObject json) throws JSONException {
		title = json.getString("title");
		// optInt returns 0 for a missing or non-numeric value, so "15" gives 15 and "abc" gives 0.
		days = json.optInt("days");
		cost = json.optInt("cost");
		// url is "" when the section has no application page.
		url = json.optString("url");
	}

	/**
	 * Reads title, url, days and cost in writeToParcel's order, so the two methods must change
	 * together.
	 */
	protected Visa(Parcel in) {
		title = in.readString();
		url = in.readString();
		days = in.readInt();
		cost = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(url);
		dest.writeInt(days);
		dest.writeInt(cost);
	}

	public String getTitle() {
		return title;
	}

	public int getDays() {
		return days;
	}

	public int getCost() {
		return cost;
	}

	public String getUrl() {
		return url;
	}
}
