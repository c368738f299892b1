/*
 * Holds one location fix with its address parts as a mutable bean, and makes it Parcelable so it
 * can travel in an Intent or Bundle. writeToParcel and the private Parcel constructor must handle
 * the fields in the same order and with the same types, or every field after the first mismatch is
 * read wrongly.
 */
package elmevan.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location fix with its address, as filled in by a location listener.
 */
public class HSZLocation implements Parcelable {

	private double latitude;
	private double longitude;
	private double altitude;
	private float speed;
	private String address;
	private String province;
	private String city;
	private String cityCode;

	public HSZLocation() {
	}

	/**
	 * Reads back in exactly the order writeToParcel wrote: three doubles, one float, then four
	 * strings. A new field must be added at the same position in both methods.
	 */
	private HSZLocation(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
		altitude = in.readDouble();
		speed = in.readFloat();
		address = in.readString();
		province = in.readString();
		city = in.readString();
		cityCode = in.readString();
	}

	/**
	 * Zero, because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeDouble(altitude);
		dest.writeFloat(speed);
		dest.writeString(address);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(cityCode);
	}

	/**
	 * Parcelable requires this field under the name CREATOR; the framework finds it reflectively
	 * to rebuild single instances and arrays.
	 */
	public static final Parcelable.Creator<HSZLocation> CREATOR = new Parcelable.Creator<HSZLocation>() {

		@Override
		public HSZLocation createFromParcel(Parcel source) {
			return new HSZLocation(source);
		}

		@Override
		public HSZLocation[] newArray(int size) {
			return new HSZLocation[size];
		}
	};

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
