/*
 * Builds a title-less input dialog from an inflated layout with a title, an optional detail line,
 * an editable field, an optional tip line and OK and Cancel buttons. Every constructor calls init,
 * which fills all the fields. Callers then reach the views through the getters to set text, read
 * the input and attach listeners.
 */
package elmevan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.R;

import elmevan.widget.HSZEditText;

public class InputDialog extends Dialog {
	protected RelativeLayout root;
	protected TextView txtTitle;
	protected TextView txtDetail;
	protected EditText inputContent;
	protected TextView txtTip;
	protected Button btnOk;
	protected Button btnCancel;

	public InputDialog(Context context) {
		super(context);
		init(context);
	}

	public InputDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public InputDialog(Context context, boolean canCancel,
			OnCancelListener cancelListener) {
		super(context, canCancel, cancelListener);
		init(context);
	}
	
	protected void init(Context context) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		root = (RelativeLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hsz_dialog_input, null);
		txtTitle = (TextView)root.findViewById(R.id.title);
		txtDetail = (TextView)root.findViewById(R.id.detail);
		// The detail and tip views start GONE so they take no space; a caller shows them through
		// getDetail or getTipView.
		txtDetail.setVisibility(View.GONE);
		// This cast throws ClassCastException if the content view is not an HSZEditText, yet the
		// field and getContent expose it only as a plain EditText.
		inputContent = (HSZEditText)root.findViewById(R.id.content);
		txtTip = (TextView)root.findViewById(R.id.tip);
		txtTip.setVisibility(View.GONE);
		btnOk = (Button)root.findViewById(R.id.ok);
		btnCancel = (Button)root.findViewById(R.id.cancel);
		setContentView(root, new ViewGroup.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT));

		// Sets the window's top view to a fully transparent color, so only the inflated layout's
		// own background shows around the content.
		root.getRootView().setBackgroundColor(0x00000000);
	}

	public TextView getTitle() {
		return txtTitle;
	}
	
	public EditText getContent() {
		return inputContent;
	}

	public TextView getDetail() {
		return txtDetail;
	}
	
	public Button getOk() {
		return btnOk;
	}
	
	public Button getCancel() {
		return btnCancel;
	}
	
	public TextView getTipView() {
		return txtTip;
	}
}
