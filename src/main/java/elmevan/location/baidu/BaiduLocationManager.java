/*
 * Drives the Baidu LocationClient: the constructor sets up the client and its own listener, and
 * the three overrides register, unregister or poll through that client.
 */
package elmevan.location.baidu;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import elmevan.location.HSZLocationManager;

public class BaiduLocationManager extends HSZLocationManager {

	protected Context context;
	protected LocationClient client;
	
	public BaiduLocationManager(Context context) {
		this.context = context;
		// Passing null makes the listener create its own record. The casts below rely on this
		// field holding a BaiduLocationListener.
		listener = new BaiduLocationListener(context, null);
		
		client = new LocationClient(context);
		// Address details are requested because the listener copies address, province, city and
		// city code from each fix.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		client.setLocOption(option);
	}
	
	@Override
	public void registerListener() {
		// Registration comes before start, and unregisterListener undoes both steps in the same
		// order.
		client.registerLocationListener((BDLocationListener) listener);
		client.start();
	}

	@Override
	public void unregisterListener() {
		client.unRegisterLocationListener((BDLocationListener) listener);
		client.stop();
	}

	@Override
	public void requestLocation() {
		client.requestLocation();
	}

}
