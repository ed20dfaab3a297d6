package com.welderia.vsgracenoteparser;

import com.welderia.vsgracenoteparser.sqlite.ChannelArrayProvider;

import java.lang.reflect.Field;

/** Test helper: forgets the guide state that statics keep from one test to the next. */
public class GuideHelper {

	/** Forgets the user id (so the next query registers again) and the database of an earlier test. */
	public static void reset() throws Exception {
		VSGNBase.setUserID(null);
		Field instance = ChannelArrayProvider.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
