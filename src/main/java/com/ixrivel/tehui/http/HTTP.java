/*
 * Builds ready-to-send HttpRequest objects for each endpoint of the travel-deals API, one static
 * factory per call. Most builders fill a TreeMap with endpoint parameters and pass it to
 * addCommonParams. That method adds package and timestamp, signs the key-sorted values through
 * createRequestSign, and returns the name-value list handed to HttpRequest along with the method
 * and the caller's response handler. Password fields are md5-hashed with SECRET and a per-call
 * salt before signing. Every builder catches any exception, prints its trace and returns null, so
 * callers must check for null before sending.
 */
package com.ixrivel.tehui.http;

import android.text.TextUtils;

import com.ixrivel.tehui.App;
import com.ixrivel.tehui.data.make.Custom;
import com.ixrivel.tehui.home.condition.DataItem;
import com.ixrivel.tehui.home.condition.FlightFilter;

import elmevan.http.AbstractHttpResponse;
import elmevan.http.HttpRequest;
import elmevan.http.HttpRequest.Method;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tehui - HTTP - API
 *
 */
public class HTTP {

    /**
     * Sent under KEY_REQ_PACKAGE whenever addCommonParams runs with withPackage true, which every
     * caller here does; being a map value, it is also part of each signature.
     */
    private static final String PACKAGE = "tehuiAndroid";

	/**
	 * Mixed into every password hash between the password and its salt in login, register and
	 * changePassword, so changing it changes every hash the server receives.
	 */
	private static final String SECRET = "YOUR_PASSWORD_SALT";

	/**
	 * Used on both sides of the two md5 passes in createRequestSign; the server can only verify a
	 * sign computed with the same key.
	 */
	private static final String HTTP_REQUEST_SIGN_KEY = "YOUR_SIGN_KEY";

	public static final String KEY_REQ_ID = "id";

	/**
	 * Carries the lowercase method name, such as "get" or "post"; it is added to the pair list
	 * outside the signed map, so it is not covered by the sign.
	 */
	public static final String KEY_REQ_METHOD = "paramType";

	/**
	 * Holds whole seconds since the epoch, and it is put into the signed map, so each request's
	 * sign changes from second to second.
	 */
	public static final String KEY_REQ_TIMESTAMP = "timestamp";

	/**
	 * Name of the signature parameter computed by createRequestSign; addCommonParams and
	 * updateAvatar both place it second in the pair list.
	 */
	public static final String KEY_REQ_SIGN = "sign";

	public static final String KEY_REQ_PACKAGE = "package";

	public static final int RESP_CODE_SUCCESS = 0;

	public static final int RESP_CODE_TOKEN_INVAILD = 10;

	public static final int RESP_CODE_EXCEPTION = -99999;

	public static final String KEY_RESP_CODE = "code";

	public static final String KEY_RESP_DATA = "data";

	public static final String KEY_RESP_MSG = "msg";

	public static final String KEY_RESP_DEBUG = "debugInfo";

    public static final String KEY_REQ_TOKEN = "loginToken";


	/**
	 * Only static members exist, so the class is never instantiated.
	 */
	private HTTP() {}


	/**
	 * Every endpoint path below is appended without a leading slash, so this prefix must keep its
	 * trailing slash.
	 */
	public static final String BASE_URL = "http://test.api.travel.example/";

	public static final String LINE_URL = "http://deals.travel.example/line/";

    public static final String URL_ABOUT_WO_MEN = "http://deals.travel.example/topic/201408/2014082600047.html?from=singlemessage&isappinstalled=0";


    //show close button on webview.
    public static final String HTML5_CLOSE_WINDOW_URL = "closeWindow=1";

    public static final String HTML5_NO_TITLE_PARAM_URL = "fromChannel=youpu2014Android";

	/**
	 * Computes the request signature from the parameter values only: the values are joined in key
	 * order, then hashed twice with the sign key. Keys never enter the hash, so renaming a
	 * parameter leaves the sign unchanged while reordering keys changes it.
	 */
	public static String createRequestSign(final TreeMap<String, String> params) throws NoSuchAlgorithmException {
		String args = "";
		// TreeMap.values() iterates in ascending key order, not insertion order: {b=2, a=1} joins
		// to "12". A null value would be appended as the text "null".
		Collection<String> values = params.values();
		for (String value : values) {
			args += value;
		}
		// only the parameter names are logged, the values may hold tokens and password hashes
		ELog.d("Params:" + params.keySet());
		// First pass hashes values plus key, e.g. md5("12" + K) = h; the second pass then returns
		// md5(K + h).
		args = Tools.md5(args + HTTP_REQUEST_SIGN_KEY);
		args = Tools.md5(HTTP_REQUEST_SIGN_KEY + args);
		return args;
	}

	/**
	 * Adds package (optional) and timestamp directly into the caller's map, so the map is modified
	 * and reused. It then returns paramType, sign, and every map entry in key order. Call it once
	 * per map: a second call would overwrite the timestamp and produce a new sign.
	 */
	public static List<NameValuePair> addCommonParams(TreeMap<String, String> mapForContent, final Method method, boolean withPackage) throws NoSuchAlgorithmException {

        if(withPackage){
            mapForContent.put(KEY_REQ_PACKAGE, PACKAGE);
        }
        // Milliseconds are cut to whole seconds by integer division: 1234567 ms gives "1234".
        mapForContent.put(KEY_REQ_TIMESTAMP, String.valueOf(System.currentTimeMillis()/1000));

		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(KEY_REQ_METHOD, method.name().toLowerCase(Locale.CHINA)));
		// The sign is computed only after package and timestamp are in the map, so both are
		// covered; paramType, added just above outside the map, is not.
		nameValuePairs.add(new BasicNameValuePair(HTTP.KEY_REQ_SIGN, HTTP.createRequestSign(mapForContent)));

		// Map entries follow sign in ascending key order, the same order the sign was computed
		// over.
		for (Entry<String, String> entry : mapForContent.entrySet()) {
			nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return nameValuePairs;
	}

	/**
	 * Sends no parameters at all, so no timestamp, package or sign are attached.
	 */
	public static HttpRequest obtainLatestVersion(AbstractHttpResponse abstractHttpResponse) {
		try {
			String url = BASE_URL + "discounttrip/updateAndroidApp/";
			return new HttpRequest(url, null, HttpRequest.Method.GET, abstractHttpResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


    /**
     * The token is optional; when empty or null it is left out of the map, so the signature covers
     * only lineId plus the common fields.
     */
    public static HttpRequest obtainJourneyInfo(String journeyId, String token, AbstractHttpResponse abstractHttpResponse) {
        try {
                TreeMap<String, String> map = new TreeMap<String, String>();
                map.put("lineId", journeyId);
                if (!TextUtils.isEmpty(token)) {
                    map.put(KEY_REQ_TOKEN, token);
                }

                Method method = Method.GET;
                return new HttpRequest(BASE_URL + "discountTrip/getLine", addCommonParams(map, method, true), method, abstractHttpResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }

    public static HttpRequest obtainDestinationInfo(String fromId, String toId,AbstractHttpResponse abstractHttpResponse){
        try {
                TreeMap<String, String> map = new TreeMap<String, String>();
                map.put("depplaceid", fromId);
                // String.valueOf on a String resolves to valueOf(Object), so a null toId is sent
                // as the text "null" while a null fromId stays null.
                map.put("desplaceid", String.valueOf(toId));
                Method method = Method.GET;
                return new HttpRequest(BASE_URL + "discountTrip/getSeachCity", addCommonParams(map, method, true), method, abstractHttpResponse);
        } catch (Exception e) {
                e.printStackTrace();
        }
            return null;
    }

	public static HttpRequest obtainPushList(String memberId, AbstractHttpResponse abstractHttpResponse) {
		try {
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("memberId", memberId);
			Method method = Method.GET;
			return new HttpRequest(BASE_URL + "discounttrip/customizeUpdateData", addCommonParams(map, method, true), method, abstractHttpResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Sends only the common parameters: package, timestamp, paramType and sign.
     */
    public static HttpRequest getBaokuan(AbstractHttpResponse abstractHttpResponse){
        try {
            TreeMap<String, String> map = new TreeMap<String, String>();
            Method method = Method.GET;
            return new HttpRequest(BASE_URL + "DiscountTrip/getBaokuanNew", addCommonParams(map, method, true), method, abstractHttpResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static HttpRequest obtainTodayBaokuan(AbstractHttpResponse abstractHttpResponse){
        try {
            TreeMap<String, String> map = new TreeMap<String, String>();
            Method method = Method.GET;
            return new HttpRequest(BASE_URL + "DiscountTrip/baokuanDetail", addCommonParams(map, method, true), method, abstractHttpResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static HttpRequest obtainHistoryBaokuan(int page,AbstractHttpResponse abstractHttpResponse){
        try {
            TreeMap<String, String> map = new TreeMap<String, String>();
            // Page number goes in as decimal text; its base (0 or 1) is whatever the server
            // expects.
            map.put("page", String.valueOf(page));
            Method method = Method.GET;
            return new HttpRequest(BASE_URL + "DiscountTrip/getBaokuanList", addCommonParams(map, method, true), method, abstractHttpResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The id argument is sent as orderId, and type is fixed to "th_line" alongside token and page.
     */
    public static HttpRequest obtainMyCustoms(String token,int page,int id,AbstractHttpResponse abstractHttpResponse){
        try {
            TreeMap<String, String> map = new TreeMap<String, String>();
            map.put(KEY_REQ_TOKEN,token);
            map.put("orderId",String.valueOf(id));
            map.put("type","th_line");
            map.put("page",String.valueOf(page));

            Method method = Method.GET;
            return new HttpRequest(BASE_URL + "DiscountTrip/orderLineList", addCommonParams(map, method, true), method, abstractHttpResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same fixed type "th_line" as favorite and deleteFavour, so all three address the same
     * favorite category.
     */
    public static HttpRequest obtainFavorites(String token,int page,AbstractHttpResponse abstractHttpResponse){
        try {
            TreeMap<String, String> map = new TreeMap<String, String>();
            map.put(KEY_REQ_TOKEN,token);
            map.put("type","th_line");
            map.put("page",String.valueOf(page));
            Method method = Method.GET;
            return new HttpRequest(BASE_URL + "user/favoriteList", addCommonParams(map, method, true), method, abstractHttpResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts nothing; it sends a GET to user/removeFavorite with an int line id. By contrast,
     * favorite with isAdd false sends a POST to the same endpoint with a String id.
     */
    public static HttpRequest deleteFavour(String token, int id, AbstractHttpResponse abstractHttpResponse){
        try {
            TreeMap<String, String> map = new TreeMap<String, String>();
            map.put(KEY_REQ_TOKEN,token);
            map.put("type","th_line");
            map.put("lineId",String.valueOf(id));
            Method method = Method.GET;
            return new HttpRequest(BASE_URL + "user/removeFavorite", addCommonParams(map, method, true), method, abstractHttpResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param isAdd add to favorite or remove from favorite. true for add, false for remove.
     */
    public static HttpRequest favorite(String token, String journeyId, boolean isAdd, AbstractHttpResponse abstractHttpResponse) {
        try {
            TreeMap<String, String> map = new TreeMap<String, String>();
            map.put(KEY_REQ_TOKEN, token);
            map.put("lineId", journeyId);
            map.put("type", "th_line");
            Method method = Method.POST;
            // The endpoint path is chosen by isAdd, while parameters and the POST method stay
            // identical for adding and removing.
            return new HttpRequest(HTTP.BASE_URL + (isAdd ? "user/addFavorite" : "user/removeFavorite"),
                    addCommonParams(map, method, true), method, abstractHttpResponse);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other builders, it returns from inside the catch; the result on failure
            // is still null.
            return null;
        }
    }

    /**
     * Unsigned GET with no parameters, like obtainLatestVersion.
     */
    public static HttpRequest getServerTime(AbstractHttpResponse abstractHttpResponse){
        try {
            return new HttpRequest(BASE_URL + "system/getTime", null, Method.GET, abstractHttpResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes pre-resolved id strings and sends every advanced filter (hotelStar, flightType,
     * tripType, brightSpot) as "0". Here "0" is the same value ArrayList2Str yields for an empty
     * selection in the FlightFilter overload.
     */
    public static HttpRequest obtainProductList(String budgetId,String destId,String fromId, String fromAreaId, String dayId,String dateId, int page,AbstractHttpResponse abstractHttpResponse) {
    	try {
    		TreeMap<String, String> map = new TreeMap<String, String>();
    		map.put("fromCityId", fromId);
    		map.put("fromCityAreaId", fromAreaId);
    		map.put("toCitySelect", destId);
    		map.put("priceSelect", budgetId);
    		map.put("daysSelect", dayId);
    		map.put("travelDateSelect", dateId);
    		map.put("hotelStar", String.valueOf(0));
            map.put("flightType", String.valueOf(0));
            map.put("tripType", String.valueOf(0));
            map.put("brightSpot", String.valueOf(0));
            map.put("page", String.valueOf(page));

    		Method method = Method.GET;
    		return new HttpRequest(BASE_URL + "ypsearch/searchdiscount", addCommonParams(map, method, true), method, abstractHttpResponse);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }

    /**
     * Turns a FlightFilter into the same search parameters as the string overload, resolving
     * user-typed values and date ranges. A failure in App.YYYY_MM_DD_FORMAT.parse on a bad date
     * string is caught by the general catch, and the method returns null.
     */
    public static HttpRequest obtainProductList(FlightFilter filter,int page,AbstractHttpResponse abstractHttpResponse){
        try {
                TreeMap<String, String> map = new TreeMap<String, String>();
                map.put("fromCityId", String.valueOf(filter.getFromCityId()));
                map.put("fromCityAreaId", String.valueOf(filter.getFromCityAreaId()));
                map.put("toCitySelect", filter.getDestinationId());
                // When the budget id equals App.DATA_FROM_USER_INPUT, the string id
                // (getBudgetStrId) is sent instead of the numeric one; travel days below follow
                // the same rule.
                if (filter.getBudgetId() == App.DATA_FROM_USER_INPUT) {
                    map.put("priceSelect", String.valueOf(filter.getBudgetStrId()));
                } else {
                     map.put("priceSelect", String.valueOf(filter.getBudgetId()));
                }
                if (filter.getTravelDaysId() == App.DATA_FROM_USER_INPUT) {
                    map.put("daysSelect", String.valueOf(filter.getTravelDaysStrId()));
                } else {
                    map.put("daysSelect", String.valueOf(filter.getTravelDaysId()));
                }

                String festivalId = filter.getFestivalid();
                // The festival id is compared as text against the sentinel converted to a string,
                // so the start and end times are used only when the festival slot holds the
                // user-input marker.
                if (String.valueOf(App.DATA_FROM_USER_INPUT).equals(festivalId)) {

                    String startTime = filter.getTravelStartTime();
                    String endTime = filter.getTravelEndTime();

                    // Empty and "0" both mean unset. With both bounds set, the range is
                    // "start-end" in epoch seconds. With only one set, the range is open: "start-"
                    // or "-end". With neither set, travelDateSelect is omitted entirely.
                    if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && !"0".equals(startTime) && !"0".equals(endTime)) {
                        // Each parsed date is cut to seconds, e.g. a Date at 86400000 ms gives
                        // "86400", so two dates give "86400-172800".
                        map.put("travelDateSelect", App.YYYY_MM_DD_FORMAT.parse(startTime).getTime()/1000 + "-" +App.YYYY_MM_DD_FORMAT.parse(endTime).getTime()/1000);
                    } else if (!TextUtils.isEmpty(startTime) && !"0".equals(startTime)) {
                        map.put("travelDateSelect", App.YYYY_MM_DD_FORMAT.parse(startTime).getTime()/1000+ "-");
                    } else if (!TextUtils.isEmpty(endTime) && !"0".equals(endTime)) {
                        map.put("travelDateSelect","-"+App.YYYY_MM_DD_FORMAT.parse(endTime).getTime()/1000);
                    }
                } else {
                    // Any other festival value is sent as travelDateSelect unchanged, whether it
                    // holds a festival id or nothing.
                    map.put("travelDateSelect", filter.getFestivalid());
                }


                map.put("sortColumn", filter.getOrderId());
                // Each multi-select list is sent as comma-joined ids, or "0" when nothing is
                // selected.
                map.put("hotelStar", ArrayList2Str(filter.getHotelStarData()));
                map.put("flightType", ArrayList2Str(filter.getFlightData()));
                map.put("tripType", ArrayList2Str(filter.getTripTypeData()));
                map.put("brightSpot", ArrayList2Str(filter.getMoreData()));

                map.put("page", String.valueOf(page));

                Method method = Method.GET;
                return new HttpRequest(BASE_URL + "ypsearch/searchdiscount",addCommonParams(map, method, true),method,abstractHttpResponse);
        } catch (Exception e) {
                e.printStackTrace();
        }
        return null;
    }


    /**
     * Joins the ids of the items with commas and no spaces: ids 3, 5 and 7 give "3,5,7", and a
     * single item gives just its id. A null or empty list returns "0" rather than an empty string.
     */
    public static String ArrayList2Str(ArrayList<DataItem> itemArray){
        if(itemArray==null || itemArray.size()<=0){
            return "0";
        }
        String str ="";
        int size = itemArray.size();
        for(int i=0;i<itemArray.size();i++){
            str = str+itemArray.get(i).getId();
            // The comma is skipped after the last index, so the result never ends with a
            // separator.
            if(i!=size-1){
                str = str+",";
            }
        }

        return str;
    }



    public static HttpRequest obtainHomeBannerData(AbstractHttpResponse abstractHttpResponse){
    	try {
    		TreeMap<String, String> map = new TreeMap<String, String>();
    		// slideType is a fixed value; it does not vary with the caller.
    		map.put("slideType", "thIos");
    		Method method = Method.GET;
    		return new HttpRequest(BASE_URL + "DiscountTrip/indexSlideshow", addCommonParams(map, method, true), method, abstractHttpResponse);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }

    public static HttpRequest obtainFilterData(AbstractHttpResponse abstractHttpResponse){
        try {
                TreeMap<String, String> map = new TreeMap<String, String>();
                Method method = Method.GET;
                return new HttpRequest(BASE_URL + "DiscountTrip/filterCaseList",addCommonParams(map, method, true),method,abstractHttpResponse);
        } catch (Exception e) {
                e.printStackTrace();
        }
        return null;
    }


    /*************************************USER RELATED***********************************************************************************************************/
    public static HttpRequest getLoginSecret(String username, AbstractHttpResponse abstractHttpResponse) {
        try {
            TreeMap<String, String> map = new TreeMap<String, String>();
            map.put("userInput", username);
            Method method = Method.POST;
            return new HttpRequest(HTTP.BASE_URL + "user/getUserName", addCommonParams(map, method, true), method, abstractHttpResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The salt comes from the caller. The password is never sent in clear: only md5(password +
     * SECRET + salt) goes into the signed map.
     */
    public static HttpRequest login(String username, String password, String salt, final AbstractHttpResponse abstractHttpResponse) {
        try {
            TreeMap<String, String> map = new TreeMap<String, String>();
            map.put("username", username);
            map.put("password", Tools.md5( password + SECRET + salt));
            Method method = Method.POST;
            return new HttpRequest(HTTP.BASE_URL + "user/login", addCommonParams(map, method, true), method, abstractHttpResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Sends the external account's id, type, nickname, gender and avatar URL with no password or
     * token; gender is sent as its decimal int value.
     */
    public static HttpRequest loginFromThirdpart(String openId,String type,String nickName,int gender,String avatarUrl,final AbstractHttpResponse abstractHttpResponse){
        try {
            TreeMap<String,String> map = new TreeMap<String,String>();
            map.put("gender",String.valueOf(gender));
            map.put("nickName",nickName);
            map.put("unionType",type);
            map.put("unionUserId",openId);
            map.put("userIcon",avatarUrl);

            Method method = Method.POST;

            return new HttpRequest(BASE_URL + "user/unionLogin", addCommonParams(map, method, true), method, abstractHttpResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


	public static HttpRequest register(String username, String password, String nickname, final AbstractHttpResponse abstractHttpResponse) {
		try {
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("nickName", nickname);
			map.put("username", username);
			// Registration uses the username itself as the salt, so the same password with a
			// different username yields a different hash.
			map.put("password", Tools.md5( password + SECRET  + username));
			Method method = Method.POST;
			return new HttpRequest(HTTP.BASE_URL + "user/regedit", addCommonParams(map, method, true), method, abstractHttpResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static HttpRequest forgotPassword(String username, AbstractHttpResponse abstractHttpResponse) {
		try {
			TreeMap<String, String> map = new TreeMap<String, String>();
			// The username argument is sent under the parameter name "email".
			map.put("email", username);
			Method method = Method.GET;
			return new HttpRequest(HTTP.BASE_URL + "user/forgetPassEmail", addCommonParams(map, method, true), method, abstractHttpResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Saves a custom trip request. It converts a Custom into order parameters, and applies
     * defaults so that empty dates and an empty preference list are sent as "0" rather than left
     * out.
     */
    public static HttpRequest makeCustom(String loginToken, final Custom option, final AbstractHttpResponse abstractHttpResponse) {
    	try {
    		TreeMap<String, String> map = new TreeMap<String, String>();
    		map.put(KEY_REQ_TOKEN, loginToken);
            map.put("orderId", String.valueOf(option.getId()));
            String destinationId = option.getDestinationId();
            // Underscores in the destination id become hyphens before sending: "12_34" is sent as
            // "12-34". A null destination is passed through as null.
            if(destinationId != null && destinationId.contains("_")) {
                destinationId = destinationId.replace("_", "-");
            }
            map.put("fromCity", String.valueOf(option.getFromCityId()));
            map.put("toCity", destinationId);
            map.put("price", String.valueOf(option.getBudgetId()));
            map.put("travelDays", String.valueOf(option.getTravelDaysId()));
            // Empty or null start and end times are sent as "0", the same unset marker the search
            // builder treats as no date.
            map.put("travelDate", TextUtils.isEmpty(option.getTravelStartTime()) ? "0" : option.getTravelStartTime());
            map.put("travelDateEnd", TextUtils.isEmpty(option.getTravelEndTime()) ? "0" : option.getTravelEndTime());
            map.put("times", String.valueOf(option.getTravelTimeId()));
            map.put("together", String.valueOf(option.getTogetherWithId()));
            //   travelType
            if (option.getFavorData() != null && option.getFavorData().size() != 0) {
                int size = option.getFavorData().size();
                String travelTypeId= "";
                for(int i = 0; i < size; i++) {
                    travelTypeId = travelTypeId + option.getFavorData().get(i).getId();
                    if(i != size-1) {
                        travelTypeId = travelTypeId + ",";
                    }
                }
                ELog.i("");
                // If the joined ids come out empty, "0" is sent rather than an empty value.
                if (TextUtils.isEmpty(travelTypeId)) {
                    travelTypeId = "0";
                }
                map.put("travelType",travelTypeId);
            }  else {
                map.put("travelType","0");
            }
    	    Method method = Method.GET;
    		return new HttpRequest(HTTP.BASE_URL + "DiscountTrip/saveOrder", addCommonParams(map, method, true), method, abstractHttpResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Sends only the login token and common fields; obtainCustom below differs only in its
	 * endpoint.
	 */
	public static HttpRequest obtainCustomCount(String loginToken, AbstractHttpResponse abstractHttpResponse) {
		try {
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put(KEY_REQ_TOKEN, loginToken);
			Method method = Method.GET;
			return new HttpRequest(HTTP.BASE_URL + "user/customizeCount", addCommonParams(map, method, true), method, abstractHttpResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public static HttpRequest obtainCustom(String loginToken, AbstractHttpResponse abstractHttpResponse) {
		try {
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put(KEY_REQ_TOKEN, loginToken);
			Method method = Method.GET;
			return new HttpRequest(HTTP.BASE_URL + "DiscountTrip/myOrderList", addCommonParams(map, method, true), method, abstractHttpResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    public static HttpRequest deleteCustom(String token, int orderId, AbstractHttpResponse abstractHttpResponse) {
        try {
            TreeMap<String, String> map = new TreeMap<String, String>();
            map.put(KEY_REQ_TOKEN, token);
            map.put("orderId",String.valueOf(orderId));

            Method method = Method.GET;
            return new HttpRequest(HTTP.BASE_URL + "DiscountTrip/deleteOrder", addCommonParams(map, method, true), method, abstractHttpResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Signs its own parameter list instead of calling addCommonParams, so no package parameter is
     * sent. It uses the HttpRequest constructor that takes an extra userIcon pair and a null
     * argument.
     */
    public static HttpRequest updateAvatar(String token, String photoLink, final AbstractHttpResponse abstractHttpResponse) {
        try {
            TreeMap<String,String> map = new TreeMap<String,String>();
            map.put("userIcon",photoLink);
            map.put(KEY_REQ_TOKEN, token);
            // Timestamp is added before signing, in seconds, matching what addCommonParams would
            // add.
            map.put(KEY_REQ_TIMESTAMP,String.valueOf(System.currentTimeMillis()/1000));
            Method method = Method.POST;

            List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
            // Pair order matches addCommonParams: paramType first, then sign, then the map entries
            // in key order.
            nameValuePairs.add(new BasicNameValuePair(KEY_REQ_METHOD, method.name().toLowerCase(Locale.CHINA)));
            nameValuePairs.add(new BasicNameValuePair(KEY_REQ_SIGN, HTTP.createRequestSign(map)));

            for (Entry<String, String> entry : map.entrySet()) {
                nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }

            return new HttpRequest(HTTP.BASE_URL + "user/setUserIcon",
                    nameValuePairs, new BasicNameValuePair("userIcon",photoLink),
                    null, method, abstractHttpResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a single type/value pair. Each non-empty argument overwrites the previous "type" and
     * "value" in the map, so only the last non-empty field in check order is sent: cityId,
     * birthday, gender, nickName, qualification, travelType, then bindPhone. Given both gender and
     * nickName, for example, type becomes "nickName". If every field is empty, only the token is
     * sent.
     */
    public static HttpRequest updateUserInfo(String token,String nickName,String qualification, String birthday, String cityId, String gender, String travelType, String bindPhone,AbstractHttpResponse abstractHttpResponse){
        try {
                TreeMap<String, String> map = new TreeMap<String, String>();
                if (!TextUtils.isEmpty(cityId)) {
                    map.put("type", "cityId");
                    map.put("value",cityId);
                }
                if (!TextUtils.isEmpty(birthday)) {
                    // The server key is spelled "memberBrithday" here, and it is sent exactly as
                    // written.
                    map.put("type", "memberBrithday");
                    map.put("value",birthday);
                }
                if (!TextUtils.isEmpty(gender)) {
                    map.put("type", "gender");
                    map.put("value",gender);
                }
                if (!TextUtils.isEmpty(nickName)) {
                    map.put("type", "nickName");
                    map.put("value",nickName);
                }
                if (!TextUtils.isEmpty(qualification)) {
                    map.put("type", "qualification");
                    map.put("value",qualification);
                }
                if (!TextUtils.isEmpty(travelType)) {
                    map.put("type", "travelType");
                    map.put("value",travelType);
                }
                if (!TextUtils.isEmpty(bindPhone)) {
                    map.put("type", "mobile");
                    map.put("value",bindPhone);
                }
                // The token is added after the type and value checks; TreeMap ordering makes the
                // position irrelevant to the sign.
                map.put(KEY_REQ_TOKEN,token);
                Method method = Method.GET;
                return new HttpRequest(HTTP.BASE_URL + "user/changeUserInfo",addCommonParams(map, method, true),method,abstractHttpResponse);
        } catch (Exception e) {
                e.printStackTrace();
        }
        return null;
    }


    public static HttpRequest obtainPhoneCode(String phoneNum, AbstractHttpResponse abstractHttpResponse) {
        try {
                TreeMap<String, String> map = new TreeMap<String, String>();
                // Sends only the mobile number; the code the user later receives is sent back
                // through sendPhoneCode.
                map.put("mobile", phoneNum);
                Method method = Method.GET;
                return new HttpRequest(HTTP.BASE_URL + "user/checkMobileAndSendCode",addCommonParams(map, method, true),method,abstractHttpResponse);
        } catch (Exception e) {
                e.printStackTrace();
        }
        return null;
    }

    public static HttpRequest sendPhoneCode(String phoneNum, String code, AbstractHttpResponse abstractHttpResponse) {
        try {
            TreeMap<String, String> map = new TreeMap<String, String>();
            map.put("mobile", phoneNum);
            // The phone number and the code travel together to the same user/checkMobileCode
            // endpoint.
            map.put("code", code);
            Method method = Method.GET;
            return new HttpRequest(HTTP.BASE_URL + "user/checkMobileCode",addCommonParams(map, method, true),method,abstractHttpResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static HttpRequest feedback(String content, String email,AbstractHttpResponse abstractHttpResponse){
        try {
                TreeMap<String, String> map = new TreeMap<String, String>();
                // The feedback text goes under the generic key "value", as updateUserInfo also
                // does for its field.
                map.put("value", content);
                map.put("email", email);
                Method method = Method.POST;
                return new HttpRequest(HTTP.BASE_URL + "user/feedBack", addCommonParams(map, method, true), method, abstractHttpResponse);
        } catch (Exception e) {
                e.printStackTrace();
        }
        return null;
    }

    /**
     * Both old and new passwords are hashed with the email as salt, matching the username salt
     * used at registration when the username is an email.
     */
    public static HttpRequest changePassword(String oldPwd, String newPwd,String email,String token,AbstractHttpResponse abstractHttpResponse){
        try {
                TreeMap<String, String> map = new TreeMap<String, String>();
                map.put("oldPass",Tools.md5( oldPwd + SECRET  + email));
                map.put("newPass",Tools.md5( newPwd + SECRET  + email));
                map.put(KEY_REQ_TOKEN, token);

                Method method = Method.POST;
                return new HttpRequest(HTTP.BASE_URL + "user/reSetPass", addCommonParams(map, method, true), method, abstractHttpResponse);
        } catch (Exception e) {
                e.printStackTrace();
        }
        return null;
    }

}
