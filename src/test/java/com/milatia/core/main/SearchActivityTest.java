/*
 * Robolectric tests of the TV search list screen, run against a TVStandIn that the AppHost wires
 * in before each test and closes after it. Each test opens SearchActivity through the host, then
 * drives the main looper with runUntil or run until the list reaches an expected count before it
 * checks the views. A TV saved beforehand through VSSuperTVCommunicator decides what the screen
 * does: if its MAC matches the answering TV it is connected at once, otherwise it is listed
 * offline above the TV that answered.
 */
package com.milatia.core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.vox.milatia.R;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import stubs.TVStandIn;
import testing.AppHost;

/** The list of the TVs found. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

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

	/** Saves a TV as the stand-in would answer detection, with its MAC address replaced by mac. */
	private void save(String mac) throws Exception {
		// Builds the TV from the TVStandIn's detection reply with its MAC text swapped, so the
		// saved entry can differ from the answering TV only by MAC; passing the reply's own MAC
		// saves that very TV.
		VSSuperTVCommunicator.getInstance()
				.createTVFromResponse(tv.detectionReply().replace("00:1a:2b:3c:4d:5e", mac), "127.0.0.1")
				.saveTV(RuntimeEnvironment.getApplication());
	}

	@Test
	public void refreshSearchesAgain() throws Exception {
		final SearchActivity search = (SearchActivity) host.open(SearchActivity.class);
		final ListView list = (ListView) search.findViewById(R.id.tvSearchList);
		// The single entry is the TVStandIn answering detection; 15000 ms bounds the wait.
		host.runUntil(() -> list.getCount() == 1, 15000);
		// With the TV stopped before the click, the new search can find nothing, so an empty list
		// 500 ms later shows that refresh cleared the old entry rather than keeping it.
		tv.stop();
		search.findViewById(R.id.refreshButton).performClick();
		host.run(500);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.refreshProgressBar).getVisibility());
	}

	@Test
	public void theSavedTVFoundByItsMACIsConnectedAtOnce() throws Exception {
		// Same MAC as the TVStandIn's reply, so the saved TV is the one that answers.
		save("00:1a:2b:3c:4d:5e");
		host.open(SearchActivity.class);
		host.mainReady();
		assertTrue(VSSuperTVCommunicator.getInstance().getTV().isOnline());
	}

	@Test
	public void aTVWithAnotherMACIsOnlyListedUnderTheSavedOne() throws Exception {
		save("00:1a:2b:3c:4d:99");
		final SearchActivity search = (SearchActivity) host.open(SearchActivity.class);
		final ListView list = (ListView) search.findViewById(R.id.tvSearchList);
		// Two rows: the saved TV, whose MAC no TV answers with, and the TVStandIn found by the
		// search.
		host.runUntil(() -> list.getCount() == 2, 15000);
		host.run(300);
		// No connection was made, so the search screen is still on top.
		assertTrue(host.top() == search);
		// The first line of the first row's text shows the saved TV marked offline.
		assertEquals("Salon TV (Offline)", AppHost.screen(list.getChildAt(0)).split("\n")[0].trim());
	}
}
