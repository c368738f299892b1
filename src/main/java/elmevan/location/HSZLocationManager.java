/*
 * Base for location back ends: a subclass creates the listener, then starts, stops or polls
 * updates, which reach the app as ACTION_UPDATE_LOCATION broadcasts.
 */
package elmevan.location;

public abstract class HSZLocationManager {

	public static final String ACTION_UPDATE_LOCATION = "elmevan.location.UPDATE";
	public static final String INTENT_KEY_DATA = "data";
	
	protected HSZLocationListener listener;

	public abstract void registerListener();
	public abstract void unregisterListener();
	public abstract void requestLocation();
	
	
}
