// Stand-in for the Weibo SDK: the image of a shared post.
package com.sina.weibo.sdk.api;

public class ImageObject {
	public String imagePath;
	public String actionUrl;
}
