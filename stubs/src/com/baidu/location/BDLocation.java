// Stand-in for the Baidu location SDK: one location fix (position, speed and address).
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private double altitude;
	private float speed;
	private String addrStr;
	private String province;
	private String city;
	private String cityCode;

	public BDLocation() {
	}

	BDLocation(BDLocation src, boolean withAddress) {
		latitude = src.latitude;
		longitude = src.longitude;
		altitude = src.altitude;
		speed = src.speed;
		if (withAddress) {
			addrStr = src.addrStr;
			province = src.province;
			city = src.city;
			cityCode = src.cityCode;
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public float getSpeed() {
		return speed;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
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

}
