/*
 * Mutable set of share parameters that the adapters read; type selects the target in QQ.share.
 */
package elmevan.platform;

import java.util.ArrayList;

public class ShareData {
	public int type;
	public long timestamp;
	public String imageUrl;
	public String imagePath;
	public final ArrayList<String> imagePaths = new ArrayList<String>();
	public String url;
	public String content;
	public String title;
	
	/**
	 * imagePaths is final, so it is cleared rather than replaced; this lets one instance be reused
	 * between shares.
	 */
	public void reset() {
		type = 0;
		timestamp = 0;
		imageUrl = null;
		imagePath = null;
		url = null;
		content = null;
		title = null;
		imagePaths.clear();
	}
	
}
