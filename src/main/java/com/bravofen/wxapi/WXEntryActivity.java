/*
 * Relays the extras of the intent that launched it as a broadcast with the action
 * "elmevan.platform.weixin.Response", limited to this app's own package, then finishes
 * immediately.
 */
package com.bravofen.wxapi;

import android.content.Intent;
import android.os.Bundle;

import elmevan.system.BaseActivity;

public class WXEntryActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Intent brc = new Intent("elmevan.platform.weixin.Response");
		brc.setPackage(getPackageName());
		brc.putExtras(intent.getExtras());
		sendBroadcast(brc);
		finish();
	}
}
