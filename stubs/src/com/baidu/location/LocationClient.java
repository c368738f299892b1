// Stand-in for the Baidu location SDK: the device's location service. A started client delivers the
// location set with setMockLocation (as a device's mock location is set) to its listeners on the
// main thread, after start(), requestLocation() or a new mock location; with no location set it
// delivers nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final List<LocationClient> STARTED = new ArrayList<LocationClient>();
	private static BDLocation mockLocation;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean pending;

	/**
	 * The context is ignored in this stub, while the SDK's client uses it to start its location
	 * service.
	 */
	public LocationClient(Context context) {
	}

	/**
	 * Sets (or with null clears) the device's location; started clients deliver it.
	 */
	public static void setMockLocation(BDLocation location) {
		List<LocationClient> clients;
		synchronized (STARTED) {
			mockLocation = location;
			clients = new ArrayList<LocationClient>(STARTED);
		}
		for (LocationClient client : clients)
			client.schedule();
	}

	public synchronized void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		synchronized (STARTED) {
			if (!STARTED.contains(this))
				STARTED.add(this);
		}
		synchronized (this) {
			started = true;
		}
		schedule();
	}

	public void stop() {
		synchronized (STARTED) {
			STARTED.remove(this);
		}
		synchronized (this) {
			started = false;
		}
	}

	public void requestLocation() {
		schedule();
	}

	/** One delivery at a time: calls made before it runs share it. */
	private synchronized void schedule() {
		if (!started || pending)
			return;
		pending = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver();
			}
		});
	}

	private void deliver() {
		BDLocation fix;
		List<BDLocationListener> targets;
		synchronized (STARTED) {
			fix = mockLocation;
		}
		synchronized (this) {
			pending = false;
			if (!started || fix == null)
				return;
			fix = new BDLocation(fix, option.isNeedAddress());
			targets = new ArrayList<BDLocationListener>(listeners);
		}
		for (BDLocationListener listener : targets)
			listener.onReceiveLocation(fix);
	}
}
