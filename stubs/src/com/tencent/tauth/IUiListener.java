// Stand-in for the QQ (Tencent) SDK: the callback for a login or share answer.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
