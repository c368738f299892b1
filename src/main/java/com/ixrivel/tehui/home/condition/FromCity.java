/*
 * Holds one departure city (id, area id and city name), built either from a JSON object or from a
 * Parcel. The static methods keep the full list as one raw JSON array string in the local cache
 * table under the key "cond_fromcity", and rebuild the list from that string on demand.
 */
package com.ixrivel.tehui.home.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.tehui.App;

import elmevan.system.ELog;
import elmevan.system.db.Cache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FromCity implements Parcelable {

	public static final Parcelable.Creator<FromCity> CREATOR = new Parcelable.Creator<FromCity>() {
		@Override
		public FromCity createFromParcel(Parcel source) {
			return new FromCity(source);
		}

		@Override
		public FromCity[] newArray(int size) {
			return new FromCity[size];
		}
	};

	public static void updateCache(String data) {
		// The timestamp is stored in whole seconds, so 5500 ms becomes 5.
		Cache.insert(new Cache("cond_fromcity", data, System.currentTimeMillis()
				/ 1000L), App.DB);
	}

	public static boolean hasCache() {
		return Cache.contains("cond_fromcity", App.DB);
	}

	public static ArrayList<FromCity> getCache() {
		// Returns null when no cache entry exists or when any element fails to parse, so a single
		// bad element discards the whole list rather than giving a partial one. An empty JSON
		// array gives an empty list.
		Cache c = Cache.findById("cond_fromcity", App.DB);
		try {
			if (c != null) {
				JSONArray ja = new JSONArray(c.getContent());
				int len = ja.length();
				ArrayList<FromCity> list = new ArrayList<>(len);
				for (int i = 0; i < len; i++)
					list.add(new FromCity(ja.getJSONObject(i)));
				return list;
			}
		} catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (id, areaId, city) must match the read order in the Parcel constructor,
		// or the fields are restored into the wrong slots.
		dest.writeInt(id);
		dest.writeInt(areaId);
		dest.writeString(city);
	}

	protected int id;
	protected int areaId;
	protected String city;

	protected FromCity(Parcel in) {
		id = in.readInt();
		areaId = in.readInt();
		city = in.readString();
	}

	protected FromCity(JSONObject json) throws NumberFormatException,
			JSONException {
		// The id fields arrive as JSON strings and are parsed, so "12" gives 12, while a
		// non-numeric value throws NumberFormatException. The name is read from the "cityName"
		// key.
		id = Integer.parseInt(json.getString("id"));
		areaId = Integer.parseInt(json.getString("areaId"));
		city = json.getString("cityName");
	}

	public FromCity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

}
