/*
 * Footer inflated from a fixed layout; setState toggles between its tip message and its progress
 * indicator.
 */
package elmevan.widget.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.R;

/**
 * Default list footer: the tip when idle (state 0), the progress while loading (state 2).
 */
public class HSZFooterView extends LinearLayout {

	private final View progress;
	private final TextView message;

	public HSZFooterView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		inflate(context, R.layout.hsz_list_footer_default, this);
		progress = findViewById(R.id.progress);
		message = (TextView) findViewById(R.id.message);
		setState(0);
	}

	public void setState(int state) {
		// Only 2 counts as loading; every other value, including 1, shows the tip.
		boolean loading = 2 == state;
		// The null checks let the inflated layout leave out either view without a crash.
		if (null != progress) {
			progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
		if (null != message) {
			message.setText(R.string.list_footer_tip);
			message.setVisibility(loading ? View.GONE : View.VISIBLE);
		}
	}
}
