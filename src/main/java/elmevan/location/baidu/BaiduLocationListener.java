/*
 * Adapts the Baidu location callback to the shared listener. Each fix is copied field by field
 * into the inherited location record, written to the log, and then broadcast.
 */
package elmevan.location.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import elmevan.location.HSZLocation;
import elmevan.location.HSZLocationListener;
import elmevan.system.ELog;

public class BaiduLocationListener extends HSZLocationListener implements BDLocationListener{

	public BaiduLocationListener(Context context, HSZLocation location) {
		super(context, location);
	}

	@Override
	public void onReceiveLocation(BDLocation loc) {
		// The same record is overwritten on every fix rather than replaced, so getLocation always
		// returns the latest values.
		location.setLatitude(loc.getLatitude());
		location.setLongitude(loc.getLongitude());
		location.setAltitude(loc.getAltitude());
		location.setSpeed(loc.getSpeed());
		
		location.setAddress(loc.getAddrStr());
		location.setProvince(loc.getProvince());
		location.setCity(loc.getCity());
		location.setCityCode(loc.getCityCode());
		
		ELog.w("Latitude:" + location.getLatitude() + " Longitude:" + location.getLongitude() + "\n" + 
				"Altiude:" + location.getAltitude() + " Speed:" + location.getSpeed() + "\n" + 
				"Province:" + location.getProvince() + " City:" + location.getCity() + "/" + location.getCityCode() + "\n" + 
				"Address:" + location.getAddress());
		
		// Broadcasting comes last, so the extra carries the record only after every field above
		// has been set.
		onUpdateLocation();
	}
	
}
