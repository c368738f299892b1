/*
 * Shows a fading splash image, then leaves for the home screen once a 1.5 s wait and, when online,
 * a version check have both finished. Both jobs run on App.THREAD through Task, which awaits a
 * CyclicBarrier sized to the number of jobs. The barrier's action, taskToHome, then opens
 * HomeActivity, with GuideActivity on top when the stored guide version differs from the current
 * one.
 */
package com.ixrivel.tehui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bravofen.R;
import com.ixrivel.tehui.assist.GuideActivity;

import elmevan.system.ELog;
import elmevan.system.VersionManager;
import elmevan.widget.HSZToast;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends Activity {

	private CyclicBarrier tasks;
	private VersionManager version;

    /** 等待时间1.5s */
    protected final int waitInMillis = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	ELog.i("");
        Animation animFadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        animFadeIn.setDuration(1500);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundResource(R.drawable.index);
        root.startAnimation(animFadeIn);

        super.onCreate(savedInstanceState);
        setContentView(root);
        version = new VersionManager(this, true);
        if(App.PHONE.isNetworkAvailable()){
        	// Two parties, the version check and the wait; whichever finishes last runs taskToHome
        	// on its own thread.
        	tasks = new CyclicBarrier(2, taskToHome);
        	App.THREAD.execute(new Task(version));
        }else{
        	// One party, so the wait alone trips the barrier.
        	tasks = new CyclicBarrier(1, taskToHome); 
        	HSZToast.makeText(this, R.string.err_network, Toast.LENGTH_SHORT).show();
        }
        App.THREAD.execute(new Task(taskWait));
    }
    
    private class Task implements Runnable{
    	Runnable reference;
    	
    	Task(Runnable r){
    		reference = r;
    	}

		@Override
		public void run() {
			reference.run();
			try{
				tasks.await();
			}catch(Exception e){
				ELog.e(e);
				e.printStackTrace();
			}
		}
    }
    
    private final Runnable taskToHome = new Runnable(){

		@Override
		public void run() {
			ELog.i("");
			// When the version manager reports exit, nothing is started and the splash just
			// finishes.
			if(!version.isExit()){
				String whatsNew = Config.getGuideVersion();
				String newVersion = version.getCurrentVersion();
				// Example: a stored "2" with current "3" opens home plus guide and stores "3", so
				// the guide shows once per version.
				if(newVersion.equals(whatsNew)){
		    		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		    		startActivity(intent);
		    	}else{
		    		Intent intentHome = new Intent(getApplicationContext(), HomeActivity.class);
		    		Intent intentGuide = new Intent(getApplicationContext(), GuideActivity.class);
		    		Intent[] intents = new Intent[]{intentHome, intentGuide};
		    		startActivities(intents);
		    		Config.setGuideVersion(newVersion);
		    	}
			}
			finish(); 
		}
    };
    
    private final Runnable taskWait = new Runnable(){

		@Override
		public void run() {
			try{
				TimeUnit.MILLISECONDS.sleep(waitInMillis);
			}catch(Exception e){
				ELog.e(e);
				e.printStackTrace();
			}
		}
    };
    
    @Override
    public void onBackPressed(){
    }
}
