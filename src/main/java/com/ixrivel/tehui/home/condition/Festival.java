/*
 * Turns the cached festival filter options into one flat list of Festival entries, each tagged as
 * the all option, a festival or a month. updateCache stores the raw JSON object under
 * CACHE_KEY_FESTIVAL with a timestamp in seconds. getCache rebuilds the list from that text and
 * records how many festivals it read. Each entry is Parcelable.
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

public class Festival implements Parcelable {

	public static final String CACHE_KEY_FESTIVAL = "cond_festival";
	protected int type;
	protected String id;
	protected String value;
	protected String shortVaule;
	/**
	 * Number of festival entries read by the last getCache that reached the festival array, and -1
	 * before that. The list starts with one all entry, so festivals sit at indices 1 to
	 * FESTIVAL_LENGTH and months follow. With 3 festivals, for example, the first month is at
	 * index 4.
	 */
	protected static int FESTIVAL_LENGTH = -1;

	public static final int TYPE_ALL = 1;
	public static final int TYPE_FESTIVAL = 2;
	public static final int TYPE_MONTH = 3;

	public static void updateCache(String content) {
		Cache.insert(new Cache(CACHE_KEY_FESTIVAL, content,
				System.currentTimeMillis() / 1000), App.DB);
	}

	public static boolean hasCache() {
		return Cache.contains(CACHE_KEY_FESTIVAL, App.DB);
	}

	/**
	 * Expects an object with an all object plus festival and month arrays. Any missing key or bad
	 * element makes the method return null.
	 */
	public static ArrayList<Festival> getCache() {
		Cache cache = Cache.findById(CACHE_KEY_FESTIVAL, App.DB);
		try {
			if (cache != null) {
				JSONObject json = new JSONObject(cache.getContent());

				/* 遍历个个数组 */
				ArrayList<Festival> rst = new ArrayList<Festival>();

				/* 全部 */
				rst.add(new Festival(TYPE_ALL, json.getJSONObject("all")));

				/* 节日 */
				JSONArray array = json.getJSONArray("festival");
				FESTIVAL_LENGTH = array.length();
				for (int i = 0; i < array.length(); ++i) {
					rst.add(new Festival(TYPE_FESTIVAL, array
							.getJSONObject(i)));
				}

				/* 月份 */
				array = json.getJSONArray("month");
				for (int i = 0; i < array.length(); ++i) {
					rst.add(new Festival(TYPE_MONTH, array.getJSONObject(i)));
				}
				return rst;
			}
		} catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
		}
		return null;
	}

	protected Festival(int type, JSONObject json)
			throws NumberFormatException, JSONException {

		this.type = type;
		id = json.getString("id");
		value = json.getString("value");
		// shortValue is optional. optString returns an empty string when it is missing.
		shortVaule = json.optString("shortValue");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The int type goes first, and the Parcel constructor must read it first.
		dest.writeInt(type);
		dest.writeString(id);
		dest.writeString(value);
		dest.writeString(shortVaule);
	}

	protected Festival(Parcel in) {
		this.type = in.readInt();
		this.id = in.readString();
		this.value = in.readString();
		this.shortVaule = in.readString();
	}

	public static final Parcelable.Creator<Festival> CREATOR = new Parcelable.Creator<Festival>() {
		public Festival createFromParcel(Parcel in) {
			return new Festival(in);
		}

		public Festival[] newArray(int size) {
			return new Festival[size];
		}
	};

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getShortVaule() {
		return shortVaule;
	}

	public void setShortVaule(String shortVaule) {
		this.shortVaule = shortVaule;
	}
}
