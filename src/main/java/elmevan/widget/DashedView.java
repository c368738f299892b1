/*
 * Draws a dashed line as a row or column of filled rectangles that spans the view's full height or
 * width. The direction, dash length (strokeWidth), gap and color come from the DashedView styled
 * attributes or from the setters, and each onDraw() recomputes how many dashes fit.
 */
package elmevan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bravofen.R;

public class DashedView extends View {

    public static final int DIRECT_HORIZONTAL = 0;
    public static final int DIRECT_VERTICAL = 1;

    protected int direction = DIRECT_HORIZONTAL;
    protected int strokeWidth = 10;
    protected int strokeColor = Color.GRAY;
    protected int gap = 10;
    protected final Paint paint = new Paint();

    public DashedView(Context context) {
        this(context, null);
    }

    public DashedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With a null AttributeSet, as the one-argument constructor passes, every attribute falls
        // back to the field defaults.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashedView);
        direction = a.getInt(R.styleable.DashedView_direction, DIRECT_HORIZONTAL);
        strokeWidth = a.getDimensionPixelSize(R.styleable.DashedView_stroke_width, strokeWidth);
        gap = a.getDimensionPixelSize(R.styleable.DashedView_stroke_gap, gap);
        strokeColor = a.getColor(R.styleable.DashedView_stroke_color, Color.GRAY);
        a.recycle();

        // The paint is coloured once here; after construction only setStrokeColor() changes it.
        paint.setColor(strokeColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (direction == DIRECT_HORIZONTAL) {
            int width = getWidth();
            // The extra gap in the numerator lets the last dash fit without a trailing gap. Width
            // 90 with stroke 10 and gap 10 gives (10+90)/20 = 5 dashes, the last covering 80 to
            // 90.
            int count = (gap + width) / (strokeWidth + gap);
            // The update step runs after i++, so dash i starts at i*(strokeWidth+gap) and the
            // first dash uses the initial values.
            for (int i = 0, left = 0, top = 0, right = strokeWidth, bottom = getHeight(); i < count; i++, left = i
                    * (strokeWidth + gap), right = left + strokeWidth) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        } else {
            int height = getHeight();
            // The same count rule applied to height; each dash spans the full width.
            int count = (gap + height) / (strokeWidth + gap);

            for (int i = 0, left = 0, right = getWidth(), top = 0, bottom = strokeWidth; i < count; i++, top = i
                    * (strokeWidth + gap), bottom = top + strokeWidth) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        this.paint.setColor(strokeColor);
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

}
