// Stand-in for the WeChat SDK: an image (local path or URL) in a shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;
	public String imageUrl;
}
