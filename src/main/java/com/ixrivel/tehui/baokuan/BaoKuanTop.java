/*
 * Holds one item parsed from a server JSON object and exposes it through IBaoKuan. The JSON sends
 * numbers as strings, which the constructor parses. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order for CREATOR to rebuild the object.
 */
package com.ixrivel.tehui.baokuan;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoKuanTop implements IBaoKuan,Parcelable {
    /**
     * id is kept, but only dataId is exposed through IBaoKuan.
     */
    protected int id,dataId;
    protected String title,description,lineDescription,fromCity,toCity,coverUrl;
    protected int price;

    /**
     * Every key is required: a missing key throws JSONException, and a non-numeric id, dataId or
     * price throws NumberFormatException. titleDescribe feeds lineDescription and middlePath feeds
     * coverUrl.
     */
    public BaoKuanTop(JSONObject json) throws JSONException {
        id = Integer.parseInt(json.getString("id"));
        dataId = Integer.parseInt(json.getString("dataId"));
        lineDescription = json.getString("titleDescribe");
        fromCity = json.getString("fromcity");
        toCity = json.getString("tocity");
        coverUrl = json.getString("middlePath");
        price = Integer.parseInt(json.getString("price"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is id, dataId, lineDescription, fromCity, toCity, coverUrl, price, and
        // the Parcel constructor reads in the same order.
        dest.writeInt(this.id);
        dest.writeInt(this.dataId);
        dest.writeString(this.lineDescription);
        dest.writeString(this.fromCity);
        dest.writeString(this.toCity);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.price);
    }

    public BaoKuanTop(Parcel in){
        this.id = in.readInt();
        this.dataId = in.readInt();
        this.lineDescription = in.readString();
        this.fromCity = in.readString();
        this.toCity = in.readString();
        this.coverUrl = in.readString();
        this.price = in.readInt();
    }

    public static final Parcelable.Creator<BaoKuanTop> CREATOR = new Parcelable.Creator<BaoKuanTop>() {
        @Override
        public BaoKuanTop[] newArray(int size) {
            return new BaoKuanTop[size];
        }

        @Override
        public BaoKuanTop createFromParcel(Parcel source) {
            return new BaoKuanTop(source);
        }
    };

    @Override
    public int getDataId() {
        return dataId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getLineDescription() {
        return lineDescription;
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public int getPrice() {
        return price;
    }
}
