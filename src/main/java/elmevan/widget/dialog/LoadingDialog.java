/*
 * Shows a loading layout with a tip text whose visibility callers can toggle. Every constructor
 * ends in initialize, which sets the content and looks up the tip.
 */
package elmevan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bravofen.R;

public class LoadingDialog extends Dialog {
	protected TextView txtTip;
	
	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		initialize();
	}
	
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		initialize();
	}
	
	public LoadingDialog(Context context, boolean canCancel, OnCancelListener listener) {
		// canCancel is applied after construction rather than through the base constructor, so the
		// default Dialog style is kept.
		super(context, R.style.Dialog);
		setCancelable(canCancel);
		setOnCancelListener(listener);
		initialize();
	}
	
	protected void initialize() {
		this.setContentView(R.layout.loading);
		txtTip = (TextView)findViewById(R.id.tip);
	}
	
	public void setTipViewShown(boolean shown) {
		txtTip.setVisibility(shown ? View.VISIBLE : View.GONE);
	}
}
