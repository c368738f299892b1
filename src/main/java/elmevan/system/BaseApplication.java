/*
 * Builds one process-wide PhoneInfo snapshot when the application starts and registers it as a
 * receiver for connectivity broadcasts, so later network changes keep updating it. Other code
 * reads the snapshot through the static PHONE field.
 */
package elmevan.system;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Application base: builds the device snapshot and keeps its network state current.
 */
public class BaseApplication extends Application {

	public static final DateFormat YYYY_MM_DD_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	/**
	 * Short display label, e.g. 08-26.
	 */
	public static final DateFormat MM_DD_FORMAT = new SimpleDateFormat("MM-dd", Locale.CHINA);

	/**
	 * Null until onCreate runs; this class sets it once per process and never replaces it.
	 */
	public static PhoneInfo PHONE;

	@Override
	public void onCreate() {
		super.onCreate();
		PHONE = new PhoneInfo();
		try {
			PHONE.build(this);
		} catch (SecurityException e) {
			// No right to read the subscriber id: the network state is still read.
			ELog.e(e);
			PHONE.onReceive(this, null);
		}
		// Registration happens after build, so the first connectivity broadcast updates a snapshot
		// that is already filled in.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		if (Build.VERSION.SDK_INT >= 33) {
			// From API 33 a receiver must say whether it is exported; system broadcasts still reach it.
			registerReceiver(PHONE, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(PHONE, filter);
		}
	}
}
