/*
 * Holds the signed-in member's profile parsed from a server user object. update() copies a newer
 * reply into the same instance, so one object can be kept across replies. Only the token survives
 * a reply that lacks it; every other field, id included, is overwritten.
 */
package com.ixrivel.tehui.data;

import android.text.TextUtils;

import elmevan.system.db.IUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in member, parsed from the server's user object (login, register, union login and
 * profile updates all reply with the whole object, loginToken included).
 */
public class User implements IUser {

	/**
	 * gender holds 0, 1 or 2; cityId is 0 when the reply has no usable city id.
	 */
	protected int id, cityId, gender;
	protected String token, account, email, nickname, avatarUrl, birthday, city, description,
			mobile, travelType, travelTypeName;

	/**
	 * "id" and "loginToken" are required; text fields default to "" and gender to 2 (unknown).
	 */
	public User(JSONObject json) throws JSONException {
		id = json.getInt("id");
		token = json.getString("loginToken");
		// optString gives "" for a missing key, so these text fields are never null after parsing.
		account = json.optString("username");
		email = json.optString("email");
		nickname = json.optString("nickName");
		avatarUrl = json.optString("userIcon");
		birthday = json.optString("memberBrithday");
		cityId = json.optInt("cityId");
		city = json.optString("cityName");
		// A missing or non-numeric gender becomes 2.
		gender = json.optInt("gender", 2);
		description = json.optString("qualification");
		mobile = json.optString("mobile");
		travelType = json.optString("travelType");
		travelTypeName = json.optString("travelTypeName");
	}

	/**
	 * Takes every field of a newer reply; the token is kept when the reply carries none.
	 */
	public void update(User user) {
		id = user.id;
		// TextUtils.isEmpty treats null and "" alike. For example, a stored token "abc" and a
		// reply with an empty loginToken still leave "abc".
		if (!TextUtils.isEmpty(user.token))
			token = user.token;
		account = user.account;
		email = user.email;
		nickname = user.nickname;
		avatarUrl = user.avatarUrl;
		birthday = user.birthday;
		cityId = user.cityId;
		city = user.city;
		gender = user.gender;
		description = user.description;
		mobile = user.mobile;
		travelType = user.travelType;
		travelTypeName = user.travelTypeName;
	}

	@Override
	public int getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	/**
	 * The registered username, which salts the password hash.
	 */
	public String getAccount() {
		return account;
	}

	public String getEmail() {
		return email;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * Birthday is the only field with a setter; all other fields change only through update().
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getCityId() {
		return cityId;
	}

	public String getCity() {
		return city;
	}

	/**
	 * 0 male, 1 female, 2 unknown.
	 */
	public int getGender() {
		return gender;
	}

	public String getDescription() {
		return description;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Comma-separated travel-type ids; "" or "0" means none.
	 */
	public String getTravelType() {
		return travelType;
	}

	/**
	 * The travel-type names, space-separated in the order of the ids.
	 */
	public String getTravelTypeName() {
		return travelTypeName;
	}
}
