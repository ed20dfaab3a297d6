package com.milatia.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.main.CoreMainActivity;
import com.vox.milatia.R;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TVDetectionListener;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsgracenoteparser.GuideHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.GuideService;
import stubs.TVStandIn;
import stubs.WebStandIn;

/** Test helper: the app on a stand-in TV with the guide stand-in, started as CoreMainActivity. */
public class GuideApp {

	public final Context context = RuntimeEnvironment.getApplication();
	public TVStandIn tv;
	public WebStandIn web;
	public CoreMainActivity activity;
	private ActivityController<CoreMainActivity> controller;

	/** Finds the stand-in TV, makes it the saved one, starts the main screen and waits for Home's airings. */
	public GuideApp start() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		GuideHelper.reset();
		tv = new TVStandIn();
		tv.start();
		web = new WebStandIn();
		GuideService.install(web);
		stubs.PortalStandIn.install(web);
		VSSuperTVCommunicator communicator = VSSuperTVCommunicator.getInstance();
		communicator.init(context);
		final List<TV> found = new ArrayList<TV>();
		final boolean[] stopped = { false };
		communicator.setTVDetectionListener(new TVDetectionListener() {
			public int onTVFound(TV foundTV) {
				found.add(foundTV);
				return 0;
			}

			public void onTvDetectionStarted() {
			}

			public void onTvDetectionStopped(boolean notifyUser) {
				stopped[0] = true;
			}
		});
		communicator.startDetectTVs(300);
		await(() -> stopped[0]);
		found.get(0).saveTV(context);
		communicator.setTV(found.get(0));
		controller = Robolectric.buildActivity(CoreMainActivity.class).setup();
		activity = controller.get();
		await(() -> BaseFragment.currFragment instanceof HomeFragment && ChannelSourceHandler.channelCount > 0
				&& !texts(activity.findViewById(R.id.primeTimePager)).isEmpty());
		return this;
	}

	/** Recreates the main screen as a rotation does, and waits until it shows Home's airings again. */
	public void recreate() throws InterruptedException {
		controller.recreate();
		activity = controller.get();
		await(() -> BaseFragment.currFragment instanceof HomeFragment && !texts(activity.findViewById(R.id.primeTimePager)).isEmpty());
	}

	/** Ends what start() began, also when it failed part way, so that nothing of it reaches the next test. */
	public void stop() {
		if (controller != null) controller.pause().stop().destroy();
		testing.AppHost.finishBackgroundTasks();
		VSSuperTVCommunicator.getInstance().setTV(null);
		web.stop();
		tv.stop();
	}

	/** Runs the main looper until the condition holds, for at most 30 seconds (a busy machine loads the guide slowly). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out; screen: " + (BaseFragment.currFragment == null ? null : BaseFragment.currFragment.getClass().getSimpleName()));
			}
			Thread.sleep(10);
		}
	}

	/** Opens the TV grid: the side menu's TV on a phone, the TV tab on a tablet. */
	public void openTVGrid() throws InterruptedException {
		if (CoreMainActivity.isPhoneLayout) {
			menu(1);
		} else {
			activity.findViewById(R.id.tvButton).performClick();
		}
		await(() -> BaseFragment.currFragment instanceof TVFragment && ((TVFragment) BaseFragment.currFragment).isLoadFinished()
				&& ((ViewGroup) activity.findViewById(R.id.tvgridView)).getChildCount() >= 5);
	}

	/** Opens the TV grid and in it the details of what Kanal D shows now: always Harbour Lights. */
	public void openDetailsOfKanalDNow() throws InterruptedException {
		openTVGrid();
		activity.findViewById(R.id.searchBarActivationButton).performClick();
		((EditText) activity.findViewById(R.id.searchBarEditText)).setText("kanal");
		run(100);
		// The last one is on now (within a minute of a change, the one just ended shows too).
		GridView grid = (GridView) activity.findViewById(R.id.tvgridView);
		int last = grid.getChildCount() - 1;
		grid.performItemClick(grid.getChildAt(last), last, last);
		await(() -> BaseFragment.currFragment instanceof DetailsFragment
				&& ((TextView) activity.findViewById(R.id.seriesInfo)).getText().length() > 0);
		assertEquals("Kanal D", CoreMainActivity.currentAiring.getOwnerChannel().getName());
		assertEquals("Harbour Lights", CoreMainActivity.currentAiring.getProgram().getTitle());
	}

	/** Lets the main looper's clock run on by the given time, a frame at a time, stepping the drawer. */
	public void run(long millis) {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (drawer != null) drawer.computeScroll();
		}
	}

	/** Opens the side menu and picks the item at position, as a person does. */
	public void menu(int position) throws InterruptedException {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		drawer.openDrawer(list);
		run(600);
		list.performItemClick(list.getChildAt(position), position, position);
		run(600);
	}

	/** The texts shown under a view, one per visible text view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view == null || view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
