package com.ixrivel.tehui.data.make;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One travel-type choice of a custom order: its option id and display text.
 */
public class CustomItem implements Parcelable {

	public static final Parcelable.Creator<CustomItem> CREATOR = new Parcelable.Creator<CustomItem>() {
		public CustomItem createFromParcel(Parcel in) {
			return new CustomItem(in);
		}

		public CustomItem[] newArray(int size) {
			return new CustomItem[size];
		}
	};

	protected int id;
	protected String value;

	public CustomItem() {
	}

	protected CustomItem(Parcel in) {
		id = in.readInt();
		value = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(value);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
