/*
 * Contract for an activity host that shows or hides a floating view controller.
 */
package com.ixrivel.tehui;

import android.app.Activity;

public interface FloatViewHostController {

	Activity getActivity();

	void showFloatView(FloatViewController controller);

	void hideFloatView();

	boolean isFloatViewShowing();
}
