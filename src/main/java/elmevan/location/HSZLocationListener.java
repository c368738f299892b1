/*
 * Keeps one mutable location record that subclasses fill in, then broadcast through
 * onUpdateLocation to receivers in the app's own package.
 */
package elmevan.location;

import android.content.Context;
import android.content.Intent;

public abstract class HSZLocationListener {
	
	protected final Context context;
	protected final HSZLocation location;

	public HSZLocationListener(Context context, HSZLocation location) {
		this.context = context;
		// A null argument is replaced with a new record, so subclasses can write to location
		// without null checks.
		this.location = location == null ? new HSZLocation() : location;
	}
	
	public HSZLocation getLocation() {
		return location;
	}
	
	protected void onUpdateLocation() {
		Intent intent = new Intent(HSZLocationManager.ACTION_UPDATE_LOCATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(HSZLocationManager.INTENT_KEY_DATA, location);
		context.sendBroadcast(intent);
	}
	
}
