/*
 * Checks the splash screen's image choice and timing. The screen picks a picture by screen size,
 * then after a delay opens the agreement screen and finishes itself. The tests note uptime before
 * building the activity and advance the main looper to just before and exactly at the deadline, so
 * the delay is pinned to the millisecond.
 */
package jp.co.telrinia.labelink_for_smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	/** Runs the main looper until that many ms after t0, the time the activity was built. */
	private static void idleUntil(long t0, long ms) {
		// Idles only for the gap between now and t0 + ms, so time already spent since t0 is not
		// counted twice; for example, t0 = 100, now = 130 and ms = 999 idles 969 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0 + ms - SystemClock.uptimeMillis()));
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void firstLaunchOpensTheAgreementAfterOneSecond() {
		// A 480x800 mdpi screen maps to default_480_800, which is set as the view's background.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp-mdpi");
		long t0 = SystemClock.uptimeMillis();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ImageView iv = start.findViewById(R.id.ImageStartView);
		assertEquals(R.drawable.default_480_800, shadowOf(iv.getBackground()).getCreatedFromResId());

		// One ms short of the first-launch delay nothing has started; at exactly 1000 ms
		// EULAActivity is started.
		idleUntil(t0, 999);
		assertNull(nextStarted());
		idleUntil(t0, 1000);
		assertEquals(EULAActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void laterLaunchWaitsTwoSecondsAndAnUnlistedSizeGetsThe640Image() {
		// init_flg marks a later launch, which waits 2000 ms instead of 1000.
		Device.prefs().edit()
				.putBoolean("init_flg", true).commit();
		long t0 = SystemClock.uptimeMillis();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ImageView iv = start.findViewById(R.id.ImageStartView);
		// With no qualifiers set, the default screen size is not one of the listed ones, so
		// default_640 is used, set as the image drawable rather than the background.
		assertEquals(R.drawable.default_640, shadowOf(iv.getDrawable()).getCreatedFromResId());

		idleUntil(t0, 1999);
		assertNull(nextStarted());
		idleUntil(t0, 2000);
		assertEquals(EULAActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void leavingEarlyOpensNothing() {
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		// Pausing before the delay ends must cancel the pending start: three seconds of idling
		// start nothing, yet the activity still finishes.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(nextStarted());
		assertTrue(controller.get().isFinishing());
	}
}
