/*
 * Stores small app settings in a private SharedPreferences file, opened by initialize under the
 * name App passes in. Every getter and setter goes through the static prefs field, so initialize
 * must run first. Each setter opens an editor, writes one key and commits synchronously, and each
 * getter returns a fixed default when its key is missing.
 */
package com.ixrivel.tehui;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {

	/**
	 * Null until initialize runs; any other method called earlier fails on it.
	 */
	private static SharedPreferences prefs;
	
	static void initialize(Context context, String name){
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	/**
	 * Removes every key, so all getters fall back to their defaults afterwards, e.g.
	 * getCurrentCityId returns -1.
	 */
	public static void clear(){
		SharedPreferences.Editor edt = prefs.edit();
		edt.clear();
		edt.commit();
	}
	
	public static void updateRunAt(){
		SharedPreferences.Editor edt = prefs.edit();
		edt.putLong("run_at", System.currentTimeMillis());
		edt.commit();
	}
	
	/**
	 * A result of 0 means updateRunAt has never been called.
	 */
	public static long getRunAt(){
		return prefs.getLong("run_at", 0);
	}
	
	public static String getGuideVersion(){
		return prefs.getString("guide", null);
	}
	
	public static void setGuideVersion(String version){
		SharedPreferences.Editor edt = prefs.edit();
		edt.putString("guide", version);
		edt.commit();
	}
	
	public static void setLastVersion(String version){
		SharedPreferences.Editor edt = prefs.edit();
		edt.putString("last_version", version);
		edt.commit();
	}
	
	public static String getLastVersion(){
		return prefs.getString("last_version", null);
	}
	
	public static void setCurrentCityId(int cityId){
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt("city_id", cityId);
		edt.commit();
	}
	
	public static int getCurrentCityId(){
		return prefs.getInt("city_id", App.INT_NULL);
	}
	
	public static void setCurrentCityAreaId(int cityAreaId){
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt("city_area_id", cityAreaId);
		edt.commit();
	}
	
	public static int getCurrentCityAreaId(){
		return prefs.getInt("city_area_id", App.INT_NULL);
	}
	
	public static void setCurrentCityName(String city){
		SharedPreferences.Editor edt = prefs.edit();
		edt.putString("city_name", city);
		edt.commit();
	}
	
	public static String getCurrentCityName(){
		return prefs.getString("city_name", null);
	}
	
	public static void setFlag(boolean flag){
		SharedPreferences.Editor edt = prefs.edit();
		edt.putBoolean("temp_str", flag);
		edt.commit();
	}
	
	public static boolean getFlag(){
		return prefs.getBoolean("temp_str", false);
	}
	
	public static void setLoginPlatform(int type){
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt("login_platform", type);
		edt.commit();
	}
	
	/**
	 * Falls back to LOGIN_WITH_EMAIL (10) when no platform was saved.
	 */
	public static int getLoginPlatform(){
		return prefs.getInt("login_platform", DefaultParams.LOGIN_WITH_EMAIL);
	}
	
	public static void setCurrentFragId(int fragmentId){
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt("current_fragment_id", fragmentId);
		edt.commit();
	}
	
	public static int getCurrentFragId(){
		return prefs.getInt("current_fragment_id", App.INT_NULL);
	}
}
