/*
 * Parses one group object of the deals tab into its text fields and a list of BaoKuan entries,
 * keeping the order of the JSON array.
 */
package com.ixrivel.tehui.baokuan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the deals tab: a tag ("line1-line2"), a title, a description and its deals
 * ("list").
 */
public class BaoKuanGroup {
	String tag, title, description;
	final List<BaoKuan> items = new ArrayList<BaoKuan>();

	public BaoKuanGroup(JSONObject json) throws JSONException {
		tag = json.getString("tag");
		title = json.getString("title");
		description = json.getString("description");
		// A missing key throws JSONException and aborts the whole group. An empty list gives a
		// group with no items.
		JSONArray array = json.getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			items.add(new BaoKuan(array.getJSONObject(i)));
		}
	}
}
