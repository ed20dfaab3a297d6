/*
 * Checks that VSPortalServiceListParser gives each TV MAC its own portal config, read from a
 * WebStandIn on which PortalStandIn installs the portal data. The parser singleton is reset before
 * each test so configs read earlier are not reused.
 */
package com.welderia.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PortalStandIn;
import stubs.WebStandIn;

/** The portal is enabled by the config the portal service holds for the TV's MAC. */
@RunWith(RobolectricTestRunner.class)
public class PortalConfigTest {

	private WebStandIn web;

	@Before
	public void setUp() throws Exception {
		web = new WebStandIn();
		PortalStandIn.install(web);
		// Reset after installing, so the next read goes to the WebStandIn.
		VSPortalServiceListParser.getInstance().reset();
	}

	@After
	public void tearDown() {
		web.stop();
	}

	@Test
	public void configPerTV() {
		VSPortalServiceListParser parser = VSPortalServiceListParser.getInstance();
		// Each MAC gives different flags: portal and search on, portal without search, portal off.
		PortalConfig on = parser.getPortalConfig("00:1a:2b:3c:4d:5e");
		assertEquals(PortalConfig.PortalConfigStatus.CONNECTED, on.connectionStatus);
		assertTrue(on.isPortalEnable());
		assertTrue(on.isPortalSearchEnable());

		PortalConfig noSearch = parser.getPortalConfig("00:11:22:33:44:66");
		assertTrue(noSearch.isPortalEnable());
		assertFalse(noSearch.isPortalSearchEnable());

		assertFalse(parser.getPortalConfig("00:11:22:33:44:77").isPortalEnable());
		// This MAC yields NOT_CONNECTED as its status, not just a config with the portal off.
		assertEquals(PortalConfig.PortalConfigStatus.NOT_CONNECTED, parser.getPortalConfig("00:00:00:00:00:01").connectionStatus);
	}
}
