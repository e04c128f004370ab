/*
 * Tests the agreement screen: which asset page it loads for the default locale, that a first
 * launch sends get_activ_code to the linkage server, and what the agree and cancel buttons store
 * and start. tearDown resets the default locale to US because one test switches it to Japan and
 * Locale.setDefault is process-wide.
 */
package jp.co.telrinia.labelink_for_smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.LinkageServer;

@RunWith(RobolectricTestRunner.class)
public class EULAActivityTest {

	private LinkageServer server;
	private SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		server = Device.prepare();
		sp = Device.prefs();
	}

	@After
	public void tearDown() {
		Locale.setDefault(Locale.US);
	}

	private static String loaded(EULAActivity eula) {
		return shadowOf((WebView) eula.findViewById(R.id.webView01)).getLastLoadedUrl();
	}

	/**
	 * Reads the application's started-activity queue and returns only the class name, or null when
	 * nothing was started.
	 */
	private static String nextStarted() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs whatever the click posted, so the assertions that follow see
		// its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void agreeingStoresTheFlagAndOpensTheReaderAfterTheFirstReadNotice() {
		// The count is taken before the launch because Device keeps one server for all tests, so
		// index before is the first command this launch sent.
		int before = server.commands().size();
		EULAActivity eula = Robolectric.buildActivity(EULAActivity.class).setup().get();
		assertEquals("file:///android_asset/web/eula_init.html", loaded(eula));
		assertEquals("get_activ_code", server.commands().get(before));

		eula.findViewById(R.id.Button01).performClick();
		assertTrue(sp.getBoolean("init_flg", false));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(eula.getString(R.string.message_init_wm_read), shadowOf(notice).getMessage());
		// Agreeing stores init_flg at once but starts nothing until the first-read notice is
		// accepted, which stores init_read_flg, starts MainActivity and finishes this screen.
		assertEquals(null, nextStarted());

		click(notice, AlertDialog.BUTTON_POSITIVE);
		assertTrue(sp.getBoolean("init_read_flg", false));
		assertEquals(MainActivity.class.getName(), nextStarted());
		assertTrue(eula.isFinishing());
	}

	@Test
	public void cancelAsksAndItsOkClosesTheScreen() {
		Locale.setDefault(Locale.JAPAN);
		EULAActivity eula = Robolectric.buildActivity(EULAActivity.class).setup().get();
		assertEquals("file:///android_asset/web/eula_init_ja.html", loaded(eula));

		eula.findViewById(R.id.Button02).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(eula.getString(R.string.message_eula_cancel), shadowOf(ask).getMessage());
		// The negative button keeps the screen open; only the positive one finishes it, and
		// cancelling leaves init_flg unset.
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(eula.isFinishing());

		eula.findViewById(R.id.Button02).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(eula.isFinishing());
		assertFalse(sp.getBoolean("init_flg", false));
	}

	@Test
	public void onceAgreedTheLaunchGoesStraightToTheReader() {
		sp.edit().putBoolean("init_flg", true).commit();
		int before = server.commands().size();
		EULAActivity eula = Robolectric.buildActivity(EULAActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextStarted());
		assertTrue(eula.isFinishing());
		// With init_flg already true the screen goes straight to MainActivity and sends no
		// command, so the count is unchanged.
		assertEquals(before, server.commands().size());
	}
}
