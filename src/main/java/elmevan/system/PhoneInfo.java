/*
 * Holds device facts for diagnostics. Brand, model, CPU ABI and SDK level are read at
 * construction, and build fills in the subscriber id and current network type from system
 * services. As a BroadcastReceiver it refreshes only the network type on each broadcast.
 * getOperator derives the carrier from the subscriber id's prefix, and toString writes everything,
 * plus live memory figures, as JSON.
 */
package elmevan.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

public class PhoneInfo extends BroadcastReceiver {

	private final String KEY_BRAND = "brand";
	private final String KEY_MODEL = "model";
	private final String KEY_CPU = "cpu";
	private final String KEY_DEVICE_ID = "device";
	private final String KEY_SDK = "sdk";
	private final String KEY_MEMORY = "memory";
	private final String KEY_NETWORK = "network";
	
	private final String brand;
	private final String model;
	private final String cpu;
	private final int sdk;
	private String deviceId;
	private int networkType;
	
	protected PhoneInfo() {
		brand = Build.BRAND;
		model = Build.MODEL;
		cpu = Build.CPU_ABI;
		sdk = Build.VERSION.SDK_INT;
		// -1 means no active network, and isNetworkAvailable tests for it, until build or
		// onReceive runs.
		networkType = -1;
	}
	
	protected void build(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The subscriber id can be null, which getOperator then treats as OTHER.
		deviceId = tm.getSubscriberId();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        networkType = null == activeNetwork ? -1 : activeNetwork.getType();
	}
	
	public void updateMemoryInfo() {
		// Integer division truncates to whole megabytes: 5,767,168 bytes gives 5.
		long free = Runtime.getRuntime().freeMemory() / 1024 / 1024;
		long total = Runtime.getRuntime().totalMemory() / 1024 / 1024;
		long max = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		ELog.i("Memory:" + free + "/" + total + "/" + max);
	}
	
	public NetworkOperator getOperator() {
		// A null id or one shorter than five characters cannot hold a prefix, so it maps to OTHER.
		if (null == deviceId || deviceId.length() < 5) {
			return NetworkOperator.OTHER;
		}
		// Example: an id starting "46002" matches CHINA_MOBILE; operators are checked in
		// declaration order and the first prefix match wins.
		String code = deviceId.substring(0, 5);
		for (NetworkOperator operator : NetworkOperator.values()) {
			for (String r : operator.code()) {
				if (code.startsWith(r)) {
					return operator;
				}
			}
		}
		return NetworkOperator.OTHER;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // Same lookup as in build; deviceId is not refreshed here.
        networkType = null == activeNetwork ? -1 : activeNetwork.getType();
	}
	
	@Override
	public String toString() {
		try {
			long free = Runtime.getRuntime().freeMemory() / 1024 / 1024;
			long total = Runtime.getRuntime().totalMemory() / 1024 / 1024;
			long max = Runtime.getRuntime().maxMemory() / 1024 / 1024;
			JSONObject json = new JSONObject();
			json.put(KEY_BRAND, brand);
			json.put(KEY_MODEL, model);
			json.put(KEY_CPU, cpu);
			json.put(KEY_DEVICE_ID, deviceId);
			json.put(KEY_SDK, sdk);
			json.put(KEY_MEMORY, free + "/" + total + "/" + max);
			json.put(KEY_NETWORK, networkType);
			return json.toString();
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * Each constant supplies the prefixes getOperator compares against the subscriber id.
	 */
	public enum NetworkOperator {
		/**
		 * 中国移动(CMCC)
		 */
		CHINA_MOBILE {
			final String code[] = {"46000", "46002"};
			@Override
			public String[] code() {
				return code;
			}
		},
		
		/**
		 * 中国联通
		 */
		CHINA_UNICOM {
			final String code[] = {"46001"};
			@Override
			public String[] code() {
				return code;
			}
		},
		
		/**
		 * 中国电信
		 */
		CHINA_TELECOM {
			final String code[] = {"46003"};
			@Override
			public String[] code() {
				return code;
			}
		},
		
		OTHER {
			final String code[] = {""};
			@Override
			public String[] code() {
				return code;
			}
		};
		
		public abstract String[] code();
	}
	
	public boolean isNetworkAvailable() {
		// Any network type other than -1 counts as available, whether Wi-Fi or mobile.
		return -1 != networkType;
	}
	
	public boolean isWifi() {
		return ConnectivityManager.TYPE_WIFI == networkType;
	}
	
	public boolean isMobile() {
		// Any of the mobile connectivity types counts as mobile.
		return ConnectivityManager.TYPE_MOBILE == networkType || ConnectivityManager.TYPE_MOBILE_MMS == networkType
				|| ConnectivityManager.TYPE_MOBILE_SUPL == networkType || ConnectivityManager.TYPE_MOBILE_DUN == networkType
				|| ConnectivityManager.TYPE_MOBILE_HIPRI == networkType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}

	public String getCpu() {
		return cpu;
	}

	public int getSdk() {
		return sdk;
	}
	
	
}
