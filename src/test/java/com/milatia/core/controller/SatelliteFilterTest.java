package com.milatia.core.controller;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welderia.parser.VSPortalServiceListParser;
import com.welderia.vsgracenoteparser.VSChannelFromSatellite;

import stubs.PortalStandIn;
import stubs.WebStandIn;

/**
 * With demo_channels_country_specific "demo-eu" only the demo-eu satellite is offered, and its channels come without
 * those already in the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class SatelliteFilterTest {

	private WebStandIn web;

	@Before
	public void setUp() throws Exception {
		web = new WebStandIn();
		PortalStandIn.install(web);
		// The parser is a process-wide singleton, so it is reset here to give every test the same
		// starting point.
		VSPortalServiceListParser.getInstance().reset();
	}

	@After
	public void tearDown() {
		web.stop();
	}

	@Test
	public void onlyDemoEuIsOffered() {
		VSPortalServiceListParser services = VSPortalServiceListParser.getInstance();
		EditChannelController controller = new EditChannelController(RuntimeEnvironment.getApplication());
		ArrayList<String> satellites = controller.getSateliteList(services.getSatelliteServiceUrl());
		assertEquals(Arrays.asList("demo-eu"), satellites);

		ArrayList<VSChannelFromSatellite> favourites = new ArrayList<VSChannelFromSatellite>();
		// The second channel of the first controller's demo-eu list becomes the only favourite.
		favourites.add(controller.getChannelList(services.getChannelDetailsServiceUrl() + "demo-eu", 0).get(1));
		// A fresh controller is used so that the favourites are set before it fetches any list.
		EditChannelController second = new EditChannelController(RuntimeEnvironment.getApplication());
		second.setFavouriteArrayList(favourites);
		second.getSateliteList(services.getSatelliteServiceUrl());
		ArrayList<String> names = new ArrayList<String>();
		for (VSChannelFromSatellite channel : second.getChannelList(services.getChannelDetailsServiceUrl() + "demo-eu", 0)) {
			names.add(channel.getName());
		}
		// The channel taken from position 1 must be missing, and the other channels keep their
		// order.
		assertEquals(Arrays.asList("Das Erste", "Arte", "BBC One", "Euronews"), names);
	}
}
