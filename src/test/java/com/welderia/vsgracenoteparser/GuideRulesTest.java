package com.welderia.vsgracenoteparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.vsgracenoteparser.VSGNBase.StatusCode;
import com.welderia.vsgracenoteparser.sqlite.ChannelArrayProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.GuideService;
import stubs.WebStandIn;

/** The rules the guide data layer rests on: DVB id and name matching with its cache, and RANGE paging. */
@RunWith(RobolectricTestRunner.class)
public class GuideRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private WebStandIn web;

	@Before
	public void setUp() throws Exception {
		web = new WebStandIn();
		// Clears the stored user id and the provider instance, so that each test registers again
		// and opens its own database.
		GuideHelper.reset();
	}

	@After
	public void tearDown() {
		web.stop();
	}

	private static String gnID(VSChannelArray array, int i) {
		return array.getChannelList().get(i).getGnID();
	}

	@Test
	public void channelsMatchByDvbIdsAndNameAndAreThenTakenFromTheCache() {
		GuideService.install(web);
		ArrayList<VSChannelFromTV> tv = new ArrayList<VSChannelFromTV>(Arrays.asList(
				new VSChannelFromTV(1, "TRT 1", 101, 1, 1051, 28106, 1, "sat"),
				new VSChannelFromTV(2, "Kanal D HD", 102, 1, 1051, 28107, 1, "sat"), // the name holds the call sign
				new VSChannelFromTV(3, "Radio X", 103, 1, 1079, 28006, 1, "sat"), // a known DVB id, another name
				new VSChannelFromTV(4, "TRT 1", 104, 9, 9, 9, 1, "sat"))); // an unknown DVB id
		VSChannelArray array = new VSChannelArray();
		assertEquals(StatusCode.OK, array.parseGNIDsWithChannels(context, tv, true));
		assertEquals("CH1", gnID(array, 0));
		assertEquals("CH2", gnID(array, 1));
		// Radio X shares a known DVB id but has another name, so it gets no guide id.
		assertNull(gnID(array, 2));
		assertNull(gnID(array, 3));
		assertEquals("KANALD", array.getChannelList().get(1).getCallSigns().get(0));

		// Saved, the matched channels come back from the cache without asking the service.
		ChannelArrayProvider.getInstance(context).saveAllChannels(array.getChannelList());
		// With the web stopped, the second parse can only succeed from what was saved.
		web.stop();
		VSChannelArray cached = new VSChannelArray();
		assertEquals(StatusCode.OK, cached.parseGNIDsWithChannels(context, new ArrayList<VSChannelFromTV>(tv.subList(0, 2)), true));
		assertEquals("CH1", gnID(cached, 0));
		assertEquals("CH2", gnID(cached, 1));
		// The service handle comes from the TV's channel, not from the cache.
		assertEquals(101, cached.getChannelList().get(0).getServiceHandle());
	}

	@Test
	public void gridIsFetchedInRangesOfFiftyAndAMismatchedRangeFails() {
		final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
		// One-element arrays let the handler lambda see changes the test makes later, as shiftEnd
		// does below.
		final int[] count = { 120 };
		final boolean[] shiftEnd = { false };
		web.add("/gn/", exchange -> {
			String query = WebStandIn.body(exchange);
			String reply;
			// A REGISTER query gets a user id; every other query is taken as a grid request.
			if (query.contains("CMD=\"REGISTER\"")) {
				reply = "<USER>u1</USER>";
			} else {
				// The pattern expects the single space between START and END that the client's
				// query holds.
				Matcher m = Pattern.compile("<RANGE><START>(\\d+)</START> <END>(\\d+)</END></RANGE>").matcher(query);
				m.find();
				int start = Integer.parseInt(m.group(1));
				// The reply's END is capped at COUNT; with shiftEnd it lies one beyond that, for
				// example 51 for the range 1 to 50.
				int end = Math.min(Integer.parseInt(m.group(2)), count[0]) + (shiftEnd[0] ? 1 : 0);
				// The recorded range is the one requested, so the list shows what the client asked
				// for.
				ranges.add(start + "-" + m.group(2));
				reply = "<TVGRID><RANGE><COUNT>" + count[0] + "</COUNT><START>" + start + "</START><END>" + end + "</END></RANGE></TVGRID>";
			}
			WebStandIn.reply(exchange, 200, "text/xml", "<RESPONSES><RESPONSE STATUS=\"OK\">" + reply + "</RESPONSE></RESPONSES>");
		});
		System.setProperty("milatia.gn.url", web.url("/gn/"));
		ArrayList<String> ids = new ArrayList<String>(Arrays.asList("CH1"));
		Date now = new Date();

		assertEquals(StatusCode.OK, new VSChannelArray(ids).parseWithGNIDs(context, ids, now, now));
		// The first reply reports COUNT 120, so after 1-50 and 51-100 the client asks only
		// 101-120.
		assertEquals(Arrays.asList("1-50", "51-100", "101-120"), ranges);

		// An END beyond the requested range is refused, and so is the retry.
		ranges.clear();
		shiftEnd[0] = true;
		assertEquals(StatusCode.OTHER, new VSChannelArray(ids).parseWithGNIDs(context, ids, now, now));
		// The range 1-50 was asked twice and no later range followed, so there was one retry and
		// the fetch then ended with OTHER.
		assertEquals(Arrays.asList("1-50", "1-50"), ranges);
	}
}
