/*
 * A journey list entry, built either from one JSON object or from a Parcel. updateCache stores a
 * raw JSON array under a name in the Cache table of App.DB, with a timestamp in seconds. getCache
 * reads that text back and rebuilds each element through the JSON constructor. writeToParcel and
 * the Parcel constructor must keep the same field order, because a Parcel is read back by
 * position.
 */
package com.ixrivel.tehui.journey;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.tehui.App;

import elmevan.system.ELog;
import elmevan.system.db.Cache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleJourney implements Parcelable {

    public static void updateCache(String name, String json) {
        // The timestamp is in whole seconds (milliseconds / 1000). The JSON text is stored as
        // given, without parsing.
        Cache cache = new Cache(name, json, System.currentTimeMillis() / 1000);
        Cache.insert(cache, App.DB);
    }

    /**
     * Returns null when no entry exists for name, or when any element fails to parse, since the
     * constructor's JSONException or NumberFormatException is caught here; a partial list is never
     * returned. An empty array "[]" yields an empty list.
     */
    public static ArrayList<SimpleJourney> getCache(String name) {
        Cache cache = Cache.findById(name, App.DB);
        try {
            if (cache != null) {
                JSONArray array = new JSONArray(cache.getContent());
                int length = array.length();
                ArrayList<SimpleJourney> journeys = new ArrayList<SimpleJourney>(
                        length);
                for (int i = 0; i < length; ++i) {
                    journeys.add(new SimpleJourney(array.getJSONObject(i)));
                }
                return journeys;
            }
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
        }
        return null;
    }

    // title 宣传标题
    // fromCity 城市
    // toCity 城市
    // travelType 度假类型
    // lineId 线路id
    // coverUrl 缩略图
    // price 价格
    // marketPrice 市场价
    // surplus 剩余数（默认0）
    // rank 排名（可选，默认1）
    // hot 显示「hot」
     protected String title;
     protected String coverUrl;
     /**
      * spot holds the JSON "title" value, while title holds "titleDescribe"; JourneyItemView shows
      * title as the description.
      */
     protected String spot;
     protected String fromCity;
     protected String toCity;
     protected String travelType;
    protected int lineId;
     /**
      * Both come from optString, so they are "" rather than null when the key is absent.
      */
     protected String dataProvideEnglish;
     protected String dataProvideChinese;
     protected boolean lowest;
    protected int days;
     /**
      * daysValue keeps the raw "daysShow" text alongside the parsed int days.
      */
     protected String daysValue;
     protected int hotelStar;
    protected int price;
    protected int marketPrice;
    protected int surplus;
     protected boolean popular;
    protected int rank;
     protected boolean hot;
     protected boolean direct;

    public SimpleJourney() {
    }

    /**
     * Builds a journey from one item of the journey list JSON; numeric fields
     * arrive as strings.
     */
    public SimpleJourney(JSONObject json) throws JSONException {
        // getString throws JSONException when a key is missing, and parseInt throws
        // NumberFormatException on non-numeric text; both reach the caller.
        lineId = Integer.parseInt(json.getString("lineId"));
         title = json.getString("titleDescribe");
         coverUrl = json.getString("thumbPath");
         spot = json.getString("title");
         fromCity = json.getString("fromCity");
         toCity = json.getString("toCity");
         travelType = json.getString("travelType");
         dataProvideEnglish = json.optString("dataFrom");
         dataProvideChinese = json.optString("dataFromName");
        days = Integer.parseInt(json.getString("days"));
         daysValue = json.optString("daysShow");
         String tmp = json.optString("hotelStar");
        // The value is stored only when it is all digits: "5" gives 5, while "", "4.5" or a
        // missing key leave the default 0. A digit string beyond int range still throws
        // NumberFormatException.
        if (tmp.matches("^[0-9]+$")) {
            hotelStar = TextUtils.isEmpty(tmp) ? 0 : Integer.parseInt(tmp);
        }
         // Flags are true only for the exact string "1"; "0", "true" or "01" give false, and a
         // missing key throws.
         lowest = "1".equals(json.getString("lowline"));
         popular = "1".equals(json.getString("popular"));
        price = Integer.parseInt(json.getString("price"));
        // basePrice is optional, and marketPrice stays 0 when it is absent.
        if (json.has("basePrice")) {
            marketPrice = Integer.parseInt(json.getString("basePrice"));
        }
         tmp = json.optString("bit");
        // A missing or empty "bit" gives surplus 0, and a missing or empty "rn" gives rank 1. Any
        // other non-numeric text throws.
        surplus = TextUtils.isEmpty(tmp) ? 0 : Integer.parseInt(tmp);
         tmp = json.optString("rn");
        rank = TextUtils.isEmpty(tmp) ? 1 : Integer.parseInt(tmp);
         hot = "1".equals(json.getString("hot"));
         direct = "1".equals(json.getString("isDirect"));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSpot() {
        return spot;
    }

    public void setSpot(String spot) {
        this.spot = spot;
    }

    public String getFromCity() {
        return fromCity;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public String getTravelType() {
        return travelType;
    }

    public void setTravelType(String travelType) {
        this.travelType = travelType;
    }

    public int getHotelStar() {
        return hotelStar;
    }

    public void setHotelStar(int hotelStar) {
        this.hotelStar = hotelStar;
    }

    public String getDataProvideEnglish() {
        return dataProvideEnglish;
    }

    public void setDataProvideEnglish(String dataProvideEnglish) {
        this.dataProvideEnglish = dataProvideEnglish;
    }

    public String getDataProvideChinese() {
        return dataProvideChinese;
    }

    public void setDataProvideChinese(String dataProvideChinese) {
        this.dataProvideChinese = dataProvideChinese;
    }

    public boolean isLowest() {
        return lowest;
    }

    public void setLowest(boolean lowest) {
        this.lowest = lowest;
    }

    public boolean isPopular() {
        return popular;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(int marketPrice) {
        this.marketPrice = marketPrice;
    }

    public int getSurplus() {
        return surplus;
    }

    public void setSurplus(int surplus) {
        this.surplus = surplus;
    }

    public int getLineId() {
        return lineId;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getDaysValue() {
        return daysValue;
    }

    public void setDaysValue(String daysValue) {
        this.daysValue = daysValue;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeString(spot);
        dest.writeString(fromCity);
        dest.writeString(toCity);
        dest.writeString(travelType);
        dest.writeString(dataProvideEnglish);
        dest.writeString(dataProvideChinese);
        dest.writeString(daysValue);
        dest.writeInt(days);
        dest.writeInt(hotelStar);
        dest.writeInt(lowest ? 1 : 0);
        dest.writeInt(popular ? 1 : 0);
        dest.writeInt(price);
        dest.writeInt(marketPrice);
        dest.writeInt(surplus);
        dest.writeInt(lineId);
        dest.writeInt(rank);
        dest.writeInt(hot ? 1 : 0);
        dest.writeInt(direct ? 1 : 0);
    }

    /**
     * Android requires CREATOR to rebuild instances from a Parcel and to allocate typed arrays for
     * them.
     */
    public static final Parcelable.Creator<SimpleJourney> CREATOR = new Parcelable.Creator<SimpleJourney>() {
        @Override
        public SimpleJourney createFromParcel(Parcel source) {
            return new SimpleJourney(source);
        }

        @Override
        public SimpleJourney[] newArray(int size) {
            return new SimpleJourney[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; each flag is restored as true
     * only when its int is 1.
     */
    protected SimpleJourney(Parcel in) {
        title = in.readString();
        coverUrl = in.readString();
        spot = in.readString();
        fromCity = in.readString();
        toCity = in.readString();
        travelType = in.readString();
        dataProvideEnglish = in.readString();
        dataProvideChinese = in.readString();
        daysValue = in.readString();
        days = in.readInt();
        hotelStar = in.readInt();
        lowest = in.readInt() == 1;
        popular = in.readInt() == 1;
        price = in.readInt();
        marketPrice = in.readInt();
        surplus = in.readInt();
        lineId = in.readInt();
        rank = in.readInt();
        hot = in.readInt() == 1;
        direct = in.readInt() == 1;
    }

}
