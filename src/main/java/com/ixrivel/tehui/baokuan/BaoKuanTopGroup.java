/*
 * Pairs a list name and description with two optional items, the cheapest one and the best seller,
 * parsed from JSON and made Parcelable.
 */
package com.ixrivel.tehui.baokuan;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**最热，最便宜对*/
public class BaoKuanTopGroup implements Parcelable {
    protected String title,description;
    protected BaoKuanTop cheaper,sell;

    public BaoKuanTopGroup(JSONObject json) throws JSONException {
        title = json.getString("listName");
        description = json.getString("listDescript");
        // minPrice and bestSell may be absent; the matching field then stays null.
        if(json.has("minPrice")){
            cheaper = new BaoKuanTop(json.getJSONObject("minPrice"));
        }
        if(json.has("bestSell")){
            sell = new BaoKuanTop(json.getJSONObject("bestSell"));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        // writeParcelable accepts null, so an absent item is written and read back as null.
        dest.writeParcelable(this.cheaper, flags);
        dest.writeParcelable(this.sell, flags);
    }

    public BaoKuanTopGroup(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        // BaoKuanTop's class loader is passed so that readParcelable can find its CREATOR.
        this.cheaper = in.readParcelable(BaoKuanTop.class.getClassLoader());
        this.sell = in.readParcelable(BaoKuanTop.class.getClassLoader());
    }

    public static final Parcelable.Creator<BaoKuanTopGroup> CREATOR = new Parcelable.Creator<BaoKuanTopGroup>() {
        public BaoKuanTopGroup[] newArray(int size) {
            return new BaoKuanTopGroup[size];
        }

        public BaoKuanTopGroup createFromParcel(Parcel source) {
            return new BaoKuanTopGroup(source);
        }
    };
}
