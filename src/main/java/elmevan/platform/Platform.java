/*
 * Contract with one accessor: implementations return their app key as a string.
 */
package elmevan.platform;

public interface Platform {

	String getAppKey();
}
