/*
 * Accessors describing a message to share, with its type and action type.
 */
package elmevan.platform;

public interface ShareMessage {

	int getType();
	String getShareTitle();
	String getShareContent();
	String getShareLinkUrl();
	String getShareImageUrl();
	int getActionType();
}
