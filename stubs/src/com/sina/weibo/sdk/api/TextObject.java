// Stand-in for the Weibo SDK: the text of a shared post.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
	public String actionUrl;
}
