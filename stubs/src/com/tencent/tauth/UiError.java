// Stand-in for the QQ (Tencent) SDK: the error a login or share reports.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;
	public String errorDetail;
}
