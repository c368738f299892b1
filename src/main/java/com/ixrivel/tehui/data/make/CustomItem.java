/*
 * Reuses DataItem's id, value, equality and parcel layout for travel-type choices. It adds only
 * its own creator, so unparcelling yields CustomItem objects.
 */
package com.ixrivel.tehui.data.make;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.tehui.home.condition.DataItem;

/**
 * One travel-type choice of a custom order: its option id and display text.
 */
public class CustomItem extends DataItem {

	public static final Parcelable.Creator<CustomItem> CREATOR = new Parcelable.Creator<CustomItem>() {
		public CustomItem createFromParcel(Parcel in) {
			return new CustomItem(in);
		}

		public CustomItem[] newArray(int size) {
			return new CustomItem[size];
		}
	};

	/**
	 * Starts with id 0 and a null value until the setters fill them.
	 */
	public CustomItem() {
	}

	protected CustomItem(Parcel in) {
		super(in);
	}
}
