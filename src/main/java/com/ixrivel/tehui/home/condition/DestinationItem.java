/*
 * One selectable destination entry with an id, two names and a type. It is built either from a
 * JSON object or from explicit values, and is written to and read from a Parcel.
 */
package com.ixrivel.tehui.home.condition;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DestinationItem implements Parcelable {
	protected String id;
	protected String chineseName;
	protected String englishName;
	protected String type;

	/**
	 * All four keys are required, and getString throws JSONException when one is absent.
	 */
	protected DestinationItem(JSONObject json) throws JSONException {
		id = json.getString("id");
		String temp = json.getString("name");
		// Every hyphen is removed from the name, so a name such as A-B is stored as AB.
		if (temp.contains("-")) {
			temp = temp.replace("-", "");
		}
		chineseName = temp;
		englishName = json.getString("enName");
		type = json.getString("type");
	}

	protected DestinationItem(String id, String chinese, String english,
			String type) {
		this.id = id;
		this.chineseName = chinese;
		this.englishName = english;
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor.
		dest.writeString(id);
		dest.writeString(chineseName);
		dest.writeString(englishName);
		dest.writeString(type);
	}

	protected DestinationItem(Parcel in) {
		id = in.readString();
		chineseName = in.readString();
		englishName = in.readString();
		type = in.readString();
	}

	public static final Parcelable.Creator<DestinationItem> CREATOR = new Parcelable.Creator<DestinationItem>() {

		@Override
		public DestinationItem[] newArray(int size) {
			return new DestinationItem[size];
		}

		@Override
		public DestinationItem createFromParcel(Parcel source) {
			return new DestinationItem(source);
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChineseName() {
		return chineseName;
	}

	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
