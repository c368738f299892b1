/*
 * Works out App.SERVER_TIME_OFFSET by polling the server time every 30 s on a daemon Timer, until
 * one reply parses or more than ten counted attempts have failed.
 */
package com.ixrivel.tehui;

import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;

import elmevan.http.ExceptionHttpResult;
import elmevan.system.ELog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class ObtainServerTimeTask {

	private Timer timer = new Timer(true);
	private int count;
	private TimerTask task = new TimerTask(){

		@Override
		public void run() {
			// Ticks while offline are skipped and not counted.
			if(App.PHONE.isNetworkAvailable()){
				HTTP.getServerTime(response).run();
				count++;
			}
		}
		
	};
	
	private final JsonHttpResponse response = new JsonHttpResponse(){

		@Override
		protected void onComplete(Object json) {
			ELog.w("Count:"+count + " Data:" + json.toString());
			JSONArray array = (JSONArray)json;
			try {
				// The first element holds seconds. For example, "1000" gives 1 000 000 ms, and a
				// local clock of 999 000 ms yields an offset of 1 000. A parse failure leaves the
				// timer running.
				long serverTime = Long.parseLong(array.getString(0)) * 1000;
				long localTime = System.currentTimeMillis();
				long offset = serverTime - localTime;
				App.SERVER_TIME_OFFSET = offset;
				timer.cancel();
			} catch (Exception e) {
				ELog.e(e);
				e.printStackTrace();
			}
		}

		@Override
		protected void onException(ExceptionHttpResult result) {
			ELog.e("");
			if(count > 10){
				timer.cancel();
			}
		}

		@Override
		protected void onError(int errcode, String errmessage, String error) {
			ELog.e("");
			if(count > 10){
				timer.cancel();
			}
		}
		
	};
	
	/**
	 * 获取服务器时间
	 */
	public void start(){
		// The first run is immediate; a Timer accepts a given task only once, so start may be
		// called only once per instance.
		timer.scheduleAtFixedRate(task, 0, 30000L);
	}
}
