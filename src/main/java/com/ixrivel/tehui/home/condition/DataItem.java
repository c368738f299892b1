/*
 * Models an option made of an int id and a text value, and caches whole option lists in the app
 * database as raw JSON text. updateCache stores the server's array under a key, and getCache
 * rebuilds DataItem objects from it, so callers can fill a list without a new request.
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
 * One option of a simple option list ({"id": int, "value": text}). Two items are equal when their
 * ids are equal.
 */
public class DataItem implements Parcelable {

	public static final Parcelable.Creator<DataItem> CREATOR = new Parcelable.Creator<DataItem>() {
		public DataItem createFromParcel(Parcel in) {
			return new DataItem(in);
		}

		public DataItem[] newArray(int size) {
			return new DataItem[size];
		}
	};

	/**
	 * Stores the raw JSON array text under key (one of the cond_* keys), stamped in seconds.
	 */
	public static void updateCache(String key, String content) {
		Cache.insert(new Cache(key, content, System.currentTimeMillis() / 1000L), App.DB);
	}

	/**
	 * Returns null when there is no cache row for key or any entry fails to parse.
	 */
	public static List<DataItem> getCache(String key) {
		Cache c = Cache.findById(key, App.DB);
		try {
			if (c != null) {
				// Text that is not an array, or any entry without an int "id" or a string "value",
				// lands in the catch. Callers then get null, never a partial list.
				JSONArray ja = new JSONArray(c.getContent());
				List<DataItem> list = new ArrayList<DataItem>(ja.length());
				// Entries are always rebuilt as plain DataItem, even when the list was cached for
				// a subclass such as CustomItem.
				for (int i = 0; i < ja.length(); i++)
					list.add(new DataItem(ja.getJSONObject(i)));
				return list;
			}
		} catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
		}
		return null;
	}

	protected int id;
	protected String value;

	public DataItem() {
	}

	public DataItem(int id, String value) {
		this.id = id;
		this.value = value;
	}

	protected DataItem(JSONObject json) throws JSONException {
		id = json.getInt("id");
		value = json.getString("value");
	}

	protected DataItem(Parcel in) {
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

	@Override
	public boolean equals(Object o) {
		// Only ids are compared, so items with the same id and different text are equal, and a
		// CustomItem can equal a DataItem with the same id.
		return o instanceof DataItem && ((DataItem) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals.
		return id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The id as text, for lists that are matched by a string id.
	 */
	public String getStrId() {
		return String.valueOf(id);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
