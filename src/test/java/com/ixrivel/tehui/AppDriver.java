/*
 * Test harness that plays the activity manager under Robolectric. launch pushes the first
 * activity. Each step advances the main looper, turns intents the top activity started into new
 * stack entries or records them as external, and pops finishing activities, delivering results to
 * their callers. until and settle repeat step against the wall clock, and the static helpers read
 * visible texts and draw screenshots.
 */
package com.ixrivel.tehui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.ixrivel.tehui.assist.GuideActivity;

import stubserver.ApiServer;

/**
 * Runs the app under Robolectric as Android would: it builds each activity that the app asks for
 * from its intent, keeps the back stack, hands results back and tears down finished activities.
 * Intents for other apps (browser, dialer, camera) are only recorded in {@link #external}.
 */
public class AppDriver {
	/**
	 * Shared by every test in the JVM and created lazily by startServer.
	 */
	public static ApiServer server;

	/** The back stack, the top last; each entry keeps the request that started it. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * requests and callers run parallel to stack: index i holds the result request and the
	 * starting activity of stack entry i, both null for a launched entry.
	 */
	private final List<IntentForResult> requests = new ArrayList<IntentForResult>();
	private final List<Activity> callers = new ArrayList<Activity>();
	public final List<Intent> external = new ArrayList<Intent>();

	/** Starts the API server once per JVM and points the JVM's proxy setting at it. */
	public static ApiServer startServer() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = ApiServer.start(0);
		}
		// Set on every call, so that HTTP connections going through the default proxy selector
		// reach this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	public Activity top() {
		// Null when the stack is empty; callers of top and top(cls) must handle that.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		Activity a = top();
		// A top of another class, or no top at all, gives null instead of a cast failure.
		return cls.isInstance(a) ? (T) a : null;
	}

	/** Launches an activity as the launcher does, then settles. */
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		if (intent == null) {
			// With no intent given, an explicit one for cls is built, as a launcher would.
			intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		}
		push(Robolectric.buildActivity(cls, intent), null, null);
		settle(200);
		return top(cls);
	}

	private void push(ActivityController<? extends Activity> c, IntentForResult request, Activity caller) {
		// The old top is paused before the new one is created; it is paused only, never stopped
		// here.
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		stack.add(c);
		requests.add(request);
		callers.add(caller);
		// setup creates, starts and resumes the activity and makes it visible.
		c.setup();
	}

	/** Lets 20 ms of the device's time pass, running what falls due, and follows started and finished activities. */
	public void step() {
		// Runs the main-looper tasks that fall due within the next 20 ms of virtual time before
		// checking what the activities did.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		IntentForResult next;
		Activity any = top();
		if (any == null) {
			return;
		}
		List<IntentForResult> started = new ArrayList<IntentForResult>();
		while ((next = shadowOf(any).getNextStartedActivityForResult()) != null) {
			// Each request pulled from the shadow goes to the front, so the list ends up in the
			// reverse of the order the shadow returns them.
			started.add(0, next); // newest first
		}
		for (IntentForResult r : started) {
			start(r);
		}
		// Walking down from the top keeps the indices below i valid when finish removes entry i.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing() || a.isDestroyed()) {
				finish(i);
			}
		}
		// A final idle runs whatever the lifecycle changes above posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void start(IntentForResult r) {
		Intent intent = r.intent;
		Class<? extends Activity> cls = activityClass(intent);
		if (cls == null) {
			external.add(intent);
			return;
		}
		Activity caller = top();
		// The first matching entry from the bottom is reused when the intent asks for single top
		// on the current top, when the manifest declares singleTask or singleTop, or when the
		// intent carries CLEAR_TOP. Entries above it are finished, and it gets onNewIntent and a
		// resume.
		for (int i = 0; i < stack.size(); i++) {
			Activity a = stack.get(i).get();
			boolean onTop = i == stack.size() - 1 && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
			if (a.getClass() == cls && (onTop || singleTask(a) || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
				for (int j = stack.size() - 1; j > i; j--) {
					// finish() comes first so that isFinishing holds; the entry is then torn down
					// and, if it was started for a result, answers its caller.
					stack.get(j).get().finish();
					finish(j);
				}
				stack.get(i).newIntent(intent);
				stack.get(i).resume();
				return;
			}
		}
		// Otherwise a new entry remembers the request and the activity that was on top, so the
		// result can be delivered later.
		push(Robolectric.buildActivity(cls, intent), r, caller);
	}

	private static boolean singleTask(Activity a) {
		try {
			int mode = a.getPackageManager().getActivityInfo(a.getComponentName(), 0).launchMode;
			// Both manifest modes count here whether or not the instance is on top; a failed
			// lookup counts as the standard mode.
			return mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP;
		} catch (Exception e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		// Implicit intents have no component and end up in external; so do components whose class
		// is not on the test class path.
		if (intent.getComponent() == null) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName(), true,
					AppDriver.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private void finish(int i) {
		// The three parallel lists shrink together, so their indices stay aligned.
		ActivityController<? extends Activity> c = stack.remove(i);
		IntentForResult request = requests.remove(i);
		Activity caller = callers.remove(i);
		Activity a = c.get();
		if (!a.isDestroyed()) {
			// An activity that is already destroyed is not driven through the lifecycle again.
			c.pause().stop().destroy();
		}
		// A result is delivered only for a requestCode of 0 or more, and only while the caller is
		// still on the stack. It carries whatever code the finished activity set, which is
		// RESULT_CANCELED unless the activity set another.
		if (request != null && request.requestCode >= 0 && caller != null && stack.contains(controllerOf(caller))) {
			shadowOf(caller).receiveResult(request.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		}
		// The entry below is resumed only when the removed entry was the top.
		if (i == stack.size() && !stack.isEmpty()) {
			stack.get(stack.size() - 1).resume();
		}
	}

	private ActivityController<? extends Activity> controllerOf(Activity a) {
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get() == a) {
				return c;
			}
		}
		return null;
	}

	/** Steps until the condition holds or the time runs out; returns the condition. */
	public boolean until(long millis, Callable<Boolean> condition) {
		// The deadline uses the wall clock, not virtual time, so a slow machine gets fewer steps
		// within the same budget.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return true;
				}
				// The condition is checked before the deadline, so a condition that holds after
				// the first step passes even with a zero budget.
				if (System.currentTimeMillis() > end) {
					return false;
				}
				// Sleeping lets background threads, such as requests under way, make progress
				// between steps.
				Thread.sleep(20);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Steps for a while, so that work under way lands. */
	public void settle(long millis) {
		// A condition that never holds makes until run for the whole time.
		until(millis, new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		});
	}

	public void click(View v) {
		v.performClick();
		step();
	}

	/** Turns the guide to its last page and returns that page's start button. */
	public View guideStart(GuideActivity guide) {
		// Takes the pager to be the first child of the content view.
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		// Jumps without animation, so one step lays out the last page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		step();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The first FrameLayout child of the pager is taken as the start page, and that page's
			// first child as its button.
			if (pager.getChildAt(i) instanceof FrameLayout) {
				return ((FrameLayout) pager.getChildAt(i)).getChildAt(0);
			}
		}
		return null;
	}

	/** Presses back on the top activity. */
	public void back() {
		top().onBackPressed();
		step();
	}

	/** The texts of the shown text views under a view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Hidden subtrees are skipped whole, and empty texts are left out.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		// Falls back to 480x800 when the window has not been laid out yet.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
