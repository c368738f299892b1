/*
 * Carries the display data for one destination: a JSON constructor fills every text field from a
 * server object, and a Parcel constructor plus writeToParcel move the same fourteen strings
 * between components in one fixed order. HomeDestinationView, in the same package, reads the
 * protected fields directly to build its labels, so these fields are its input. All values stay as
 * strings, prices and dates included.
 */
package com.ixrivel.tehui.home;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DestinationDetail implements Parcelable {

    // JSON: cnName
    protected String chineseTitle;

    // JSON: enName
    protected String englishTitle;

    // JSON: desc
    protected String description;

    // JSON: picPath
    protected String coverUrl;

    // JSON: trip
    protected String journey;

    // JSON: visa
    protected String visa;

    // JSON: priceRange
    protected String price;

    // JSON: flightType
    protected String traffic;

    // JSON: flightTime
    protected String trafficTime;

    // JSON: hotCity
    protected String hotCity;

    // JSON: hotSights
    protected String hotPlace;

    // JSON: bestLiveRegional
    protected String hotelArea;

    // JSON: lowestPrice
    protected String minPrice;

    // JSON: lowestPriceDate
    protected String minPriceAt;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the strings in the same order the Parcel constructor reads them; adding a field means
     * adding it at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chineseTitle);
        dest.writeString(englishTitle);
        dest.writeString(description);
        dest.writeString(coverUrl);
        dest.writeString(journey);
        dest.writeString(visa);
        dest.writeString(price);
        dest.writeString(traffic);
        dest.writeString(trafficTime);
        dest.writeString(hotCity);
        dest.writeString(hotPlace);
        dest.writeString(hotelArea);
        dest.writeString(minPrice);
        dest.writeString(minPriceAt);
    }

    /**
     * Reads back in writeToParcel's order; a missed or swapped read would shift each later string
     * into the wrong field.
     */
    protected DestinationDetail(Parcel in) {
        chineseTitle = in.readString();
        englishTitle = in.readString();
        description = in.readString();
        coverUrl = in.readString();
        journey = in.readString();
        visa = in.readString();
        price = in.readString();
        traffic = in.readString();
        trafficTime = in.readString();
        hotCity = in.readString();
        hotPlace = in.readString();
        hotelArea = in.readString();
        minPrice = in.readString();
        minPriceAt = in.readString();
    }

    /**
     * Factory the framework uses to rebuild instances from a Parcel, delegating to the protected
     * Parcel constructor.
     */
    public static final Creator<DestinationDetail> CREATOR = new Creator<DestinationDetail>() {
        public DestinationDetail createFromParcel(Parcel in) {
            return new DestinationDetail(in);
        }

        public DestinationDetail[] newArray(int size) {
            return new DestinationDetail[size];
        }
    };

    /**
     * optString gives an empty string for any missing key, so an incomplete object still produces
     * an instance.
     */
    public DestinationDetail(JSONObject json) throws JSONException {
        chineseTitle = json.optString("cnName");
        englishTitle = json.optString("enName");
        // Each literal "<br>" tag becomes a newline and trim then drops leading and trailing
        // whitespace, e.g. "Sea<br>Sun<br>" becomes "Sea\nSun".
        description = json.optString("desc").replaceAll("<br>", "\n").trim();
        coverUrl = json.optString("picPath");
        journey = json.optString("trip");
        visa = json.optString("visa");
        price = json.optString("priceRange");
        traffic = json.optString("flightType");
        trafficTime = json.optString("flightTime");
        hotCity = json.optString("hotCity");
        hotPlace = json.optString("hotSights");
        hotelArea = json.optString("bestLiveRegional");
        minPrice = json.optString("lowestPrice");
        minPriceAt = json.optString("lowestPriceDate");
    }

    public String getChineseTitle() {
        return chineseTitle;
    }

    public void setChineseTitle(String chineseTitle) {
        this.chineseTitle = chineseTitle;
    }

    public String getEnglishTitle() {
        return englishTitle;
    }

    public void setEnglishTitle(String englishTitle) {
        this.englishTitle = englishTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getJourney() {
        return journey;
    }

    public void setJourney(String journey) {
        this.journey = journey;
    }

    public String getVisa() {
        return visa;
    }

    public void setVisa(String visa) {
        this.visa = visa;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTraffic() {
        return traffic;
    }

    public void setTraffic(String traffic) {
        this.traffic = traffic;
    }

    public String getTrafficTime() {
        return trafficTime;
    }

    public void setTrafficTime(String trafficTime) {
        this.trafficTime = trafficTime;
    }

    public String getHotCity() {
        return hotCity;
    }

    public void setHotCity(String hotCity) {
        this.hotCity = hotCity;
    }

    public String getHotPlace() {
        return hotPlace;
    }

    public void setHotPlace(String hotPlace) {
        this.hotPlace = hotPlace;
    }

    public String getHotelArea() {
        return hotelArea;
    }

    public void setHotelArea(String hotelArea) {
        this.hotelArea = hotelArea;
    }

    /**
     * HomeDestinationView appends this value and takes its length for a span without an empty
     * check, so it must not be null.
     */
    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    /**
     * When non-empty, HomeDestinationView substitutes it into a string template and highlights it
     * inside that text.
     */
    public String getMinPriceAt() {
        return minPriceAt;
    }

    public void setMinPriceAt(String minPriceAt) {
        this.minPriceAt = minPriceAt;
    }
}
