/*
 * Carries one banner slide parsed from JSON and passes it between components as a Parcelable. Its
 * type is supplied by the caller rather than read from the object.
 */
package com.ixrivel.tehui.home;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One banner slide: its image ("pic"), its link ("url") and the type the client gives it (1 the
 * deals slide, 0 a topic page).
 */
public class Picture implements Parcelable {

	protected String pic, url;
	protected int type;

	public static final Parcelable.Creator<Picture> CREATOR = new Parcelable.Creator<Picture>() {
		public Picture createFromParcel(Parcel in) {
			return new Picture(in);
		}

		public Picture[] newArray(int size) {
			return new Picture[size];
		}
	};

	/**
	 * "pic" is required; "url" may be absent on the deals slide.
	 */
	public Picture(JSONObject json, int type) throws JSONException {
		this.type = type;
		pic = json.getString("pic");
		// optString gives "" when "url" is missing, so getUrl never returns null for a parsed
		// slide.
		url = json.optString("url");
	}

	/**
	 * Reads pic, url and type in the order writeToParcel writes them; changing one order without
	 * the other scrambles the fields.
	 */
	protected Picture(Parcel in) {
		pic = in.readString();
		url = in.readString();
		type = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pic);
		dest.writeString(url);
		dest.writeInt(type);
	}

	public String getPic() {
		return pic;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}
}
