/*
 * Contract for a floating view that can be shown, hidden and marked as playing.
 */
package com.ixrivel.tehui;

import android.view.View;

public interface FloatViewController {
	
	View show();
	
	View hide();
	
	boolean isShowing();
	
	View getRoot();
	
	boolean isPlaying();
	
	void setPlaying(boolean playing);

}
