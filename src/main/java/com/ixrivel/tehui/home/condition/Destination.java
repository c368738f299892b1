/*
 * Holds one destination group parsed from JSON: its names, main id and type, and an array of
 * DestinationItem entries. The static helpers store the raw JSON array text in the database cache
 * under the key cond_tocity, with the current time in seconds. They rebuild either the list of
 * groups or one flat list of every item from that text. Groups are Parcelable and write their
 * items as a typed array.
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

public class Destination implements Parcelable {
	protected String chineseName;
	protected String englishName;
	protected String mainId;
	protected String mainType;
	protected DestinationItem[] items;
	/**
	 * This type and id pair marks the no-limit destination, which is built without reading a value
	 * array.
	 */
	public static final String UNLIMITED_TYPE = "areaId";
	public static final String UNLIMITED_ID = "areaId-0";

	public static void updateCache(String content) {
		Cache.insert(new Cache("cond_tocity", content,
				System.currentTimeMillis() / 1000), App.DB);
	}

	public static boolean hasCache() {
		return Cache.contains("cond_tocity", App.DB);
	}

	/**
	 * Returns null when nothing is cached or any group fails to parse, so one bad group discards
	 * the whole list.
	 */
	public static ArrayList<Destination> getCache() {
		Cache cache = Cache.findById("cond_tocity", App.DB);
		try {
			if (cache != null) {
				JSONArray array = new JSONArray(cache.getContent());
				int length = array.length();
				ArrayList<Destination> rst = new ArrayList<Destination>(length);
				for (int i = 0; i < length; ++i) {
					rst.add(new Destination(array.getJSONObject(i)));
				}
				return rst;
			}
		} catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Flattens the items of each group in cache order. For group A with two items and group B with
	 * one, the result is A's two items followed by B's one. Null is returned in the same cases as
	 * getCache.
	 */
	public static ArrayList<DestinationItem> getAllDestination() {
		Cache cache = Cache.findById("cond_tocity", App.DB);
		try {
			if (cache != null) {
				JSONArray array = new JSONArray(cache.getContent());
				int length = array.length();
				ArrayList<DestinationItem> rst = new ArrayList<DestinationItem>(
						length);
				for (int i = 0; i < length; ++i) {
					Destination temp = new Destination(array.getJSONObject(i));
					DestinationItem[] tempItems = temp.getItems();
					if (tempItems != null)
						for (int j = 0; j < tempItems.length; j++) {
							rst.add(tempItems[j]);
						}
				}
				return rst;
			}
		} catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
		}
		return null;
	}

	public Destination(JSONObject json) throws JSONException {
		chineseName = json.getString("name");
		englishName = json.getString("enName");
		mainId = json.getString("mainId");
		mainType = json.getString("mainType");
		// The no-limit entry becomes a single item built from the group's own id and type, with
		// the Chinese name used for both names.
		if (UNLIMITED_TYPE.equals(mainType) && UNLIMITED_ID.equals(mainId)) {
			/* 不限目的地 */
			items = new DestinationItem[] { new DestinationItem(mainId,
					chineseName, chineseName, mainType) };
		} else {
			// Every other group must carry a value array. A missing key throws JSONException to
			// the caller.
			JSONArray array = json.getJSONArray("value");
			int length = array.length();
			items = new DestinationItem[length];
			for (int i = 0; i < length; ++i) {
				items[i] = new DestinationItem(array.getJSONObject(i));
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the order the Parcel constructor reads them, so both sides must
		// change together.
		dest.writeString(chineseName);
		dest.writeString(englishName);
		dest.writeString(mainId);
		dest.writeString(mainType);
		dest.writeTypedArray(items, flags);
	}

	protected Destination(Parcel in) {
		chineseName = in.readString();
		englishName = in.readString();
		mainId = in.readString();
		mainType = in.readString();
		items = in.createTypedArray(DestinationItem.CREATOR);
	}

	public static final Parcelable.Creator<Destination> CREATOR = new Parcelable.Creator<Destination>() {
		public Destination createFromParcel(Parcel in) {
			return new Destination(in);
		}

		public Destination[] newArray(int size) {
			return new Destination[size];
		}
	};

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

	public DestinationItem[] getItems() {
		return items;
	}

	public void setItems(DestinationItem[] items) {
		this.items = items;
	}

	public String getMainId() {
		return mainId;
	}

	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	public String getMainType() {
		return mainType;
	}

	public void setMainType(String mainType) {
		this.mainType = mainType;
	}
}
