/*
 * Represents one flight leg, filled either from a server JSON object or from a Parcel, and written
 * back to a Parcel so it can pass between Android components. writeToParcel and the Parcel
 * constructor walk the fields in the same order, writing each tag array as its length followed by
 * its strings. A connecting leg is held as another Flight in transferFlight, so JSON parsing and
 * parceling both recurse through the chain until a leg has no transfer.
 */
package com.ixrivel.tehui.journey;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Flight implements Parcelable {

    /**
     * The write order here must match the read order in Flight(Parcel) exactly; a new field has to
     * be added at the same position in both, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(company);
        dest.writeString(code);
        dest.writeString(takeoffTime);
        dest.writeString(landingTime);
        dest.writeString(duration);
        dest.writeString(fromAirport);
        dest.writeString(toAirport);
        dest.writeString(toAirportInfo);
        // Each array is written as its length and then its elements, so tags {"A","B"} become 2,
        // "A", "B"; the array must be non-null because its length is read here.
        dest.writeInt(flightTags.length);
        for (String i : flightTags) {
            dest.writeString(i);
        }
        dest.writeInt(toAirportTags.length);
        for (String i : toAirportTags) {
            dest.writeString(i);
        }
        dest.writeString(transferCity);
        // When transferFlight is null, writeParcelable records a null that readParcelable turns
        // back into null, which ends the chain.
        dest.writeParcelable(transferFlight, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild Flight objects and Flight arrays from a Parcel.
     */
    public static final Parcelable.Creator<Flight> CREATOR = new Creator<Flight>() {
        @Override
        public Flight createFromParcel(Parcel in) {
            return new Flight(in);
        }

        @Override
        public Flight[] newArray(int size) {
            return new Flight[size];
        }
    };

    protected Flight(Parcel in) {
        company = in.readString();
        code = in.readString();
        takeoffTime = in.readString();
        landingTime = in.readString();
        duration = in.readString();
        fromAirport = in.readString();
        toAirport = in.readString();
        toAirportInfo = in.readString();
        // The stored length sizes each array before its strings are read, so a zero length gives
        // an empty, non-null array.
        int length;
        length = in.readInt();
        flightTags = new String[length];
        for (int i = 0; i < length; ++i) {
            flightTags[i] = in.readString();
        }
        length = in.readInt();
        toAirportTags = new String[length];
        for (int i = 0; i < length; ++i) {
            toAirportTags[i] = in.readString();
        }
        transferCity = in.readString();
        // Flight's own class loader is passed so that the nested leg's class can be resolved.
        transferFlight = in.readParcelable(Flight.class.getClassLoader());
    }

    /**
     * The scalar fields use optString, which yields an empty string for a missing key. Both tag
     * arrays are required: getJSONArray throws JSONException if either is absent or is not an
     * array, and the exception propagates to the caller.
     */
    protected Flight(JSONObject json) throws JSONException {
        company = json.optString("airCompany");
        code = json.optString("airFlightCode");
        takeoffTime = json.optString("depTime");
        landingTime = json.optString("desTime");
        duration = json.optString("flightTime");
        fromAirport = json.optString("depAirport");
        toAirport = json.optString("desAirport");
        toAirportInfo = json.optString("desAirIntroduce");
        transferCity = json.optString("stopCity");

        JSONArray array;
        int length;
        array = json.getJSONArray("flightTimeLable");
        length = array.length();
        flightTags = new String[length];
        for (int i = 0; i < length; ++i) {
            flightTags[i] = array.getString(i);
        }

        array = json.getJSONArray("desAirLable");
        length = array.length();
        toAirportTags = new String[length];
        for (int i = 0; i < length; ++i) {
            toAirportTags[i] = array.getString(i);
        }

        // The transit key is only checked for presence. A transit value that is present but is not
        // a JSON object makes getJSONObject throw, and the whole leg fails to parse. Without the
        // key, transferFlight stays null.
        if (json.has("transit")) {
            transferFlight = new Flight(json.getJSONObject("transit"));
        }
    }

    /** 飞机公司 */
    protected String company;
    /** 航班 */
    protected String code;
    /** 起飞时间 */
    protected String takeoffTime;
    /** 抵达时间 */
    protected String landingTime;
    /** 飞行时长 */
    protected String duration;
    /** 起飞机场 */
    protected String fromAirport;
    /** 抵达机场 */
    protected String toAirport;
    /** 机场信息 */
    protected String toAirportInfo;
    /** 航班信息标签。例如准点率 */
    protected String[] flightTags;
    /** 机场信息标签。例如餐饮 */
    protected String[] toAirportTags;
    /** 中转城市 */
    protected String transferCity;

    /** 中转航班 */
    protected Flight transferFlight;

    /* == getters and setters == */

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTakeoffTime() {
        return takeoffTime;
    }

    public void setTakeoffTime(String takeoffTime) {
        this.takeoffTime = takeoffTime;
    }

    public String getLandingTime() {
        return landingTime;
    }

    public void setLandingTime(String landingTime) {
        this.landingTime = landingTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFromAirport() {
        return fromAirport;
    }

    public void setFromAirport(String fromAirport) {
        this.fromAirport = fromAirport;
    }

    public String getToAirport() {
        return toAirport;
    }

    public void setToAirport(String toAirport) {
        this.toAirport = toAirport;
    }

    public String getToAirportInfo() {
        return toAirportInfo;
    }

    public void setToAirportInfo(String toAirportInfo) {
        this.toAirportInfo = toAirportInfo;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this Flight.
     */
    public String[] getFlightTags() {
        return flightTags;
    }

    public void setFlightTags(String[] flightTags) {
        this.flightTags = flightTags;
    }

    public String[] getToAirportTags() {
        return toAirportTags;
    }

    public void setToAirportTags(String[] toAirportTags) {
        this.toAirportTags = toAirportTags;
    }

    public String getTransferCity() {
        return transferCity;
    }

    public void setTransferCity(String transferCity) {
        this.transferCity = transferCity;
    }

    public Flight getTransferFlight() {
        return transferFlight;
    }

    /**
     * Passing null marks this leg as having no connecting flight.
     */
    public void setTransferFlight(Flight transferFlight) {
        this.transferFlight = transferFlight;
    }
}
