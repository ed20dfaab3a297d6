package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.milatia.core.main.CoreMainActivity;
import com.vox.milatia.R;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import stubs.DemoChannelsService;
import stubs.GuideService;
import stubs.PortalStandIn;
import stubs.SocialStandIn;
import stubs.TVStandIn;
import stubs.WebStandIn;

/**
 * Android's part for the start and the tests: it launches activities from intents as the system does (the launcher
 * intent, then every intent the app starts for one of its own activities), keeps their stack and life cycle (pause
 * and stop when covered, destroy when finished, CLEAR_TOP, singleTop), gives the top window focus, and runs the main
 * looper in step with the clock so the app's background threads (network) and its timers both move.
 */
public class AppHost {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** Intents for other apps (speech recogniser, Wi-Fi settings, web pages): Android would hand them on. */
	public final List<Intent> outside = new ArrayList<Intent>();
	/** Each activity as it comes to the top. */
	public final List<Activity> shown = new ArrayList<Activity>();

	/** The web services' stand-in, with every service installed (null until services()). */
	public WebStandIn web;
	/** Set by close(): the activities the app still starts then are not followed. */
	private boolean closing;
	private Canvas canvas;
	/** The stand-in TV started by withTV(); close() stops it. */
	private TVStandIn tv;

	/** A fresh app process: the TV communicator holds no TV, session or listener of an earlier one. */
	public AppHost() {
		VSSuperTVCommunicator.getInstance().doCleanup();
		VSSuperTVCommunicator.getInstance().setTV(null);
	}

	/** Starts the web services' stand-ins and points the app at them. */
	public void services() throws IOException {
		web = new WebStandIn();
		GuideService.install(web);
		PortalStandIn.install(web);
		SocialStandIn.install(web);
		DemoChannelsService.install(web);
	}

	/** The services, Wi-Fi connected and the stand-in TV on the network (close() stops it). */
	public void withTV(TVStandIn tv) throws IOException {
		services();
		wifi(true);
		tv.start();
		this.tv = tv;
	}

	/** No TV on the network: detection asks on 127.0.0.1, on a port where nobody answers. */
	public static void noTV() throws IOException {
		DatagramSocket closed = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		System.setProperty("milatia.tv.discovery.address", "127.0.0.1");
		System.setProperty("milatia.tv.discovery.port", Integer.toString(closed.getLocalPort()));
		closed.close();
	}

	/** Ends every activity, the app's TV session and the web stand-in. */
	public void close() {
		finishAll();
		VSSuperTVCommunicator.getInstance().doCleanup();
		closing = true;
		run(200);
		finishBackgroundTasks();
		VSSuperTVCommunicator.getInstance().setTV(null);
		if (web != null) {
			web.stop();
		}
		if (tv != null) {
			tv.stop();
		}
	}

	/**
	 * Lets the app's own work end and deliver its results while this test still holds the TV, so that none of it
	 * reaches the next test: the AsyncTasks queued (their serial executor runs a marker after every task queued before
	 * it), every thread that runs the app's code (its plain threads, pools, timers, UPnP callbacks), and then the posts
	 * they left on the main looper, until two rounds in a row find the app quiet. Each round first ends the TV session,
	 * detection and touchpad connection. Fails, naming each thread and where
	 * it runs, when the app is still busy after 30 s.
	 */
	public static void finishBackgroundTasks() {
		long deadline = System.currentTimeMillis() + 30000;
		for (int quiet = 0; quiet < 2;) {
			// the TV session and a detection end only when closed, and the app's last posts may open them again
			VSSuperTVCommunicator.getInstance().doCleanup();
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			try {
				done.await(20, TimeUnit.SECONDS);
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			String busy = appThreads();
			if (!busy.isEmpty() && System.currentTimeMillis() > deadline) {
				throw new AssertionError("the app's threads still run after 30 s:" + busy);
			}
			quiet = busy.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Each other thread that is running the app's own code, with its stack down to that code; empty when none. */
	private static String appThreads() {
		StringBuilder out = new StringBuilder();
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = entry.getValue();
			for (int i = 0; i < stack.length && entry.getKey() != Thread.currentThread(); i++) {
				if (stack[i].getClassName().matches("com\\.(milatia|welderia|dravodex)\\..*")) {
					out.append("\n").append(entry.getKey().getName());
					for (int j = 0; j <= i; j++) {
						out.append("\n\tat ").append(stack[j]);
					}
					break;
				}
			}
		}
		return out.toString();
	}

	/**
	 * The phone's network: Wi-Fi connected, or nothing; Android tells the running app with its broadcast. (Android
	 * also hands the last state to a receiver as it registers, after the activity's onCreate; Robolectric would do
	 * that inside registerReceiver, in the middle of onCreate, so the broadcast is not sent sticky.)
	 */
	public void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
	}

	/**
	 * Waits until the main screen is on top with its channels loaded (its loading cover gone). When a satellite list
	 * was saved before (the database outlives a test: an earlier demo run saves one), the main screen first asks which
	 * channel list to use; the user keeps the one it offers.
	 */
	public void mainReady() {
		runUntil(() -> {
			Dialog asked = ShadowDialog.getLatestDialog();
			if (asked instanceof AlertDialog && asked.isShowing() && asked.findViewById(R.id.radiobutton_tv_list) != null) {
				((AlertDialog) asked).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			}
			return top() instanceof CoreMainActivity && top().findViewById(R.id.getActiveChannelListBlackView) == null;
		}, 10000);
	}

	/** Taps the app's icon: starts the activity the launcher intent names. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(intent);
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets the app run for ms milliseconds. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	/** Lets the app run until the condition holds; fails after ms milliseconds. */
	public void runUntil(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; on screen: " + (top() == null ? "nothing" : top().getClass().getSimpleName()));
			}
			step();
		}
	}

	/** 20 ms of the clock: the looper's time moves as far as the real time does. */
	private void step() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		if (top() != null) {
			frame(top().getWindow().getDecorView());
		}
		follow();
	}

	/** Robolectric draws nothing by itself: a frame drawn here moves view animations and scrolls (drawers) on. */
	private void frame(View root) {
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		if (canvas == null || canvas.getWidth() != root.getWidth() || canvas.getHeight() != root.getHeight()) {
			canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		}
		root.draw(canvas);
	}

	/** Starts the intents the app asked for and ends the activities that finished. */
	private void follow() {
		if (closing) {
			return;
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			start(intent);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				c.pause().stop().destroy();
				if (wasTop && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume().windowFocusChanged(true);
					shown.add(top());
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) {
		ActivityInfo info = intent.getComponent() == null ? null : intent.resolveActivityInfo(app.getPackageManager(), 0);
		if (info == null || !info.packageName.equals(app.getPackageName())) {
			outside.add(intent);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(info.name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass() == cls) {
					while (stack.size() > i + 1) {
						stack.remove(stack.size() - 1).pause().stop().destroy();
					}
					if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
						stack.get(i).newIntent(intent);
						if (stack.get(i).get().isFinishing()) {
							return;
						}
						stack.get(i).restart().resume().windowFocusChanged(true);
						shown.add(top());
						return;
					}
					stack.remove(i).pause().stop().destroy();
					break;
				}
			}
		}
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			if (!below.get().isFinishing()) {
				below.windowFocusChanged(false).pause().stop();
			}
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		c.create();
		if (!c.get().isFinishing()) {
			// an activity that finishes in onCreate is not started (follow() destroys it)
			c.start().postCreate(null).resume().visible().windowFocusChanged(true);
		}
		shown.add(c.get());
	}

	/** Opens one of the app's screens with an explicit intent, as the app's own screens do. */
	public Activity open(Class<? extends Activity> cls) {
		start(new Intent(app, cls));
		return top();
	}

	/** Taps the text on the top screen: the click goes to the nearest view under it that takes clicks. */
	public void tap(String text) {
		View v = find(top().getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("not on screen: " + text);
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Ends every activity left, top first. */
	public void finishAll() {
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
	}

	/** What an activity shows: the text, images and lists of its visible views, one per line. */
	public static String screen(Activity activity) {
		return screen(activity.getWindow().getDecorView());
	}

	public static String screen(View root) {
		StringBuilder out = new StringBuilder();
		describe(root, "", out);
		return out.toString();
	}

	private static void describe(View v, String indent, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		String what = null;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			what = (v instanceof Checkable ? (((Checkable) v).isChecked() ? "[x] " : "[ ] ") : "")
					+ ((TextView) v).getText().toString().replace("\u200B", "");
		} else if (v instanceof ImageView && v.getContentDescription() != null) {
			what = "(" + v.getContentDescription() + ")";
		} else if (v instanceof AdapterView) {
			what = "list of " + ((AdapterView<?>) v).getCount();
		}
		if (what != null) {
			out.append(indent).append(what).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			String inner = what != null || g.getChildCount() > 1 ? indent + "  " : indent;
			for (int i = 0; i < g.getChildCount(); i++) {
				describe(g.getChildAt(i), inner, out);
			}
		}
	}
}
