/*
 * Models one listed travel offer, filled from a JSON object whose values arrive as strings, or
 * field by field through setters, and passed between Android components as a Parcelable. The JSON
 * constructor turns numeric strings into ints, using 0 for empty ones, and turns a flag string
 * into a boolean. writeToParcel and the Parcel constructor visit the ten fields in one fixed
 * order.
 */
package com.ixrivel.tehui.baokuan;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayBaoKuan implements Parcelable{

    protected int lineId;
    protected String title, coverUrl;
    protected int hot;
    protected int days;
    protected String travelType;
    protected int hotelStar;
    protected boolean direct;
    protected int price;
    protected int surPlus;

    public static final Creator<TodayBaoKuan> CREATOR = new Creator<TodayBaoKuan>()
    {

        @Override
        public TodayBaoKuan[] newArray(int size)
        {
            return new TodayBaoKuan[size];
        }

        @Override
        public TodayBaoKuan createFromParcel(Parcel source)
        {
            return new TodayBaoKuan(source);
        }
    };

    /**
     * Leaves every int at 0, direct false and the strings null until the setters fill them.
     */
    public TodayBaoKuan(){
        
    }
    
    public TodayBaoKuan(JSONObject json) throws JSONException {
        // Unlike the fields below, lineId has no empty check, so an empty or non-numeric "lineId"
        // throws NumberFormatException. Any missing key throws JSONException from getString.
        lineId = Integer.parseInt(json.getString("lineId"));
        title = json.getString("titleDescribe");
        coverUrl = json.getString("thumbPath");

        // An empty string gives 0, so "" becomes 0 and "12" becomes 12. A non-empty non-numeric
        // value such as "n/a" still throws NumberFormatException from Integer.valueOf. The same
        // pattern repeats for days, hotelStar, price and bit.
        String hotStr = json.getString("hot"); 
        if(!TextUtils.isEmpty(hotStr))
            hot = Integer.valueOf(hotStr);
        else 
            hot = 0;

        String daysStr = json.getString("days"); 
        if(!TextUtils.isEmpty(daysStr))
            days = Integer.valueOf(daysStr);
        else
            days = 0;
        
        travelType = json.getString("travelType");
        String hotelStarStr = json.getString("hotelStar");
        if(!TextUtils.isEmpty(hotelStarStr))
            hotelStar = Integer.valueOf(hotelStarStr);
        else
            hotelStar = 0;
        
        // Only the exact string "1" gives true. "0", "true" or an empty string all give false.
        direct = "1".equals(json.getString("isDirect"));

        String priceStr = json.getString("price"); 
        if(!TextUtils.isEmpty(priceStr))
            price = Integer.valueOf(priceStr);
        else
            price = 0;
        
        // The JSON key "bit" is stored in surPlus.
        String bitStr = json.getString("bit");
        if(!TextUtils.isEmpty(bitStr))
            surPlus = Integer.valueOf(bitStr);
        else 
            surPlus = 0;
    }
    @Override
    public int describeContents()
    {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Each value must sit at the same position as its read in the Parcel constructor, because
        // a Parcel has no field names. A new field must be added at the same place on both sides.
        dest.writeInt(lineId);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeInt(hot);
        dest.writeInt(days);
        dest.writeString(travelType);
        dest.writeInt(hotelStar);
        // Parcel gets the boolean as an int, 1 or 0, and the constructor reads it back as true
        // only for 1.
        dest.writeInt(direct?1:0);
        dest.writeInt(price);
        dest.writeInt(surPlus);
    }

    public TodayBaoKuan(Parcel in)
    {
        lineId = in.readInt();
        title = in.readString();
        coverUrl = in.readString();
        hot = in.readInt();
        days = in.readInt();
        travelType = in.readString();
        hotelStar = in.readInt();
        direct = in.readInt()==1;
        price = in.readInt();
        surPlus = in.readInt();
    }

    public int getLineId() {
        return lineId;
    }
    public void setLineId(int lineId) {
        this.lineId = lineId;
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
    public int getHot() {
        return hot;
    }
    public void setHot(int hot) {
        this.hot = hot;
    }
    public int getDays() {
        return days;
    }
    public void setDays(int days) {
        this.days = days;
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
    public boolean isDirect() {
        return direct;
    }
    public void setDirect(boolean direct) {
        this.direct = direct;
    }
    public int getPrice() {
        return price;
    }
    public void setPrice(int price) {
        this.price = price;
    }
    public int getSurPlus() {
        return surPlus;
    }
    public void setSurPlus(int surPlus) {
        this.surPlus = surPlus;
    }

}
