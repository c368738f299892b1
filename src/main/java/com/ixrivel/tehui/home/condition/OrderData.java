/*
 * Models one sort option and caches the whole sort list in the app database under the fixed key
 * cond_order. updateCache stores the raw array text and getCache parses it back, so a list fetched
 * once can be reused later.
 */
package com.ixrivel.tehui.home.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.tehui.App;

import elmevan.system.ELog;
import elmevan.system.db.Cache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sort option ({"id", "value", "type", "order"}). type "price" or "days" names the sorted
 * column, order "asc" sorts upwards and anything else downwards.
 */
public class OrderData implements Parcelable {

	public static final String CACHE_KEY = "cond_order";

	public static final Parcelable.Creator<OrderData> CREATOR = new Parcelable.Creator<OrderData>() {
		public OrderData createFromParcel(Parcel in) {
			return new OrderData(in);
		}

		public OrderData[] newArray(int size) {
			return new OrderData[size];
		}
	};

	/**
	 * Stores the raw "sortColumn" JSON array text, stamped in seconds.
	 */
	public static void updateCache(String content) {
		Cache.insert(new Cache(CACHE_KEY, content, System.currentTimeMillis() / 1000L), App.DB);
	}

	/**
	 * Returns null when there is no cache row or any entry fails to parse.
	 */
	public static List<OrderData> getCache() {
		Cache c = Cache.findById(CACHE_KEY, App.DB);
		try {
			if (c != null) {
				JSONArray ja = new JSONArray(c.getContent());
				List<OrderData> list = new ArrayList<OrderData>(ja.length());
				// Parsing stops at the first bad entry, and the catch discards the partly built
				// list.
				for (int i = 0; i < ja.length(); i++)
					list.add(new OrderData(ja.getJSONObject(i)));
				return list;
			}
		} catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike DataItem, the id is text here, and equals is not overridden, so two options are equal
	 * only when they are the same object.
	 */
	protected String id, value, type, order;

	protected OrderData(JSONObject json) throws JSONException {
		id = json.getString("id");
		value = json.getString("value");
		// type and order may be absent and then read as "". An empty order is not "asc", so it
		// falls in the downward case.
		type = json.optString("type");
		order = json.optString("order");
	}

	/**
	 * Fields are read in the order writeToParcel writes them: id, value, type, order.
	 */
	protected OrderData(Parcel in) {
		id = in.readString();
		value = in.readString();
		type = in.readString();
		order = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(value);
		dest.writeString(type);
		dest.writeString(order);
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	public String getOrder() {
		return order;
	}
}
