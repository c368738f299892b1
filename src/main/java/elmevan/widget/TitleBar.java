/*
 * A title bar built in code from XML attributes. The constructor reads the title, the left and
 * right icons and their sizes from the TitleBar styleable, then adds three children: a centred
 * white title with a shadow, and two icons anchored to the left and right edges and centred
 * vertically. Getters expose the children so callers can set text, images or click listeners
 * later.
 */
package elmevan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.R;

public class TitleBar extends RelativeLayout{
	protected TextView txtTitle;
	protected ImageView imgLeft, imgRight;
	public TitleBar(Context context) {
		this(context, null);
	}
	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		String title = typedArray.getString(R.styleable.TitleBar_title);
		Drawable left = typedArray.getDrawable(R.styleable.TitleBar_left_icon);
		// One value sets both the width and height of the icon, giving a square. It falls back to
		// WRAP_CONTENT when the attribute is absent.
		int  leftW = typedArray.getDimensionPixelSize(R.styleable.TitleBar_left_icon_size, LayoutParams.WRAP_CONTENT);
		Drawable right = typedArray.getDrawable(R.styleable.TitleBar_right_icon);
		int  rightW = typedArray.getDimensionPixelSize(R.styleable.TitleBar_right_icon_size, LayoutParams.WRAP_CONTENT);
		// Recycled only after every attribute has been copied into locals.
		typedArray.recycle();
		
		int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
		// Pads only the sides, so the icons sit inset from the edges.
		setPadding(padding, 0, padding, 0);
		//标题
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		txtTitle = new HSZTextView(context);
		// Uses a pixel unit because getDimensionPixelSize already returns pixels; the default SP
		// unit would scale the size a second time.
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_title));
		txtTitle.setTextColor(Color.WHITE);
		txtTitle.setShadowLayer(0.5f, 0.5f, 0.5f, 0xFF333333);
		addView(txtTitle, rp);
		// A missing or empty title leaves the text unset.
		if(!TextUtils.isEmpty(title))
			txtTitle.setText(title);
		//左按钮
		rp = new RelativeLayout.LayoutParams(leftW, leftW);
		rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		imgLeft = new ImageView(context);
		imgLeft.setScaleType(ScaleType.CENTER_INSIDE);
		// Each icon view is added even without a drawable, so its getter never returns null.
		addView(imgLeft, rp);
		if(left != null)
			imgLeft.setImageDrawable(left);
		//右按钮
		rp = new RelativeLayout.LayoutParams(rightW, rightW);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		imgRight = new ImageView(context);
		imgRight.setScaleType(ScaleType.CENTER_INSIDE);
		addView(imgRight, rp);
		if(right != null)
			imgRight.setImageDrawable(right);
		
	}
	public TextView getTitleView(){
		return txtTitle;
	}
	public ImageView getLeftImageView(){
		return imgLeft;
	}
	public ImageView getRightImageView(){
		return imgRight;
	}
}
