/*
 * Checks that each of the three help-menu buttons opens a screen whose WebView loads an asset page
 * that exists, with the _ja variant under the Japanese locale, and that the agreement screen in
 * check mode, eula_kind 1, has no agree button, starts nothing and stays open. tearDown restores
 * the US default locale for later tests.
 */
package jp.co.telrinia.labelink_for_smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpMenuActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	@After
	public void tearDown() {
		Locale.setDefault(Locale.US);
	}

	/** Starts the screen from the intent that opened it, and returns the page it loads, which must exist. */
	private static String page(Intent intent) throws Exception {
		// The screen class comes from the started intent's component, so whatever activity the
		// button chose is built with that same intent and its extras.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		String url = shadowOf((WebView) activity.findViewById(R.id.webView01)).getLastLoadedUrl();
		RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length())).close();
		return url;
	}

	@Test
	public void eachButtonOpensItsPageInTheDevicesLanguage() throws Exception {
		Device.prefs().edit()
				.putBoolean("init_flg", true).commit();
		for (Locale locale : new Locale[] { Locale.US, Locale.JAPAN }) {
			Locale.setDefault(locale);
			// Comparing by identity works because locale only ever holds the two Locale constants
			// from the array.
			String ja = locale == Locale.JAPAN ? "_ja" : "";
			HelpMenuActivity help = Robolectric.buildActivity(HelpMenuActivity.class).setup().get();
			ShadowActivity shadow = shadowOf(help);

			help.findViewById(R.id.helpmenu_button1).performClick();
			assertEquals("file:///android_asset/web/info" + ja + ".html", page(shadow.getNextStartedActivity()));

			help.findViewById(R.id.helpmenu_button2).performClick();
			assertEquals("file:///android_asset/web/license" + ja + ".html", page(shadow.getNextStartedActivity()));

			help.findViewById(R.id.helpmenu_button3).performClick();
			// The third button starts its screen for a result, so it is taken from the for-result
			// queue rather than getNextStartedActivity.
			Intent check = shadow.getNextStartedActivityForResult().intent;
			assertEquals(1, check.getIntExtra("eula_kind", 0));
			assertEquals("file:///android_asset/web/eula_check" + ja + ".html", page(check));
		}
		// Clearing the queue makes the null check below see only what the check-mode screen itself
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		EULAActivity check = Robolectric.buildActivity(EULAActivity.class,
				new Intent().putExtra("eula_kind", 1)).setup().get();
		assertNull(check.findViewById(R.id.Button01));
		assertNull(shadowOf(check).getNextStartedActivity());
		assertFalse(check.isFinishing());
	}
}
