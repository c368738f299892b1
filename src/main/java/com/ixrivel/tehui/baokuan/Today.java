/*
 * Holds a link and a cover image link read from the "url" and "pic" keys of a JSON object, and
 * carries them between Android components as a Parcelable. The Parcel constructor reads back
 * exactly what writeToParcel writes.
 */
package com.ixrivel.tehui.baokuan;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Today implements Parcelable {

    String url, coverUrl;

    public static final Creator<Today> CREATOR = new Creator<Today>()
    {

        @Override
        public Today[] newArray(int size)
        {
            return new Today[size];
        }

        @Override
        public Today createFromParcel(Parcel source)
        {
            return new Today(source);
        }
    };

    /**
     * Throws JSONException if either key is absent.
     */
    Today(JSONObject json) throws JSONException 
    {
        url = json.getString("url");
        coverUrl = json.getString("pic");
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The Parcel constructor reads in this same order, url then coverUrl, so both sides must
        // change together.
        dest.writeString(url);
        dest.writeString(coverUrl);
    }

    public Today(Parcel in)
    {
        url = in.readString();
        coverUrl = in.readString();
    }

}
