/*
 * Hosts five bottom tabs in one container, plus a panel that slides in over them. The tab id in
 * currentFragmentId decides which fragment switchFragment puts into R.id.home_container and which
 * button is selected. That id comes from the "data" extra in onCreate and onNewIntent, from saved
 * state, from button taps, or from Config after a login result. Tabs behind confirmIsLogin open
 * LoginActivity instead, and onActivityResult reopens the recorded tab once login returns
 * RESULT_OK. A FloatViewController passed to showFloatView is added at the right edge, animated in
 * and out, and removed when its exit animation ends, while popupLayer catches taps outside it.
 */
package com.ixrivel.tehui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.bravofen.R;
import com.ixrivel.tehui.account.LoginActivity;
import com.ixrivel.tehui.account.center.UserCenterFragment;
import com.ixrivel.tehui.baokuan.BaoKuanFragment;
import com.ixrivel.tehui.custom.MakeCustomFragment;
import com.ixrivel.tehui.custom.MyCustomFragment;
import com.ixrivel.tehui.data.make.Custom;
import com.ixrivel.tehui.home.HomeFragment;

import elmevan.system.ELog;
import elmevan.widget.HSZToast;

public class HomeActivity extends FragmentActivity implements View.OnClickListener, FloatViewHostController, View.OnTouchListener{

	/**
	 * Tab ids kept in currentFragmentId, saved state and Config; switchFragment and
	 * switchChooseView handle only 1 to 5, so any other value changes neither fragment nor
	 * buttons.
	 */
	public static final int FLAG_FRAGMENT_HOME = 1;
	public static final int FLAG_FRAGMENT_MY_CUSTOM = 2;
	public static final int FLAG_FRAGMENT_ADD_CUSTOM = 3;
	public static final int FLAG_FRAGMENT_BAOKUAN = 4;
	public static final int FLAG_FRAGMENT_USER = 5;
	/**
	 * Shares the value 1 with CREATE_USER_CUSTOM, but it is compared only with request codes in
	 * onActivityResult, while CREATE_USER_CUSTOM is matched only against params[0] of
	 * switchFragment.
	 */
	public static final int REQUEST_LOGIN = 1;
	public static final int CREATE_USER_CUSTOM = 1; 
	
	//当前Fragment
	private Fragment fragHome;
	/**
	 * Only the field for the current tab stays set; switchFragment nulls the others, so a tab that
	 * is left and reopened gets a new fragment.
	 */
	private Fragment fragUserCustom;
	private Fragment fragMakeCustom;
	private Fragment fragBaoKuan;
	private Fragment fragUserCenter;
	
	//底部导航
	private ImageButton btnHome;
	private ImageButton btnMake;
	private ImageButton btnAdd;
	private ImageButton btnBaokuan;
	private ImageButton btnUser;
	private RelativeLayout rootContainer;
	private FrameLayout popupLayer;
	
	//右边弹出页
	private Animation animRightIn;
	private Animation animRightOut;
	private FloatViewController floatViewController;
	
	/**
	 * Bundle key under which onSaveInstanceState keeps currentFragmentId for onCreate.
	 */
	private final String STATE_CURRENT_FRAGMENT_FLAG = "state_current_fragment_flag";
	/**
	 * Set before each switch and read by onSaveInstanceState; the home default applies when
	 * neither saved state nor an intent supplies an id.
	 */
	public int currentFragmentId = FLAG_FRAGMENT_HOME;
	/**
	 * Time of the last back press that showed the exit toast; the start value of 0 means the first
	 * press always shows it.
	 */
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Animations are loaded before any float view can be shown, and their listener touches
		// views only once an animation ends.
		initAnimation();
		init();
		
		// After recreation the fragment manager restores the fragment in home_container from saved
		// state, so only the buttons are resynced; the fragment fields stay null until the next
		// switch.
		if(savedInstanceState != null){
			ELog.e("savedInstanceState != null");
			currentFragmentId = savedInstanceState.getInt(STATE_CURRENT_FRAGMENT_FLAG);
			switchChooseView();
		}else{
			if(getIntent() != null){
				// Falls back to home when the launching intent has no "data" extra.
				currentFragmentId = getIntent().getIntExtra("data", FLAG_FRAGMENT_HOME);
			}
			switchFragment();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ELog.i("");
		outState.putInt(STATE_CURRENT_FRAGMENT_FLAG, currentFragmentId);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so the reads below see its extras.
		setIntent(intent);
		ELog.i("");
		if(getIntent() != null){
			currentFragmentId = getIntent().getIntExtra("data", FLAG_FRAGMENT_HOME);
			// A Custom in "result" reaches switchFragment as params[0]; it is used only on the
			// FLAG_FRAGMENT_ADD_CUSTOM tab, where it becomes the MakeCustomFragment's "data"
			// argument.
			Custom option = getIntent().getParcelableExtra("result");
			if(option != null){
				switchFragment(option);
			}else{
				switchFragment();
			}
		}
	}
	
	private void init(){
		rootContainer = (RelativeLayout)findViewById(R.id.root);
		popupLayer = (FrameLayout)findViewById(R.id.layer);
		// The listener is set here and set again in showFloatView, because the end of the exit
		// animation clears it.
		popupLayer.setOnTouchListener(this);
		btnHome = (ImageButton)findViewById(R.id.home);
		btnHome.setOnClickListener(this);
		btnMake = (ImageButton)findViewById(R.id.make);
		btnMake.setOnClickListener(this);
		btnAdd = (ImageButton)findViewById(R.id.add);
		btnAdd.setOnClickListener(this);
		btnBaokuan = (ImageButton)findViewById(R.id.baokuan);
		btnBaokuan.setOnClickListener(this);
		btnUser = (ImageButton)findViewById(R.id.user);
		btnUser.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		// Each branch records the tapped tab in Config before the login check, so after a
		// successful login onActivityResult opens the tab that was asked for. Tapping the tab
		// already shown does nothing.
		if(v == btnHome){
			Config.setCurrentFragId(FLAG_FRAGMENT_HOME);
			if(currentFragmentId != FLAG_FRAGMENT_HOME){
				currentFragmentId = FLAG_FRAGMENT_HOME;
				switchFragment();
			}
		}else if(v == btnMake){
			Config.setCurrentFragId(FLAG_FRAGMENT_MY_CUSTOM);
			if(confirmIsLogin() && currentFragmentId != FLAG_FRAGMENT_MY_CUSTOM){
				currentFragmentId = FLAG_FRAGMENT_MY_CUSTOM;
				switchFragment();
			}
		}else if(v == btnAdd){
			Config.setCurrentFragId(FLAG_FRAGMENT_ADD_CUSTOM);
			if(confirmIsLogin() && currentFragmentId != FLAG_FRAGMENT_ADD_CUSTOM){
				currentFragmentId = FLAG_FRAGMENT_ADD_CUSTOM;
				switchFragment();
			}
		}else if(v == btnBaokuan){
			Config.setCurrentFragId(FLAG_FRAGMENT_BAOKUAN);
			if(currentFragmentId != FLAG_FRAGMENT_BAOKUAN){
				currentFragmentId = FLAG_FRAGMENT_BAOKUAN;
				switchFragment();
			}
		}else if(v == btnUser){
			Config.setCurrentFragId(FLAG_FRAGMENT_USER);
			if(confirmIsLogin() && currentFragmentId != FLAG_FRAGMENT_USER){
				currentFragmentId = FLAG_FRAGMENT_USER;
				switchFragment();
			}
		}
	}
	
	/**
	 * Returns true when App.SELF is set; otherwise shows a tip, starts LoginActivity with
	 * REQUEST_LOGIN and returns false, leaving the current tab as it is until the result arrives.
	 */
	public boolean confirmIsLogin(){
		boolean result;
		if(App.SELF == null){
			result = false;
			HSZToast.makeText(HomeActivity.this, R.string.unlogin_tip, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_LOGIN);
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * Marks only the button for currentFragmentId as selected without touching fragments; used
	 * after a restore, when the fragments are already in place.
	 */
	public void switchChooseView(){
		switch(currentFragmentId){
		case FLAG_FRAGMENT_HOME:
			btnHome.setSelected(true);
			btnMake.setSelected(false);
			btnAdd.setSelected(false);
			btnBaokuan.setSelected(false);
			btnUser.setSelected(false);
			break;
		case FLAG_FRAGMENT_MY_CUSTOM:
			btnHome.setSelected(false);
			btnMake.setSelected(true);
			btnAdd.setSelected(false);
			btnBaokuan.setSelected(false);
			btnUser.setSelected(false);
			break;
		case FLAG_FRAGMENT_ADD_CUSTOM:
			btnHome.setSelected(false);
			btnMake.setSelected(false);
			btnAdd.setSelected(true);
			btnBaokuan.setSelected(false);
			btnUser.setSelected(false);
			break;
		case FLAG_FRAGMENT_BAOKUAN:
			btnHome.setSelected(false);
			btnMake.setSelected(false);
			btnAdd.setSelected(false);
			btnBaokuan.setSelected(true);
			btnUser.setSelected(false);
			break;
		case FLAG_FRAGMENT_USER:
			btnHome.setSelected(false);
			btnAdd.setSelected(false);
			btnMake.setSelected(false);
			btnBaokuan.setSelected(false);
			btnUser.setSelected(true);
			break;
		}
	}
	
	/**
	 * Every commit uses commitAllowingStateLoss, so a switch made after state was saved, for
	 * example from onActivityResult, does not throw, though the change can be lost if the activity
	 * is then destroyed.
	 */
	public void switchFragment(Object... params){
		FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
		switch(currentFragmentId){
		case FLAG_FRAGMENT_HOME:
			// fragHome survives only while home is the current tab, so an instance is reused only
			// when onNewIntent asks for home while it is already shown.
			if(fragHome == null){
				fragHome = new HomeFragment();
			}
			// Replacing a fragment with itself would tear it down (support-v4 r7), so a shown one stays.
			if(!fragHome.isAdded()) fragTransaction.replace(R.id.home_container, fragHome).commitAllowingStateLoss();
			fragUserCustom = null;
			fragMakeCustom = null;
			fragBaoKuan = null;
			fragUserCenter = null;
			
			btnHome.setSelected(true);
			btnMake.setSelected(false);
			btnAdd.setSelected(false);
			btnBaokuan.setSelected(false);
			btnUser.setSelected(false);
			
			break;
		case FLAG_FRAGMENT_MY_CUSTOM:
			// Only an Integer CREATE_USER_CUSTOM in params[0] asks for a new instance; a Custom from
			// onNewIntent does not.
			if(fragUserCustom == null || fragUserCustom.isAdded() || (params != null && params.length > 0 && Integer.valueOf(CREATE_USER_CUSTOM).equals(params[0]))){
				// An instance that is already attached is also replaced by a new one, so reopening
				// this tab through onNewIntent reloads it.
				fragUserCustom = new MyCustomFragment();
			}
			fragTransaction.replace(R.id.home_container, fragUserCustom).commitAllowingStateLoss();
			
			btnHome.setSelected(false);
			btnMake.setSelected(true);
			btnAdd.setSelected(false);
			btnBaokuan.setSelected(false);
			btnUser.setSelected(false);
			
			fragHome = null;
			fragMakeCustom = null;
			fragBaoKuan = null;
			fragUserCenter = null;
			
			break;
		case FLAG_FRAGMENT_ADD_CUSTOM:
			// When the panel is already attached nothing is committed, and any Custom in params is
			// ignored.
			if(fragMakeCustom == null){
				fragMakeCustom = new MakeCustomFragment();
			}
			if(!fragMakeCustom.isAdded()){
				if(params != null && params.length > 0 && params[0] instanceof Custom){
					Bundle bundle = new Bundle();
					bundle.putParcelable("data", (Custom)params[0]);
					// params[1] must then be an Integer; it is passed on as "key_custom_flag".
					if(params.length > 1){
						int flag = (Integer)params[1];
						bundle.putInt("key_custom_flag", flag);
					}
					fragMakeCustom.setArguments(bundle);
				}else{
					// Without a Custom in params[0], any earlier arguments on this instance are
					// cleared.
					fragMakeCustom.setArguments(null);
				}
				fragTransaction.replace(R.id.home_container, fragMakeCustom).commitAllowingStateLoss();
			}
			
			btnHome.setSelected(false);
			btnMake.setSelected(false);
			btnAdd.setSelected(true);
			btnBaokuan.setSelected(false);
			btnUser.setSelected(false);
			
			fragHome = null;
			fragUserCustom = null;
			fragBaoKuan = null;
			fragUserCenter = null;
			
			break;
		case FLAG_FRAGMENT_BAOKUAN:
			// Kept when set, but the field is null whenever another tab was shown last, so each
			// visit from another tab builds a new BaoKuanFragment.
			if(fragBaoKuan == null){
				fragBaoKuan = new BaoKuanFragment();
			}
			fragTransaction.replace(R.id.home_container, fragBaoKuan).commitAllowingStateLoss();
			
			btnHome.setSelected(false);
			btnMake.setSelected(false);
			btnAdd.setSelected(false);
			btnBaokuan.setSelected(true);
			btnUser.setSelected(false);
			
			fragHome = null;
			fragUserCustom = null;
			fragMakeCustom = null;
			fragUserCenter = null;
			
			break;
		case FLAG_FRAGMENT_USER:
			// As with the custom list, an attached UserCenterFragment is swapped for a new one.
			if(fragUserCenter == null || fragUserCenter.isAdded()){
				fragUserCenter = new UserCenterFragment();
			}
			fragTransaction.replace(R.id.home_container, fragUserCenter).commitAllowingStateLoss();
			
			btnHome.setSelected(false);
			btnAdd.setSelected(false);
			btnMake.setSelected(false);
			btnBaokuan.setSelected(false);
			btnUser.setSelected(true);
			
			fragHome = null;
			fragUserCustom = null;
			fragMakeCustom = null;
			fragBaoKuan = null;
			
			break;
		}
	}

	@Override
	public void onBackPressed(){
		if(isFloatViewShowing()){
			hideFloatView();
		}else{
			// Example: a press at 10 000 ms shows the toast and stores that time; a second press
			// at 11 500 ms exits, while one at 12 500 ms shows the toast again. An open float view
			// is closed first, and that press does not count.
			if(System.currentTimeMillis() - exitTime > 2000){
				HSZToast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}else{
				super.onBackPressed();
			}
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// The page name is the simple class name and pairs with onPageStart in onResume.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// INT_NULL means no tab was recorded, so the current tab is shown again.
		if(resultCode == RESULT_OK && requestCode == REQUEST_LOGIN){
			if(Config.getCurrentFragId() != App.INT_NULL){
				currentFragmentId = Config.getCurrentFragId();
			}
			switchFragment();
		}else{
			// Any other result, including a login that did not return RESULT_OK, is passed to
			// whatever fragment is in home_container.
			Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.home_container);
			if(currentFrag != null){
				currentFrag.onActivityResult(requestCode, resultCode, data);
			}else{
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * 初始化用于过渡的动画
	 */
	private void initAnimation(){
		// getActivity() returns this activity.
		animRightIn = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
		animRightIn.setAnimationListener(animListener);
		animRightOut = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
		animRightOut.setAnimationListener(animListener);
	}
	
	/**
	 * Both animations share this listener, which tells them apart by identity, so animRightIn and
	 * animRightOut must stay separate instances.
	 */
	private final Animation.AnimationListener animListener = new Animation.AnimationListener(){

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The flag is cleared in both directions; after right_in the panel stays, and
			// isShowing keeps isFloatViewShowing true.
			floatViewController.setPlaying(false);
			if(animation == animRightOut){
				// Only once the exit animation has run is the panel removed, the controller
				// dropped and popupLayer hidden and detached.
				rootContainer.removeView(floatViewController.getRoot());
				floatViewController = null;
				popupLayer.setVisibility(View.GONE);
				popupLayer.setOnTouchListener(null);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public boolean isFloatViewShowing() {
		// A running animation counts as showing, so showFloatView ignores a new controller until
		// the previous exit animation has finished.
		return floatViewController != null && (floatViewController.isPlaying() || floatViewController.isShowing());
	}

	@Override
	public void showFloatView(FloatViewController controller) {
		if(isFloatViewShowing()){
			return;
		}
		this.floatViewController = controller;
		// Full height, its own width, pinned to the right edge of rootContainer.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		View container = floatViewController.show();
		rootContainer.addView(container, params);
		container.startAnimation(animRightIn);
		// popupLayer covers the content behind the panel and turns taps there into a close.
		popupLayer.setVisibility(View.VISIBLE);
		popupLayer.setOnTouchListener(this);
	}
	
	@Override
	public void hideFloatView() {
		if(!isFloatViewShowing()){
			return;
		}
		View container = floatViewController.hide();
		// The view stays in rootContainer until onAnimationEnd removes it.
		container.startAnimation(animRightOut);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		// Every ACTION_DOWN on popupLayer is consumed, so it never reaches the views beneath. A
		// tap during an animation does nothing; a tap while the panel is shown closes it. Other
		// actions and other views return false.
		if(v == popupLayer){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				result = true;
				if(floatViewController != null){
					if(floatViewController.isPlaying()){
					}else{
						if(floatViewController.isShowing()){
							hideFloatView();
						}
					}
				}
				break;
			}
		}
		return result;
	}

}
