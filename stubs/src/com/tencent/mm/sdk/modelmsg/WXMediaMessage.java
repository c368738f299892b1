// Stand-in for the WeChat SDK: the message a share carries.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public String messageExt;
	public IMediaObject mediaObject;
	public byte[] thumbData;
}
