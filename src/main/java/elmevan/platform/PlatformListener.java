/*
 * Callback contract with one method per outcome: completed, cancelled, or failed with an untyped
 * error object.
 */
package elmevan.platform;

/**
 * Result of a platform action; may be called from any thread.
 */
public interface PlatformListener {

	void onComplete();

	void onCancel();

	void onFailed(Object error);
}
