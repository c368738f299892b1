/*
 * Holds one hotel entry of a journey, parsed once from a server object. It is passed between
 * screens as a Parcelable laid out as five strings followed by two ints.
 */
package com.ixrivel.tehui.journey;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One hotel of a journey: which nights it covers ("live"), its names, stars, nights and the
 * optional area and surroundings lines.
 */
public class Hotel implements Parcelable {

	protected String live, chineseName, englishName, area, around;
	protected int star, days;

	public static final Parcelable.Creator<Hotel> CREATOR = new Parcelable.Creator<Hotel>() {
		public Hotel createFromParcel(Parcel in) {
			return new Hotel(in);
		}

		public Hotel[] newArray(int size) {
			return new Hotel[size];
		}
	};

	/**
	 * "live" and "cnName" are required; the numbers may be ints or digit strings, missing or ""
	 * gives 0.
	 */
	public Hotel(JSONObject json) throws JSONException {
		live = json.getString("live");
		chineseName = json.getString("cnName");
		// enName is optional and becomes "" when missing.
		englishName = json.optString("enName");
		// optInt also converts numeric strings, so "4" gives 4, while "four" or a missing key
		// gives 0.
		star = json.optInt("hotelStar");
		days = json.optInt("days");
		// area and around become "" when absent, so callers test for emptiness rather than null.
		area = json.optString("area");
		around = json.optString("around");
	}

	/**
	 * The read order must mirror writeToParcel exactly: live, chineseName, englishName, area and
	 * around, then star and days.
	 */
	protected Hotel(Parcel in) {
		live = in.readString();
		chineseName = in.readString();
		englishName = in.readString();
		area = in.readString();
		around = in.readString();
		star = in.readInt();
		days = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(live);
		dest.writeString(chineseName);
		dest.writeString(englishName);
		dest.writeString(area);
		dest.writeString(around);
		dest.writeInt(star);
		dest.writeInt(days);
	}

	public String getLive() {
		return live;
	}

	public String getChineseName() {
		return chineseName;
	}

	public String getEnglishName() {
		return englishName;
	}

	public int getStar() {
		return star;
	}

	public int getDays() {
		return days;
	}

	public String getArea() {
		return area;
	}

	public String getAround() {
		return around;
	}
}
