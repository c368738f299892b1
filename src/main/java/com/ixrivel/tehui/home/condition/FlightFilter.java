/*
 * Parcelable holder for a flight search filter: departure city, destination, travel window,
 * festival, trip length, budget, sort order, and four multi-select lists of DataItem. A value of
 * "0" in the string ids, 0 in the int ids and -1 in the min/max bounds means "not chosen".
 * clearMsg restores those defaults and reloads the departure city from Config, and isModify checks
 * the id fields and lists against them. The Parcel constructor and writeToParcel must handle the
 * fields in exactly the same order. The four *DataBuilder methods join the getValue() results of a
 * list with commas.
 */
package com.ixrivel.tehui.home.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.tehui.Config;

import java.util.ArrayList;

public class FlightFilter implements Parcelable {

	/**
	 * Required by Parcelable; createFromParcel delegates to the Parcel constructor, newArray only
	 * allocates.
	 */
	public static final Parcelable.Creator<FlightFilter> CREATOR = new Parcelable.Creator<FlightFilter>() {
		public FlightFilter[] newArray(int size) {
			return new FlightFilter[size];
		}

		public FlightFilter createFromParcel(android.os.Parcel source) {
			return new FlightFilter(source);
		}
		
	};

	/**
	 * Leaves the field initializers in place, so the departure city is 0/null until clearMsg or
	 * the setters fill it.
	 */
	public FlightFilter() {
		
	}
	
	protected int fromCityId;
	protected int fromCityAreaId;
	protected String fromCityName;
	/**
	 * "0" is the "none" sentinel that isModify compares destinationId, the two travel times,
	 * festivalid and orderId against.
	 */
	protected String destinationId = "0";
	protected String destinationName;
	protected String travelStartTime = "0";
	protected String travelEndTime = "0";
	protected String festivalid = "0";
	protected String festivalName;
	protected int travelDaysId;
	protected String travelDaysStrId;
	/**
	 * -1 marks an open bound; isModify ignores these and checks only travelDaysId and budgetId.
	 */
	protected int travelDaysMin = -1;
	protected int travelDaysMax = -1;
	protected String travelDaysName;
	protected int budgetId;
	protected String budgetStrId;
	protected String budgetName;
	protected int budgetMin = -1;
	protected int budgetMax = -1;
	protected String orderId = "0";
	protected String orderName;
	protected String orderType;
	protected String orderSort;
	/**
	 * Created non-null so readTypedList and clearMsg can work on them in place.
	 */
	protected ArrayList<DataItem> hotelStarData = new ArrayList<DataItem>();
	protected ArrayList<DataItem> flightData = new ArrayList<DataItem>();
	protected ArrayList<DataItem> tripTypeData = new ArrayList<DataItem>();
	protected ArrayList<DataItem> moreData = new ArrayList<DataItem>();

	/**
	 * Each readInt/readString takes the next value written, so the order here must match
	 * writeToParcel field by field. Swapping two reads, or adding a field to only one side, shifts
	 * every value after it.
	 */
	public FlightFilter(Parcel in) {
		fromCityId = in.readInt();
		fromCityAreaId = in.readInt();
		fromCityName = in.readString();
		destinationId = in.readString();
		destinationName = in.readString();
		travelStartTime = in.readString();
		travelEndTime = in.readString();
		festivalid = in.readString();
		festivalName = in.readString();
		travelDaysId = in.readInt();
		travelDaysStrId = in.readString();
		travelDaysMin = in.readInt();
		travelDaysMax = in.readInt();
		travelDaysName = in.readString();
		budgetId = in.readInt();
		budgetStrId = in.readString();
		budgetMin = in.readInt();
		budgetMax = in.readInt();
		budgetName = in.readString();
		orderId = in.readString();
		orderName = in.readString();
		orderType = in.readString();
		orderSort = in.readString();
		// The lists are freshly created by their initializers, so each receives exactly the items
		// that writeTypedList wrote.
		in.readTypedList(hotelStarData, DataItem.CREATOR);
		in.readTypedList(flightData, DataItem.CREATOR);
		in.readTypedList(tripTypeData, DataItem.CREATOR);
		in.readTypedList(moreData, DataItem.CREATOR);
		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(fromCityId);
		dest.writeInt(fromCityAreaId);
		dest.writeString(fromCityName);
		dest.writeString(destinationId);
		dest.writeString(destinationName);
		dest.writeString(travelStartTime);
		dest.writeString(travelEndTime);
		dest.writeString(festivalid);
		dest.writeString(festivalName);
		dest.writeInt(travelDaysId);
		dest.writeString(travelDaysStrId);
		dest.writeInt(travelDaysMin);
		dest.writeInt(travelDaysMax);
		dest.writeString(travelDaysName);
		dest.writeInt(budgetId);
		dest.writeString(budgetStrId);
		dest.writeInt(budgetMin);
		dest.writeInt(budgetMax);
		dest.writeString(budgetName);
		dest.writeString(orderId);
		dest.writeString(orderName);
		dest.writeString(orderType);
		dest.writeString(orderSort);
		dest.writeTypedList(hotelStarData);
		dest.writeTypedList(flightData);
		dest.writeTypedList(tripTypeData);
		dest.writeTypedList(moreData);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}
	
	/**
	 * The list objects are cleared in place, so references obtained from the getters also become
	 * empty. travelDaysId and budgetId are reset to 0, which isModify treats as unchosen.
	 */
	public void clearMsg(){
		fromCityId = Config.getCurrentCityId();
		fromCityAreaId = Config.getCurrentCityAreaId();
		fromCityName = Config.getCurrentCityName();
		destinationId = "0";
		destinationName = null;
		travelStartTime = "0";
		travelEndTime = "0";
		festivalid = "0";
		festivalName = null;
		travelDaysId=0;
		travelDaysStrId = null;
		travelDaysMin=-1;
		travelDaysMax=-1;
		travelDaysName = null;
		budgetId=0;
		budgetStrId = null;
		budgetMin=-1;
		budgetMax=-1;
		budgetName = null;
		orderId="0";
		orderName = null;
		orderType = null;
		orderSort = null;
		hotelStarData.clear();
		flightData.clear();
		tripTypeData.clear();
		moreData.clear();

	}
	
	/**
	 * True when any id differs from its sentinel or any list is null or non-empty. The departure
	 * city, names, order fields and min/max bounds are not checked. Example: with only budgetId 3
	 * set, the result is true.
	 */
	public boolean isModify(){
		return !"0".equals(destinationId)||
				!"0".equals(travelStartTime)||
				!"0".equals(travelEndTime)||
				!"0".equals(festivalid)||
				travelDaysId!=0||
				budgetId!=0||
				!"0".equals(orderId)||
				hotelStarData==null||hotelStarData.size()!=0||
				flightData==null||flightData.size()!=0||
				tripTypeData==null||tripTypeData.size()!=0||
				moreData==null||moreData.size()!=0;
		
	}

	public int getFromCityId() {
		return fromCityId;
	}

	public void setFromCityId(int fromCityId) {
		this.fromCityId = fromCityId;
	}

	public int getFromCityAreaId() {
		return fromCityAreaId;
	}

	public void setFromCityAreaId(int fromCityAreaId) {
		this.fromCityAreaId = fromCityAreaId;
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

	public String getFestivalid() {
		return festivalid;
	}

	public void setFestivalid(String festivalid) {
		this.festivalid = festivalid;
	}

	public String getFestivalName() {
		return festivalName;
	}

	public void setFestivalName(String festivalName) {
		this.festivalName = festivalName;
	}

	public int getTravelDaysId() {
		return travelDaysId;
	}

	public void setTravelDaysId(int travelDaysId) {
		this.travelDaysId = travelDaysId;
	}

	public String getTravelDaysStrId() {
		return travelDaysStrId;
	}

	public void setTravelDaysStrId(String travelDaysStrId) {
		this.travelDaysStrId = travelDaysStrId;
	}

	public int getTravelDaysMin() {
		return travelDaysMin;
	}

	public void setTravelDaysMin(int travelDaysMin) {
		this.travelDaysMin = travelDaysMin;
	}

	public int getTravelDaysMax() {
		return travelDaysMax;
	}

	public void setTravelDaysMax(int travelDaysMax) {
		this.travelDaysMax = travelDaysMax;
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

	public String getBudgetStrId() {
		return budgetStrId;
	}

	public void setBudgetStrId(String budgetStrId) {
		this.budgetStrId = budgetStrId;
	}


	public int getBudgetMin() {
		return budgetMin;
	}

	public void setBudgetMin(int budgetMin) {
		this.budgetMin = budgetMin;
	}

	public int getBudgetMax() {
		return budgetMax;
	}

	public void setBudgetMax(int budgetMax) {
		this.budgetMax = budgetMax;
	}

	public String getBudgetName() {
		return budgetName;
	}

	public void setBudgetName(String budgetName) {
		this.budgetName = budgetName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderSort() {
		return orderSort;
	}

	public void setOrderSort(String orderSort) {
		this.orderSort = orderSort;
	}

	public ArrayList<DataItem> getHotelStarData() {
		return hotelStarData;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list show up in
	 * this filter and in its parcel.
	 */
	public void setHotelStarData(ArrayList<DataItem> hotelStarData) {
		this.hotelStarData = hotelStarData;
	}

	public ArrayList<DataItem> getFlightData() {
		return flightData;
	}

	public void setFlightData(ArrayList<DataItem> flightData) {
		this.flightData = flightData;
	}

	public ArrayList<DataItem> getMoreData() {
		return moreData;
	}

	public ArrayList<DataItem> getTripTypeData() {
		return tripTypeData;
	}

	public void setTripTypeData(ArrayList<DataItem> tripTypeData) {
		this.tripTypeData = tripTypeData;
	}

	public void setMoreData(ArrayList<DataItem> moreData) {
		this.moreData = moreData;
	}
	
	/**
	 * Joins values with commas between them and no trailing comma; values 2 and 5 give "2,5", and
	 * an empty list gives "".
	 */
	public String getMoreDataBuilder() {
		StringBuilder builder = new StringBuilder();
		int size = moreData.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				builder.append(moreData.get(i).getValue());
				if (i < size - 1) {
					builder.append(",");
				}
			}
		}
		return builder.toString();
	}
	
	/**
	 * Same joining rule, applied to hotelStarData.
	 */
	public String getHotelStarDataBuilder() {
		StringBuilder builder = new StringBuilder();
		int size = hotelStarData.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				builder.append(hotelStarData.get(i).getValue());
				if (i < size - 1) {
					builder.append(",");
				}
			}
		}
		return builder.toString();
	}
	
	/**
	 * Same joining rule, applied to flightData.
	 */
	public String getFlightDataBuilder() {
		StringBuilder builder = new StringBuilder();
		int size = flightData.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				builder.append(flightData.get(i).getValue());
				if (i < size - 1) {
					builder.append(",");
				}
			}
		}
		return builder.toString();
	}
	
	/**
	 * Same joining rule, applied to tripTypeData.
	 */
	public String getTripTypeDataBuilder() {
		StringBuilder builder = new StringBuilder();
		int size = tripTypeData.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				builder.append(tripTypeData.get(i).getValue());
				if (i < size - 1) {
					builder.append(",");
				}
			}
		}
		return builder.toString();
	}

}
