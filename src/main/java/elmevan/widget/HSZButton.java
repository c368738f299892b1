/*
 * Button that switches to App.DEFAULT_TYPEFACE at construction when that is non-null, keeping the
 * style flags its attributes gave it.
 */
package elmevan.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixrivel.tehui.App;

/**
 * Button in the app's default typeface, when one is loaded.
 */
public class HSZButton extends Button {

	public HSZButton(Context context) {
		// Chains to the two-argument constructor, so buttons created in code get the typeface too.
		this(context, null);
	}

	public HSZButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (null != App.DEFAULT_TYPEFACE) {
			// Keeps a bold or italic textStyle from the layout.
			setTypeface(App.DEFAULT_TYPEFACE, null == getTypeface() ? Typeface.NORMAL : getTypeface().getStyle());
		}
	}
}
