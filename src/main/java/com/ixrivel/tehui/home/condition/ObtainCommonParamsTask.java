/*
 * Fetches the filter parameters on a daemon Timer, first at once and then every 30 seconds while
 * the network is available. Each section of a successful response is written to its own cache
 * entry. The app-wide departure and destination lists are then rebuilt from those caches and the
 * timer is cancelled. Errors leave the timer running until more than 10 networked attempts have
 * been counted.
 */
package com.ixrivel.tehui.home.condition;

import android.content.Context;

import com.ixrivel.tehui.App;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;

import elmevan.http.ExceptionHttpResult;
import elmevan.system.ELog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ObtainCommonParamsTask {

	private Timer timer;
	private TimerTask task;
	private Context context;
	private int count;

	public ObtainCommonParamsTask(Context context) {
		// A daemon timer does not keep the process alive on its own.
		timer = new Timer(true);
		task = new TimerTask() {

			@Override
			public void run() {
				// Without a network the run is skipped and count is not increased, so offline
				// periods do not use up the retry limit.
				if (App.PHONE.isNetworkAvailable()) {
					HTTP.obtainFilterData(response).run();
					count++;
				}
			}
		};
		this.context = context;
	}

	// Retries every 30 seconds until the filter data has been cached
	public void start() {
		// A TimerTask can be scheduled only once, so start must be called a single time per
		// instance.
		timer.scheduleAtFixedRate(task, 0, 30000);
	}

	private final JsonHttpResponse response = new JsonHttpResponse() {

		@Override
		protected void onComplete(Object data) {
			ELog.i("Count:" + count + " Data:" + data.toString());
			try {
				// A non-object response or a missing key jumps to the catch with the timer still
				// running, so the fetch is retried. Caches written before the failing key keep
				// their new values.
				JSONObject root = (JSONObject) data;
				FromCity.updateCache(root.getString("fromCity"));
				Destination.updateCache(root.getString("toCity"));
				DataItem.updateCache("cond_price", root.getString("price"));
				DataItem.updateCache("cond_days", root.getString("travelDays"));
				DataItem.updateCache("cond_times", root.getString("times"));
				DataItem.updateCache("cond_together",
						root.getString("together"));
				DataItem.updateCache("cond_traveltype",
						root.getString("travelType"));
				DataItem.updateCache("cond_flight_type",
						root.getString("flightType"));
				DataItem.updateCache("cond_hotel_star",
						root.getString("hotelStar"));
				DataItem.updateCache("cond_bright_spot",
						root.getString("brightSpot"));
				DataItem.updateCache("cond_trip_type",
						root.getString("tripType"));
				OrderData.updateCache(root.getString("sortColumn"));
				Festival.updateCache(root.getString("months"));
				// The shared lists are rebuilt from the caches just written, so they match what
				// later getCache calls return.
				App.FROM_CITY_LIST.clear();
				App.FROM_CITY_LIST.addAll(FromCity.getCache());
				// A current city is set only when none has been chosen yet.
				if (App.CURRENT_CITY == null) {
					App.setCurrentCity(context);
				}
				App.DESTINATION_LIST.clear();
				App.DESTINATION_LIST.addAll(Destination.getCache());
				// The timer is cancelled only after every step above has succeeded.
				timer.cancel();
			} catch (Exception e) {
				ELog.e(e);
				e.printStackTrace();
			}
		}

		@Override
		protected void onException(ExceptionHttpResult e) {
			ELog.e("");
			// The timer is stopped once more than 10 attempts have been counted, for example on a
			// failure when count is 11.
			if (count > 10)
				timer.cancel();
		}

		@Override
		protected void onError(int error, String message, String debug) {
			ELog.e("Error:" + error + " Msg:" + message + " Debug:" + debug);
			if (count > 10)
				timer.cancel();
		}

	};

}
