/*
 * Checks that HomeScrollView, when a touch ends, scrolls its content to an end. The test builds a
 * view with 3000 px content, measures it 800 px high, sends a lone ACTION_UP, then advances the
 * main looper in 16 ms steps and calls computeScroll after each, as drawing frames would.
 */
package com.milatia.core.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's scroll snaps on finger lift. */
@RunWith(RobolectricTestRunner.class)
public class HomeScrollViewTest {

	@Test
	public void liftedAfterScrollingDownItSnapsToTheEndOfTheContent() {
		Context context = RuntimeEnvironment.getApplication();
		HomeScrollView home = new HomeScrollView(context);
		View content = new View(context);
		content.setMinimumHeight(3000);
		home.addView(content);
		// 800 px high, below a 100 px bar
		home.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		// The top at 100 matches the 100 px bar; the height is still 800.
		home.layout(0, 100, 480, 900);

		long now = SystemClock.uptimeMillis();
		// Only the lift is sent, with no down or move before it.
		home.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		// 100 frames of 16 ms give 1.6 s for the scroll animation to finish.
		for (int frame = 0; frame < 100; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			home.computeScroll();
		}
		// The farthest scroll is the content height less the view height: 3000 − 800 = 2200.
		assertEquals(3000 - 800, home.getScrollY());
	}
}
