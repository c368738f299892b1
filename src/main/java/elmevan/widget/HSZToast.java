package elmevan.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.bravofen.R;

/**
 * Toasts with a custom centered white text view on the toast background drawable.
 */
public class HSZToast extends Toast {

    public HSZToast(Context context) {
        super(context);
    }

    /**
     * Make a standard toast that just contains a text view.
     * 
     * @param context
     *            The context to use. Usually your
     *            {@link android.app.Application} or
     *            {@link android.app.Activity} object.
     * @param text
     *            The text to show. Can be formatted text.
     * @param duration
     *            How long to display the message. Either
     *            {@link #LENGTH_SHORT} or {@link #LENGTH_LONG}
     * 
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        // An 8dp base padding: density 2 gives 16px top and bottom, and twice that (32px) on the
        // sides.
        final int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        TextView txt = new TextView(context);
        // The size is given in pixels because the dimension is already resolved to pixels. Using
        // the default sp unit would scale it a second time.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.text_medium));
        txt.setTextColor(Color.WHITE);
        txt.setGravity(Gravity.CENTER);
        txt.setPadding(padding * 2, padding, padding * 2, padding);
        txt.setBackgroundResource(R.drawable.background_toast);
        txt.setText(text);
        Toast result = new Toast(context);
        result.setView(txt);
        result.setDuration(duration);
        return result;
    }

    /**
     * Make a standard toast that just contains a text view with the text from a resource.
     * 
     * @param context
     *            The context to use. Usually your
     *            {@link android.app.Application} or {@link android.app.Activity} object.
     * @param resId
     *            The resource id of the string resource to use. Can be formatted text.
     * @param duration
     *            How long to display the message. Either {@link #LENGTH_SHORT} or
     *            {@link #LENGTH_LONG}
     * 
     * @throws Resources.NotFoundException
     *             if the resource can't be found.
     */
    public static Toast makeText(Context context, int resId, int duration)
            throws Resources.NotFoundException {
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
