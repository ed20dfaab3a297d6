/*
 * Opens the main activity with a large-screen configuration and checks that each of five tab
 * buttons puts its screen into the fragment placeholder. The TV is set on the communicator
 * singleton before the activity opens. Before each click, the loop waits for the tab animation to
 * end and the button to be enabled, then waits for the matching fragment.
 */
package com.milatia.core.main;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.fragment.HomeFragment;
import com.milatia.core.fragment.PortalFragment;
import com.milatia.core.fragment.RecordingsFragment;
import com.milatia.core.fragment.TVFragment;
import com.milatia.core.fragment.TabFragment;
import com.vox.milatia.R;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import stubs.TVStandIn;
import testing.AppHost;

/** The main screen on a large screen: the tab strip switches the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class CoreMainActivityTabletTest {

	private final AppHost host = new AppHost();
	private final TVStandIn tv = new TVStandIn();

	@Before
	public void setUp() throws Exception {
		host.withTV(tv);
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void theTabsOpenEachScreen() throws Exception {
		// Sets the communicator's TV from tv's detection reply before the activity opens, so the
		// screen starts with a TV already known.
		VSSuperTVCommunicator.getInstance().setTV(
				VSSuperTVCommunicator.getInstance().createTVFromResponse(tv.detectionReply(), "127.0.0.1"));
		final CoreMainActivity main = (CoreMainActivity) host.open(CoreMainActivity.class);
		host.mainReady();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.tabPlaceHolder) instanceof TabFragment);
		// The two arrays pair by index, so they must keep the same length and order.
		int[] tabs = { R.id.tvButton, R.id.recordingsButton, R.id.epgButton, R.id.portalButton, R.id.homeButton };
		Class<?>[] screens = { TVFragment.class, RecordingsFragment.class, EPGFragment.class, PortalFragment.class,
				HomeFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			final int tab = tabs[i];
			final Class<?> screen = screens[i];
			// Each click waits until the static animationFinished flag is set and the button is
			// enabled.
			host.runUntil(() -> CoreMainActivity.animationFinished && main.findViewById(tab).isEnabled(), 15000);
			main.findViewById(tab).performClick();
			// The placeholder must come to hold an instance of the screen class paired with this
			// tab.
			host.runUntil(() -> {
				Fragment shown = main.getFragmentManager().findFragmentById(R.id.fragmentPlaceHolder);
				return screen.isInstance(shown);
			}, 15000);
		}
	}
}
