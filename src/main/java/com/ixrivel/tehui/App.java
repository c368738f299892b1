/*
 * Sets up process-wide state when the application starts and keeps it in static fields that other
 * screens read. onCreate configures the image loader, the social platform classes, push
 * registration in the main process, the database, preferences and the font. It then restores the
 * signed-in user from the cache, loads departure cities and destinations, restores the saved
 * current city and starts a location request. When a location arrives, setCurrentCity matches its
 * city name against FROM_CITY_LIST, saves the match to Config and the home flight filter, and a
 * response intent is broadcast. Config.initialize and DB must be set before their readers in
 * onCreate run.
 */
package com.ixrivel.tehui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.bravofen.R;
import com.ixrivel.tehui.data.TehuiDatabaseHelper;
import com.ixrivel.tehui.data.User;
import com.ixrivel.tehui.data.make.Custom;
import com.ixrivel.tehui.home.HomeFragment;
import com.ixrivel.tehui.home.condition.Destination;
import com.ixrivel.tehui.home.condition.FromCity;
import com.ixrivel.tehui.home.condition.ObtainCommonParamsTask;

import elmevan.location.HSZLocation;
import elmevan.location.HSZLocationManager;
import elmevan.location.baidu.BaiduLocationManager;
import elmevan.platform.PlatformAdapter;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.system.db.DatabaseHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * the app controller
 * 
 */
public class App extends BaseApplication {

	public static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
	public static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";

	/**
	 * Shared background pool; setTravelAllTypes uses it to read cached city and destination lists
	 * off the main thread.
	 */
	public static final ExecutorService THREAD = new ThreadPoolExecutor(10,
			10240, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	/**
	 * Computed once at class load from the external storage root, so a root of /storage/emulated/0
	 * gives /storage/emulated/0/youhui.
	 */
	public static final String BASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/youhui";

	public static final String IMAGE_PATH = BASE_PATH + "/images";

	public static final String CACHE_ID_SELF = "self";

	// keys for intent extras
	public static final String INTENT_KEY_TYPE = "type";
	public static final String INTENT_KEY_DATA = "data";
	public static final String INTENT_KEY_PARAM = "param";
	public static final String INTENT_KEY_RESULT = "result";

	public static final int KEY_UPDAGE_LOCATION = 0x1;
	public static final int KEY_UPDATE_CONDITION = 0x2;

	public static final int DATA_FROM_USER_INPUT = -10;

	/**
	 * Marks an unset int; Config returns it as the default for city id, area id and fragment id,
	 * and onCreate tests against it.
	 */
	public static final int INT_NULL = -1;
	public static final int PAGE_END = -1;
	/**
	 * "###.0" always prints one decimal and no leading zero, so 12.34 gives "12.3", 5 gives "5.0"
	 * and 0.5 gives ".5"; NUMBER_FORMAT_INT turns 12.6 into "13" under the default half-even
	 * rounding.
	 */
	public static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("###.0");
	public static final DecimalFormat NUMBER_FORMAT_INT = new DecimalFormat(
			"###");

	// 广播类型
	public static final String RESPONSE_ACTION = "com.ixrivel.AppContrller.Response";
	public static final String REQUEST_ACTION = "com.ixrivel.AppContrller.Request";

	/**
	 * Assigned in onCreate before Cache.findById reads it; null until then.
	 */
	public static DatabaseHelper DB;

	/**
	 * Stays null when no cached self record exists or its JSON fails to parse.
	 */
	public static User SELF;
	public static Custom LAST_CUSTOM;
	public static Typeface DEFAULT_TYPEFACE;

	public static HSZLocation LOCATION;
	public static List<FromCity> FROM_CITY_LIST = new ArrayList<FromCity>();
	public static List<Destination> DESTINATION_LIST = new ArrayList<Destination>();
	/**
	 * Stays null until onCreate restores a saved city or a located city name matches an entry in
	 * FROM_CITY_LIST.
	 */
	public static FromCity CURRENT_CITY = null;

	public static long SERVER_TIME_OFFSET=0;
	
	/**
	 * Defaults that hold only until onCreate overwrites them with the real display size in pixels.
	 */
	public static int SCREEN_WIDTH = 480;
	public static int SCREEN_HEIGHT = 800;

	// 图片加载器默认的option
	public static final DisplayImageOptions IMAGE_LOADER_DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).delayBeforeLoading(300).imageScaleType(
					ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
					.build();

	/**
	 * Same as the default options except that loading starts without the 300 ms delay.
	 */
	public static final DisplayImageOptions IMAGE_LOADER_NO_DELAY_OPTIONS = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).delayBeforeLoading(0).imageScaleType(
					ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
					.build();

	public void onCreate() {
		super.onCreate();
		ELog.i("");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPriority(Thread.MAX_PRIORITY)
				.denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(
						QueueProcessingType.FIFO).defaultDisplayImageOptions(
						IMAGE_LOADER_DEFAULT_OPTIONS).build();
		// The loader must be initialized before any display call; IMAGE_LOADER_DEFAULT_OPTIONS
		// apply whenever a call passes no options of its own.
		ImageLoader.getInstance().init(config);

		// Binds each platform type to the implementation class named here as a string.
		PlatformAdapter.Type.WEIBO.setClassPath("com.ixrivel.tehui.platform.WeiboImpl");
		PlatformAdapter.Type.QQ.setClassPath("com.ixrivel.tehui.platform.QQImpl");
		PlatformAdapter.Type.WEIXIN.setClassPath("com.ixrivel.tehui.platform.WeixinImpl");

		// Application.onCreate also runs in every extra process of the app, so push registration
		// is limited to the main process.
		if (shouldInit()) {
			MiPushClient.registerPush(this, XIAOMI_APP_ID, XIAOMI_APP_KEY);
		}

		DB = new TehuiDatabaseHelper(this);
		DEFAULT_TYPEFACE = Typeface.createFromAsset(getAssets(),
				"FZLTXHJW.TTF");
		// Must run before any Config read below, because every Config method goes through the
		// preferences this call opens.
		Config.initialize(this, "ixrivel_tehui");

		// Routes push SDK log output into ELog; setTag ignores the tag it is given.
		LoggerInterface logger = new LoggerInterface() {

			@Override
			public void setTag(String tag) {
			}

			@Override
			public void log(String tag, Throwable t) {
				ELog.d(tag + "," + t);
			}

			@Override
			public void log(String tag) {
				ELog.d(tag);
			}
		};
		Logger.setLogger(this, logger);

		SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;

		// check user
		Cache cache = Cache.findById(CACHE_ID_SELF, DB);
		// A missing record leaves SELF null; malformed JSON is logged and SELF is left as it was.
		if (cache != null)
			try {
				SELF = new User(new JSONObject(cache.getContent()));
			} catch (JSONException e) {
				ELog.e(e);
				e.printStackTrace();
			}
		
		//首页机票筛选条件初始化
		setTravelAllTypes();

		ELog.e(Config.getCurrentCityId() + "," + Config.getCurrentCityAreaId()
				+ "," + Config.getCurrentCityName());
		// All three saved values must be present, so on a fresh install (id -1, area id -1, name
		// null) nothing is restored and the city waits for a location match.
		if (Config.getCurrentCityId() != INT_NULL
				&& Config.getCurrentCityAreaId() != INT_NULL
				&& Config.getCurrentCityName() != null) {
			CURRENT_CITY = new FromCity();
			CURRENT_CITY.setId(Config.getCurrentCityId());
			CURRENT_CITY.setAreaId(Config.getCurrentCityAreaId());
			CURRENT_CITY.setCity(Config.getCurrentCityName());
			HomeFragment.FLIGHT_FILTER_MSG.setFromCityId(Config
					.getCurrentCityId());
			HomeFragment.FLIGHT_FILTER_MSG.setFromCityAreaId(Config
					.getCurrentCityAreaId());
			HomeFragment.FLIGHT_FILTER_MSG.setFromCityName(Config
					.getCurrentCityName());
		}

		requestLocation();
	}
	
	/**
	 * With network access, a task fetches the common parameters; offline, cached departure cities
	 * and destinations are copied into the static lists on THREAD, and the current city is matched
	 * from the last location if none is set yet.
	 */
	private void setTravelAllTypes(){
		if (PHONE.isNetworkAvailable()) {
			new ObtainCommonParamsTask(getApplicationContext()).start();
		} else {
			THREAD.execute(new Runnable() {

				@Override
				public void run() {
					if (FromCity.hasCache()) {
						FROM_CITY_LIST.clear();
						FROM_CITY_LIST.addAll(FromCity.getCache());
					}
					if (CURRENT_CITY == null) {
						setCurrentCity(getApplicationContext());
					}
					if (Destination.hasCache()) {
						DESTINATION_LIST.clear();
						DESTINATION_LIST.addAll(Destination.getCache());
					}
				}
			});
		}
	}
	
	/**
	 * Returns true only when some running process has this pid and the package name as its process
	 * name, meaning this is the main process.
	 */
	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am
				.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A located city name ending with the R.string.shi text loses its last character, then is
	 * compared exactly with each FromCity name; every match overwrites CURRENT_CITY, Config and
	 * the flight filter, so with duplicate names the last one wins. Nothing changes when there is
	 * no location, the city name is empty or the list is empty.
	 */
	public static void setCurrentCity(Context context) {
		if (LOCATION != null) {
			String currentCity = LOCATION.getCity();
			if (!TextUtils.isEmpty(currentCity)) {
				if (currentCity.endsWith(context.getResources().getString(
						R.string.shi))) {
					currentCity = currentCity.substring(0,
							currentCity.length() - 1);
				}
				if (FROM_CITY_LIST != null && FROM_CITY_LIST.size() > 0) {
					for (int i = 0; i < FROM_CITY_LIST.size(); i++) {
						String cityTemp = FROM_CITY_LIST.get(i).getCity();
						if (cityTemp.equals(currentCity)) {
							FromCity city = FROM_CITY_LIST.get(i);
							CURRENT_CITY = city;
							Config.setCurrentCityId(city.getId());
							Config.setCurrentCityAreaId(city.getAreaId());
							Config.setCurrentCityName(city.getCity());
							HomeFragment.FLIGHT_FILTER_MSG.setFromCityId(city
									.getId());
							HomeFragment.FLIGHT_FILTER_MSG
									.setFromCityAreaId(city.getAreaId());
							HomeFragment.FLIGHT_FILTER_MSG.setFromCityName(city
									.getCity());
						}
					}
				}
			}
		}
	}

	public void onTerminate() {
		ELog.i("");
		super.onTerminate();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		ELog.i("");
		super.onConfigurationChanged(newConfig);
	}

	public void onLowMemory() {
		ELog.i("");
		super.onLowMemory();
	}

	/**
	 * Created on the first requestLocation call and reused on later calls.
	 */
	private HSZLocationManager locationManager;
	private BroadcastReceiver locationReceiver;
	private IntentFilter locationIntentFliter;
	/**
	 * Tracks whether locationReceiver is registered, so the receiver unregisters itself at most
	 * once.
	 */
	private boolean isRegisterReceiver;

	private void requestLocation() {
		if (locationManager == null) {
			locationManager = new BaiduLocationManager(getApplicationContext());

			locationIntentFliter = new IntentFilter(
					"elmevan.location.UPDATE");
			// Acts on the first broadcast that carries a location: it matches the city, stops
			// location updates, unregisters itself and broadcasts KEY_UPDAGE_LOCATION. A broadcast
			// without a location is ignored and the receiver stays registered.
			locationReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					ELog.i("");
					LOCATION = (HSZLocation) intent
							.getParcelableExtra(INTENT_KEY_DATA);
					if (LOCATION != null) {
						setCurrentCity(getApplicationContext());
						locationManager.unregisterListener();
						if (isRegisterReceiver) {
							unregisterReceiver(locationReceiver);
							isRegisterReceiver = false;
						}
						sendBroadcast(createResponseNotify(KEY_UPDAGE_LOCATION));
						ELog.i("");
					}
				}
			};
		}
		// Registration happens on every call, so calling again after a location arrived starts a
		// new request with the same receiver and manager.
		registerReceiver(locationReceiver, locationIntentFliter);
		isRegisterReceiver = true;
		locationManager.registerListener();
		locationManager.requestLocation();
	}

	/**
	 * Builds a RESPONSE_ACTION intent whose INTENT_KEY_TYPE extra names the event, e.g. 1
	 * (KEY_UPDAGE_LOCATION) after a location fix.
	 */
	public static Intent createResponseNotify(int type) {
		Intent notify = new Intent(App.RESPONSE_ACTION);
		notify.putExtra(INTENT_KEY_TYPE, type);
		return notify;
	}

	/**
	 * Same shape as createResponseNotify but with REQUEST_ACTION as the action.
	 */
	public static Intent createRequestNotify(int type) {
		Intent notify = new Intent(App.REQUEST_ACTION);
		notify.putExtra(App.INTENT_KEY_TYPE, type);
		return notify;
	}
}
