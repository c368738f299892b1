/*
 * Collects shared constants for login types, handler message codes, cache tags, intent extra keys
 * and a request code, plus helpers that build per-item cache tags by appending ids to fixed
 * prefixes.
 */
package com.ixrivel.tehui;

import elmevan.system.CommonParams;

public class DefaultParams implements CommonParams {

	// login
	public static final int LOGIN_WITH_EMAIL = 10;
	public static final int LOGIN_WITH_THIRD = 11;

	// handler
	public static final int HANDLER_UPDATE = 1;
	public static final int HANDLER_TOAST = 2;
	public static final int HANDLER_TOKEN_INVALID = -1;

	// cache tag
	public static final String CACHE_USER_CUSTOM = "custom_data";
	public static final String CACHE_HOME_LIST_DATA = "home_list";
	public static final String CACHE_HOME_BANNER = "home_ban";
	public static final String CACHE_BAOKUAN = "baokuan";
	public static final String CACHE_TODAY_BAOKUAN = "baokuan_today";
	public static final String CACHE_HISTORY_BAOKUAN = "baokuan_history";
	public static final String CACHE_MY_FAVOUR_FLAG = "favour_";

	/**
	 * Each CLEAR_ value is the leading text of related tags: "home_" starts "home_list",
	 * "home_ban" and every destination tag, "baokuan" starts the three baokuan tags, and "custom"
	 * starts "custom_data" and each per-custom tag.
	 */
	public static final String CLEAR_HOME = "home_";
	public static final String CLEAR_BAOKUAN = "baokuan";
	public static final String CLEAR_MY_CUSTOMS = "custom";

	public static final String KEY_SELECTED_ID = "data_selected_id";
	public static final String KEY_SELECTED_STR = "data_selected_str";
	public static final String KEY_SELECTED_AREA_ID = "data_selected_area_id";
	public static final String KEY_SELECTED_FAVOUR_LIST="data_selected_favour_list";
	public static final String KEY_SELECTED_START_TIME = "data_selected_start_time";
	public static final String KEY_SELECTED_END_TIME = "data_selected_end_time";

	// result type
	public static final int REQUEST_FROM_JOURNERY = 9999;

	/**
	 * An "_" parts the two ids, so cityId "12" with cms "3" gives "home_dest_12_3" and cityId "1"
	 * with cms "23" gives "home_dest_1_23".
	 */
	public static final String getCacheDestinationTag(String cityId,
			String cms) {
		return "home_dest_" + cityId + "_" + cms;
	}
	
	/**
	 * For customId 7 the tag is "custom_7".
	 */
	public static final String getOneCustomCache(int customId){
		return "custom_" + String.valueOf(customId);
	}
	
	/**
	 * Reuses the "favour_" prefix, so userId 42 gives "favour_42".
	 */
	public static final String getFavourCache(int userId){
		return CACHE_MY_FAVOUR_FLAG + String.valueOf(userId);
	}
	
}
