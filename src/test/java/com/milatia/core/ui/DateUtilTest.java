package com.milatia.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.milatia.core.epg.EPGPageIdentifier;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The date and page rules the guide screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	@Test
	public void pageOfTheNextDayEndsAtMidnightAfterIt() {
		EPGPageIdentifier id = new EPGPageIdentifier("21", "24", "1", "4", "unused");
		id.setDayAfter(1);
		Date start = DateUtil.generateEPGPageIdentifierDate(id, true);
		Date end = DateUtil.generateEPGPageIdentifierDate(id, false);

		assertTrue(DateUtil.isTomorrow(start));
		assertEquals("21:00", DateUtil.getTimeFromDate(start));
		assertEquals("00:00", DateUtil.getTimeFromDate(end));
		assertEquals(3 * 60, DateUtil.getDifferenceInMinutes(start, end));
	}

	@Test
	public void pagesHoldWholeBlocksOfChannelsAndHours() {
		assertEquals(1, EPGPageIdentifierUtil.getStartChannel(10, 10));
		assertEquals(10, EPGPageIdentifierUtil.getEndChannel(10, 10));
		assertEquals(11, EPGPageIdentifierUtil.getStartChannel(11, 10));
		assertEquals(30, EPGPageIdentifierUtil.getEndChannel(25, 10));
		assertEquals(12, EPGPageIdentifierUtil.getStartTime(14, 3));
		assertEquals(15, EPGPageIdentifierUtil.getEndTime(14, 3));
	}

	@Test
	public void primeTimeIsSevenPmToday() {
		Date primeTime = DateUtil.primeTime();
		assertTrue(DateUtil.isToday(primeTime));
		assertEquals("19:00", DateUtil.getTimeFromDate(primeTime));
	}

	@Test
	public void timePassedCountsMinutesThenHoursThenShowsTheDate() {
		Context ctx = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		assertEquals("now", DateUtil.getTimePassed(new Date(now - 59000), ctx));
		assertEquals("2m", DateUtil.getTimePassed(new Date(now - 150000), ctx));
		assertEquals("59h", DateUtil.getTimePassed(new Date(now - 59 * 3600000L - 60000), ctx));
		Calendar may = Calendar.getInstance();
		may.set(2020, Calendar.MAY, 1);
		assertEquals("1 May", DateUtil.getTimePassed(may.getTime(), ctx));
		// A partial minute counts as a whole one (recording lengths)
		assertEquals(2, DateUtil.getDifferenceInMinutes(new Date(0), new Date(61000)));
	}
}
