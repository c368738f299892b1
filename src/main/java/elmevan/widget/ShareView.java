/*
 * A slide-up overlay panel of share buttons. Each tap passes one reused ShareData to a platform
 * adapter, which is created the first time that platform is used. The caller sets the host
 * activity with setHost and may call setJourneyShare, then calls show. A button tap creates its
 * adapter if needed and calls shareInit(host). When the journey flag is set, it rebuilds data from
 * the journey, and share() then sends the data and hides the panel. The play flag is kept by the
 * animation listener callbacks and blocks show, hide and touch dismissal while an animation runs.
 * The host activity must forward onActivityResult and onNewIntent so the QQ and Weibo adapters get
 * their results.
 */
package elmevan.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravofen.R;
import com.ixrivel.tehui.journey.Journey;

import elmevan.platform.PlatformAdapter;
import elmevan.platform.PlatformListener;
import elmevan.platform.QQ;
import elmevan.platform.ShareData;
import elmevan.platform.Weixin;
import elmevan.system.ELog;

import java.io.File;

public class ShareView extends FrameLayout implements PlatformListener, OnClickListener, AnimationListener{
	/**
	 * onClick checks only SHARE_FLAG_JOURNERY. Any other flag, including the default -1 and
	 * SHARE_FLAG_APP, sends data exactly as the caller filled it through getData.
	 */
	public static final int SHARE_FLAG_JOURNERY = 1;
	public static final int SHARE_FLAG_APP = 2;

	protected Activity host;
	protected Animation animIn, animOut;
	protected TableLayout container;
	protected Button btnCancel;
	/**
	 * True from onAnimationStart until onAnimationEnd of either animation. While it is true, show,
	 * hide and touch dismissal do nothing.
	 */
	protected boolean play;
	protected View btnWeibo, btnQzone, btnQQ, btnWeixin, btnFriend;
	/**
	 * A single instance shared by all five buttons. Each journey branch calls reset before
	 * refilling it.
	 */
	protected ShareData data = new ShareData();
	/**
	 * Kept after first use. The QQ and Qzone buttons share qq, and the Weixin and friend buttons
	 * share weixin.
	 */
	protected PlatformAdapter  weibo, qq, weixin;
	/**
	 * Must be non-null whenever shareFlag is SHARE_FLAG_JOURNERY, because onClick calls its
	 * getters without a check.
	 */
	private Journey journey = null;
	private int shareFlag = -1;

	public ShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		animIn = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
		// Both animations report to this view so that play follows them and the end of animOut can
		// hide the view.
		animIn.setAnimationListener(this);
		animOut = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
		animOut.setAnimationListener(this);

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing attachToRoot true makes the layout's views children of this FrameLayout, so the
		// findViewById calls below can find them.
		li.inflate(R.layout.share, this, true);

		container = (TableLayout) findViewById(R.id.container);

		btnCancel = (Button) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(this);

		btnWeibo = findViewById(R.id.weibo);
		btnWeibo.setOnClickListener(this);
		
		btnQQ = findViewById(R.id.qq);
		btnQQ.setOnClickListener(this);
		
		btnQzone = findViewById(R.id.qzone);
		btnQzone.setOnClickListener(this);
		
		btnWeixin = findViewById(R.id.weixin);
		btnWeixin.setOnClickListener(this);
		
		btnFriend = findViewById(R.id.friend);
		btnFriend.setOnClickListener(this);
	}

	public ShareView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShareView(Context context) {
		this(context, null, 0);
	}
	
	/**
	 * Only the qq adapter gets the result. Before QQ or Qzone is first tapped, qq is null and the
	 * result is dropped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(qq != null)
			qq.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onNewIntent(Intent intent){
		// Does nothing until the Weibo button has created its adapter.
		if (weibo != null) {
			weibo.handlerIntent(intent);
		}
	}
	
	/**
	 * The listener callbacks are empty. The panel hides when share() returns, whatever outcome is
	 * reported later.
	 */
	@Override
	public void onComplete() {
	}
	
	@Override
	public void onCancel() {
	}
	
	@Override
	public void onFailed(Object message) {
	}

	/**
	 * hide runs only if platformAdapter.share returns normally. If it throws, the error is logged
	 * and the panel stays visible.
	 */
	protected void share(PlatformAdapter platformAdapter, ShareData data) {
		try {
			platformAdapter.share(data);
			hide();
		}catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel)
			hide();
		else if (v == btnWeibo) {
			// shareInit receives host as it is, so setHost should be called before the first tap.
			if (weibo == null) {
				weibo = PlatformAdapter.create(this, PlatformAdapter.Type.WEIBO);
				weibo.shareInit(host);
			}
			if (shareFlag == SHARE_FLAG_JOURNERY) {
				data.reset();
                data.type = -1;
                data.title = journey.getTitle();
                // Builds the post text from the journey's price, title and line id.
                data.content = "我在@旅行示例 发现了一条超值特价,【￥" + journey.getPrice() + "起 " + journey.getTitle() + "】,点这里帮我看看值不值? >>"
                        + "http://shop.example/line/" + journey.getLineId() + "/";
    			// Looks the cover up in the image loader's disk cache. If the file is missing,
    			// imagePath becomes null and imagePaths gets coverUrl in its place.
    			File imgFile = ImageLoader.getInstance().getDiskCache().get(journey.getCoverUrl());
                data.imagePath = imgFile.exists() ? imgFile.getAbsolutePath() : null;
                data.imageUrl = journey.getCoverUrl();
                data.url = journey.getShareUrl();
                data.imagePaths.add(imgFile.exists() ? data.imagePath : data.imageUrl);
                data.timestamp = System.currentTimeMillis();
			}
			share(weibo, data);
		}else if (v == btnQQ) {
			if (qq == null) {
				qq = PlatformAdapter.create(this, PlatformAdapter.Type.QQ);
				qq.shareInit(host);
			}
			if (shareFlag == SHARE_FLAG_JOURNERY) {
				data.reset();
                // The QQ and Qzone branches differ only in this type constant. Both go through the
                // same qq adapter.
                data.type = QQ.SHARE_TYPE_QQ;
                // For example, fromCity "A" and toCity "B" give the title "A-B".
                data.title = journey.getFromCity() + "-" + journey.getToCity();
                data.content = journey.getTitle();
    			File imgFile = ImageLoader.getInstance().getDiskCache().get(journey.getCoverUrl());
                data.imagePath = imgFile.exists() ? imgFile.getAbsolutePath() : null;
                data.imageUrl = journey.getCoverUrl();
                data.url = journey.getShareUrl();
                data.imagePaths.add(imgFile.exists() ? data.imagePath : data.imageUrl);
                data.timestamp = System.currentTimeMillis();
			}
			share(qq, data);
		} else if (v == btnQzone) {
			if (qq == null) {
				qq = PlatformAdapter.create(this, PlatformAdapter.Type.QQ);
				qq.shareInit(host);
			}
			if (shareFlag == SHARE_FLAG_JOURNERY) {
				data.reset();
                data.type = QQ.SHARE_TYPE_QZONE;
                data.title = journey.getFromCity() + "-" + journey.getToCity();
                data.content = journey.getTitle();
    			File imgFile = ImageLoader.getInstance().getDiskCache().get(journey.getCoverUrl());
                data.imagePath = imgFile.exists() ? imgFile.getAbsolutePath() : null;
                data.imageUrl = journey.getCoverUrl();
                data.url = journey.getShareUrl();
                data.imagePaths.add(imgFile.exists() ? data.imagePath : data.imageUrl);
                data.timestamp = System.currentTimeMillis();
			}
			share(qq, data);
		} else if (v == btnWeixin) {
			if (weixin == null) {
				weixin = PlatformAdapter.create(this, PlatformAdapter.Type.WEIXIN);
				weixin.shareInit(host);
			}
			if (shareFlag == SHARE_FLAG_JOURNERY) {
				data.reset();
                // The two flags are combined with bitwise OR. The friend button below uses
                // SHARE_TYPE_FRIENDS in place of SHARE_TYPE_TARGET_FRIEND.
                data.type = Weixin.SHARE_TYPE_WEB | Weixin.SHARE_TYPE_TARGET_FRIEND;
                // For example, "A-B " followed by the journey title.
                data.title = journey.getFromCity() + "-" + journey.getToCity() + " " + journey.getTitle();
                data.content = journey.getTitleDetail();
    			File imgFile = ImageLoader.getInstance().getDiskCache().get(journey.getCoverUrl());
                data.imagePath = imgFile.exists() ? imgFile.getAbsolutePath() : null;
                data.imageUrl = journey.getCoverUrl();
                data.url = journey.getShareUrl();
                data.imagePaths.add(imgFile.exists() ? data.imagePath : data.imageUrl);
                data.timestamp = System.currentTimeMillis();
			}
			share(weixin, data);
		} else if (v == btnFriend) {
			if (weixin == null) {
				weixin = PlatformAdapter.create(this, PlatformAdapter.Type.WEIXIN);
				weixin.shareInit(host);
			}
			if (shareFlag == SHARE_FLAG_JOURNERY) {
				data.reset();
                data.type = Weixin.SHARE_TYPE_WEB | Weixin.SHARE_TYPE_FRIENDS;
                data.title = journey.getFromCity() + "-" + journey.getToCity() + " " + journey.getTitle();
                data.content = journey.getTitleDetail();
    			File imgFile = ImageLoader.getInstance().getDiskCache().get(journey.getCoverUrl());
                data.imagePath = imgFile.exists() ? imgFile.getAbsolutePath() : null;
                data.imageUrl = journey.getCoverUrl();
                data.url = journey.getShareUrl();
                data.imagePaths.add(imgFile.exists() ? data.imagePath : data.imageUrl);
                data.timestamp = System.currentTimeMillis();
			}
			share(weixin, data);
		}
	}

	/**
	 * Call this before the panel is tapped. Passing SHARE_FLAG_JOURNERY requires a non-null
	 * journey.
	 */
	public void setJourneyShare(int flag,Journey journey){
		this.shareFlag = flag;
		this.journey = journey;
	}
	
	public void show() {
		if (!play) {
			// The view is made visible before animating so the slide-in can be seen.
			setVisibility(VISIBLE);
			container.startAnimation(animIn);
		}
	}
	
	public void hide() {
		// Leaves visibility alone. onAnimationEnd sets GONE once animOut finishes.
		if (!play)
			container.startAnimation(animOut);
	}
	
	public boolean isPlay() {
		return play;
	}
	
	/**
	 * Any touch that reaches this view dismisses the panel. Returning true consumes the event so
	 * views underneath do not receive it.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!play)
			hide();
		return true;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		play = true;
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the end of animOut hides the view. The end of animIn just clears play.
		if (animation == animOut)
			setVisibility(GONE);
		play = false;
	}

	public Activity getHost() {
		return host;
	}

	public void setHost(Activity host) {
		this.host = host;
	}

	public ShareData getData() {
		return data;
	}
	
}
