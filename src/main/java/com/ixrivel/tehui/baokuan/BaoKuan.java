/*
 * Holds one deal item parsed from a JSON object and carries it between components as a Parcelable.
 * The JSON constructor needs six keys and reads four destination and travel-date keys optionally.
 * The Parcel constructor and writeToParcel move the same ten fields in the same order. Only the
 * destination and travel-date fields can change after construction.
 */
package com.ixrivel.tehui.baokuan;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoKuan implements IBaoKuan, Parcelable {
	protected int dataId;
	protected String title;
	protected String description;
	protected String lineDescription;
	protected String coverUrl;
	protected int price;
	protected String destinationId;
	protected String destinationName;
	protected String travelDateId;
	protected String travelDateName;

	/**
	 * Throws JSONException if a required key is missing. dataId and price arrive as strings and
	 * are parsed, so "12" gives 12, while "12.5" or "" throws NumberFormatException.
	 */
	public BaoKuan(JSONObject json) throws JSONException {
		super();
		this.dataId = Integer.parseInt(json.getString("dataId"));
		this.title = json.getString("title");
		this.description = json.getString("description");
		this.lineDescription = json.getString("lineTitleDescribe");
		this.coverUrl = json.getString("linePic");
		this.price = Integer.parseInt(json.getString("price"));
		// optString returns "" for a missing key rather than throwing, so these four fields are
		// never absent after parsing.
		this.destinationId = json.optString("urlToCity");
		this.destinationName = json.optString("urlToCityName");
		this.travelDateId = json.optString("urlTravelDate");
		this.travelDateName = json.optString("urlTravelDateName");
	}

	/**
	 * Reads in exactly the order writeToParcel writes; adding or reordering a field must change
	 * both methods, or every later value shifts into the wrong field.
	 */
	public BaoKuan(Parcel in) {
		super();
		this.dataId = in.readInt();
		this.title = in.readString();
		this.description = in.readString();
		this.lineDescription = in.readString();
		this.coverUrl = in.readString();
		this.price = in.readInt();
		this.destinationId = in.readString();
		this.destinationName = in.readString();
		this.travelDateId = in.readString();
		this.travelDateName = in.readString();
	}

	@Override
	public int describeContents() {
		// None of the fields is a file descriptor, so no special contents are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dataId);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(lineDescription);
		dest.writeString(coverUrl);
		dest.writeInt(price);
		dest.writeString(destinationId);
		dest.writeString(destinationName);
		dest.writeString(travelDateId);
		dest.writeString(travelDateName);
	}

	/**
	 * Parcelable needs this; it rebuilds an item through the Parcel constructor.
	 */
	public static final Parcelable.Creator<BaoKuan> CREATOR = new Creator<BaoKuan>() {

		@Override
		public BaoKuan[] newArray(int size) {
			return new BaoKuan[size];
		}

		@Override
		public BaoKuan createFromParcel(Parcel source) {
			return new BaoKuan(source);
		}
	};

	@Override
	public int getDataId() {
		return dataId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getLineDescription() {
		return lineDescription;
	}

	@Override
	public String getCoverUrl() {
		return coverUrl;
	}

	@Override
	public int getPrice() {
		return price;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public String getTravelDateId() {
		return travelDateId;
	}

	public void setTravelDateId(String travelDateId) {
		this.travelDateId = travelDateId;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getTravelDateName() {
		return travelDateName;
	}

	public void setTravelDateName(String travelDateName) {
		this.travelDateName = travelDateName;
	}

}
