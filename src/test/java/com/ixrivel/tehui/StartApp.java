/*
 * Runnable smoke test: it launches the splash screen, clicks through the guide if one appears, and
 * waits for the home list. It then prints the tab states and visible texts and saves a screenshot.
 */
package com.ixrivel.tehui;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import com.bravofen.R;
import com.ixrivel.tehui.assist.GuideActivity;

/**
 * The start command (README): launches the app as a user does, goes through the guide, and prints
 * what the home screen shows; a screenshot goes to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		app.launch(SplashActivity.class, null);
		// Waits up to 10 s for the splash to hand over; the wait only ends early once another
		// activity is on top.
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return !(app.top() instanceof SplashActivity);
			}
		});
		// One extra step lets the new top finish its first layout.
		app.step();
		if (app.top() instanceof GuideActivity) {
			System.out.println("Guide shown; pressing its start button");
			app.click(app.guideStart((GuideActivity) app.top()));
		}
		final HomeActivity home = app.top(HomeActivity.class);
		assertNotNull("home screen", home);
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) home.findViewById(R.id.listview);
				// More than three adapter rows is taken as the sign that the server's data has
				// arrived.
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 3;
			}
		});
		StringBuilder tabs = new StringBuilder();
		for (int id : new int[] { R.id.home, R.id.make, R.id.add, R.id.baokuan, R.id.user }) {
			View tab = home.findViewById(id);
			// Prints each tab's resource entry name and marks the selected one.
			tabs.append(home.getResources().getResourceEntryName(id)).append(tab.isSelected() ? "(selected) " : " ");
		}
		System.out.println("Tabs: " + tabs);
		System.out.println("Home screen shows: " + AppDriver.texts(home.getWindow().getDecorView()));
		app.settle(2000); // the pictures arrive
		// Native graphics mode makes drawing produce real pixels for this file.
		AppDriver.screenshot(home, new File("target/home.png"));
	}
}
