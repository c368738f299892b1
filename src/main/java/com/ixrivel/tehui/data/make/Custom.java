/*
 * Holds one saved custom-trip request built from a server JSON object or restored from a Parcel,
 * with getters and setters in between. The JSON constructor maps keys, noted above each field,
 * onto id/name pairs and splits the comma-separated travel types into CustomItem entries.
 * writeToParcel and the Parcel constructor move the same fields in the same order, so the two must
 * change together. getFavorBuilder turns the travel-type list back into one comma-joined display
 * string.
 */
package com.ixrivel.tehui.data.make;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Custom implements Parcelable {
    /**
     * Parcelable factory used by Parcel.readParcelable and Intent extras; it delegates to the
     * Parcel constructor below.
     */
    public static final Creator<Custom> CREATOR = new Creator<Custom>() {
        @Override
        public Custom[] newArray(int size) {
            return new Custom[size];
        }

        @Override
        public Custom createFromParcel(Parcel source) {
            return new Custom(source);
        }
    };

    // JSON: id
    protected int id;
    // JSON: fromCityId
    protected int fromCityId;
    // JSON: fromCityName
    protected String fromCityName;
    // JSON: toCityCode
    protected String destinationId;
    // JSON: toCityName
    protected String destinationName;
    // JSON: travelDate
    protected String travelStartTime;
    // JSON: travelDateEnd
    protected String travelEndTime;
    // JSON: days
    protected int travelDaysId;
    // JSON: daysValue
    protected String travelDaysName;
    // JSON: budget
    protected int budgetId;
    // JSON: budgetValue
    protected String budgetName;
    // JSON: times
    protected int travelTimeId;
    // JSON: timesValue
    protected String travelTimeName;
    // JSON: together
    protected int togetherWithId;
    // JSON: togetherValue
    protected String togetherWithName;
    // JSON: travelType, travelTypeValue
    protected List<CustomItem> favorData = new ArrayList<>();

    public Custom() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value into the wrong field.
     */
    public Custom(Parcel in) {
        this.id = in.readInt();
        this.fromCityId = in.readInt();
        this.fromCityName = in.readString();
        this.destinationId = in.readString();
        this.destinationName = in.readString();
        this.travelStartTime = in.readString();
        this.travelEndTime = in.readString();
        this.travelDaysId = in.readInt();
        this.travelDaysName = in.readString();
        this.budgetId = in.readInt();
        this.budgetName = in.readString();
        this.travelTimeId = in.readInt();
        this.travelTimeName = in.readString();
        this.togetherWithId = in.readInt();
        this.togetherWithName = in.readString();
        // Appends into the list already created by the field initializer, so favorData is never
        // null after unparceling.
        in.readTypedList(favorData, CustomItem.CREATOR);
    }

    /**
     * getString and getInt throw JSONException when a required key is absent, and Integer.valueOf
     * throws NumberFormatException on non-numeric text, so a malformed record fails the whole
     * constructor.
     */
    public Custom(JSONObject json) throws Exception {
        this.id = Integer.valueOf(json.getString("id"));
        // A present but empty fromCityId leaves the field at 0 instead of failing in
        // Integer.valueOf.
        if (!TextUtils.isEmpty(json.getString("fromCityId"))) {
            this.fromCityId = Integer.valueOf(json.getString("fromCityId"));
        }
        this.fromCityName = json.optString("fromCityName");
        // optString yields an empty string for a missing key; every underscore becomes a hyphen,
        // e.g. "ab_cd" is stored as "ab-cd".
        String code = json.optString("toCityCode");
        if (code != null && code.contains("_")) {
            code = code.replace("_", "-");
        }
        this.destinationId = code;
        this.destinationName = json.optString("toCityName");
        this.travelStartTime = json.optString("travelDate");
        this.travelEndTime = json.optString("travelDateEnd");
        // These four ids are required: getInt throws if the key is missing or its value cannot be
        // read as a number.
        this.travelDaysId = json.getInt("days");
        this.travelDaysName = json.optString("daysValue");
        this.budgetId = json.getInt("budget");
        this.budgetName = json.optString("budgetValue");
        this.travelTimeId = json.getInt("times");
        this.travelTimeName = json.optString("timesValue");
        this.togetherWithId = json.getInt("together");
        this.togetherWithName = json.optString("togetherValue");

        // comma-separated ids and values; "0" means none
        String travelType = json.optString("travelType");
        // Worked case: travelType "3,5" with travelTypeValue "Beach,Food" yields two items, id 3
        // "Beach" and id 5 "Food".
        if (!TextUtils.isEmpty(travelType) && !"0".equals(travelType)) {
            String[] typeIds = travelType.split("\\,");
            String[] typeValues = json.optString("travelTypeValue").split("\\,");
            // When the id and value counts differ, no item is added at all, leaving favorData
            // empty rather than partly paired.
            if (typeIds.length == typeValues.length) {
                for (int i = 0; i < typeIds.length; ++i) {
                    CustomItem item = new CustomItem();
                    // Each id piece must parse as an integer, otherwise the NumberFormatException
                    // ends the constructor.
                    item.setId(Integer.valueOf(typeIds[i]));
                    item.setValue(typeValues[i]);
                    favorData.add(item);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor one-for-one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(fromCityId);
        dest.writeString(fromCityName);
        dest.writeString(destinationId);
        dest.writeString(destinationName);
        dest.writeString(travelStartTime);
        dest.writeString(travelEndTime);
        dest.writeInt(travelDaysId);
        dest.writeString(travelDaysName);
        dest.writeInt(budgetId);
        dest.writeString(budgetName);
        dest.writeInt(travelTimeId);
        dest.writeString(travelTimeName);
        dest.writeInt(togetherWithId);
        dest.writeString(togetherWithName);
        // Written last because the Parcel constructor reads the typed list last.
        dest.writeTypedList(favorData);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFromCityId() {
        return fromCityId;
    }

    public void setFromCityId(int fromCityId) {
        this.fromCityId = fromCityId;
    }

    public String getFromCityName() {
        return fromCityName;
    }

    public void setFromCityName(String fromCityName) {
        this.fromCityName = fromCityName;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getTravelStartTime() {
        return travelStartTime;
    }

    public void setTravelStartTime(String travelStartTime) {
        this.travelStartTime = travelStartTime;
    }

    public String getTravelEndTime() {
        return travelEndTime;
    }

    public void setTravelEndTime(String travelEndTime) {
        this.travelEndTime = travelEndTime;
    }

    public int getTravelDaysId() {
        return travelDaysId;
    }

    public void setTravelDaysId(int travelDaysId) {
        this.travelDaysId = travelDaysId;
    }

    public String getTravelDaysName() {
        return travelDaysName;
    }

    public void setTravelDaysName(String travelDaysName) {
        this.travelDaysName = travelDaysName;
    }

    public int getBudgetId() {
        return budgetId;
    }

    public void setBudgetId(int budgetId) {
        this.budgetId = budgetId;
    }

    public String getBudgetName() {
        return budgetName;
    }

    public void setBudgetName(String budgetName) {
        this.budgetName = budgetName;
    }

    public int getTravelTimeId() {
        return travelTimeId;
    }

    public void setTravelTimeId(int travelTimeId) {
        this.travelTimeId = travelTimeId;
    }

    public String getTravelTimeName() {
        return travelTimeName;
    }

    public void setTravelTimeName(String travelTimeName) {
        this.travelTimeName = travelTimeName;
    }

    public int getTogetherWithId() {
        return togetherWithId;
    }

    public void setTogetherWithId(int togetherWithId) {
        this.togetherWithId = togetherWithId;
    }

    public String getTogetherWithName() {
        return togetherWithName;
    }

    public void setTogetherWithName(String togetherWithName) {
        this.togetherWithName = togetherWithName;
    }

    public List<CustomItem> getFavorData() {
        return favorData;
    }

    /**
     * Replaces the list reference; getFavorBuilder calls size() on it, so it must not be null.
     */
    public void setFavorData(List<CustomItem> favorData) {
        this.favorData = favorData;
    }

    /**
     * Concatenates each item's value with a comma between neighbours and none at the end, e.g.
     * ["Beach", "Food"] gives "Beach,Food"; an empty list gives "".
     */
    public String getFavorBuilder() {
        String builder = "";
        int count = favorData.size();
        if (count > 0) {
            for (int step = 0; step < count; ++step) {
                builder += favorData.get(step).getValue();
                if (step < count - 1) {
                    builder += ",";
                }
            }

            return builder;
        }

        return builder;
    }

    /**
     * Debug text only; the label reads "Option", not the class name.
     */
    @Override
    public String toString() {
        return "Option [id=" + id + ", fromCityId=" + fromCityId
                + ", fromCityName=" + fromCityName + ", destinationId="
                + destinationId + ", destinationName=" + destinationName
                + ", travelStartTime=" + travelStartTime + ", travelEndTime="
                + travelEndTime + ", travelDaysId=" + travelDaysId
                + ", travelDaysName=" + travelDaysName + ", budgetId="
                + budgetId + ", budgetName=" + budgetName + ", travelTimeId="
                + travelTimeId + ", travelTimeName=" + travelTimeName
                + ", togetherWithId=" + togetherWithId + ", togetherWithName="
                + togetherWithName + ", favorData=" + favorData + "]";
    }
}
