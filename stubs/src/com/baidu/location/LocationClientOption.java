// Stand-in for the Baidu location SDK: the options a LocationClient locates with.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	/**
	 * Mode and device direction are stored but never read here, while the SDK locates by them.
	 */
	private LocationMode mode = LocationMode.Hight_Accuracy;
	private boolean needAddress;
	private boolean needDeviceDirect;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	boolean isNeedAddress() {
		return needAddress;
	}
}
