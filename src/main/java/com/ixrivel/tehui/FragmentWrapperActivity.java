/*
 * Hosts one fragment in a container built in code, and passes activity results and the back key to
 * that fragment. onCreate gives the container the home_container id and adds the fragment only on
 * a fresh start. Later lookups find the fragment through that same id.
 */
package com.ixrivel.tehui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.bravofen.R;

import elmevan.system.BaseFragment;
import elmevan.system.CommonParams;

/**
 * Shows one fragment full screen: the class named by the "fragment" extra, with the "bundle"
 * extra as its arguments.
 */
public class FragmentWrapperActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		// The id lets the fragment manager re-attach a restored fragment to this container, and
		// lets the findFragmentById lookups below find it.
		container.setId(R.id.home_container);
		setContentView(container);
		// After a restore the fragment manager has put the fragment back already.
		if (savedInstanceState == null) {
			// Fragment.instantiate builds the named class by reflection, so that class needs a
			// public no-argument constructor.
			Fragment fragment = Fragment.instantiate(this,
					getIntent().getStringExtra(CommonParams.KEY_FRAGMENT),
					getIntent().getBundleExtra(CommonParams.KEY_BUNDLE));
			getSupportFragmentManager().beginTransaction()
					.add(R.id.home_container, fragment).commit();
		}
	}

	/**
	 * Results of requests the fragment started itself carry its index in the upper bits and are
	 * routed by FragmentActivity; the others are handed to the fragment here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_container);
		if ((requestCode >> 16) == 0 && fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_container);
		// A BaseFragment that returns true has handled the key itself, so the activity does not go
		// on to its default back behaviour.
		if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed())
			return;
		super.onBackPressed();
	}
}
