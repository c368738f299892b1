/*
 * Activity that logs its creation, new intents and activity results and passes each to
 * BaseActivity unchanged.
 */
package elmevan.platform;

import android.content.Intent;
import android.os.Bundle;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;

public class WeiboShareActivity extends BaseActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		ELog.i("");
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Logging happens before the superclass call, so it runs even if that call fails.
	 */
	protected void onNewIntent(Intent intent) {
		ELog.i("");
		super.onNewIntent(intent);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ELog.i("");
		super.onActivityResult(requestCode, resultCode, data);
	}
}
