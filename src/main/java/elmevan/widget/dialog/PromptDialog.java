/*
 * Builds a title-less message dialog from an inflated layout with a title, a content text and a
 * single OK button, and exposes them through getters for setting text and handling clicks. Each
 * constructor calls init, which drops the title feature, inflates the layout, finds the views and
 * then sets the content, in that order.
 */
package elmevan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.R;

public class PromptDialog extends Dialog {
	protected LinearLayout root;
	protected TextView txtTitle;
	protected TextView txtContent;
	protected Button btnOk;

	public PromptDialog(Context context) {
		super(context);
		init(context);
	}

	public PromptDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public PromptDialog(Context context, boolean canCancel,
			OnCancelListener cancelListener) {
		super(context, canCancel, cancelListener);
		init(context);
	}
	
	protected void init(Context context) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		root = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hsz_dialog_prompt, null);
		txtTitle = (TextView)root.findViewById(R.id.title);
		txtContent = (TextView)root.findViewById(R.id.content);
		btnOk = (Button)root.findViewById(R.id.ok);
		// Inflating with a null parent discards the layout's own size, so the width is set here
		// from dialog_width and the height wraps the content.
		setContentView(root, new ViewGroup.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT));

		root.getRootView().setBackgroundColor(0x00000000);
	}

	public TextView getTitle() {
		return txtTitle;
	}

	public TextView getContent() {
		return txtContent;
	}
	
	public Button getOk() {
		return btnOk;
	}
}
