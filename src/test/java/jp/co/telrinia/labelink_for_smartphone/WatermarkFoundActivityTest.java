/*
 * Checks the screen shown after a watermark payload is read. After a delay it asks the linkage
 * server for the payload's content and logs the detection, both in the detectwm table and on the
 * server. It then returns the content URI, title and launch mode to its caller with RESULT_OK. The
 * first detection, a full history, a refused payload and a missing network each bring up a dialog,
 * and its buttons decide between closing, storing and returning. A position is attached to the log
 * only when the location preference is 1.
 */
package jp.co.telrinia.labelink_for_smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.LinkageServer;

@RunWith(RobolectricTestRunner.class)
public class WatermarkFoundActivityTest {

	private LinkageServer server;
	private SharedPreferences sp;
	private int code;
	private WatermarkFoundActivity found;

	@Before
	public void setUp() throws Exception {
		server = Device.prepare();
		sp = Device.prefs();
		code = Device.activationCode();
		// Marks the first-detection notice as already seen, so most tests skip it; the tests that
		// need the notice clear the flag again.
		sp.edit().putBoolean("init_detect_flg", true).commit();
	}

	/** Opens the screen for that payload and lets its 2 s pass. */
	private void found(int payload) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatermarkFoundActivity.class);
		intent.putExtra(WatermarkFoundActivity.PAYLOAD_PARAM, payload);
		found = Robolectric.buildActivity(WatermarkFoundActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which) throws InterruptedException {
		dialog.getButton(which).performClick();
		// Real sleeps between idles give work on other threads time to finish and post back; 20
		// rounds of 10 ms allow about 200 ms.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void assertReturnedContent(String uri, String title) {
		assertTrue(found.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(found).getResultCode());
		Intent result = shadowOf(found).getResultIntent();
		assertEquals(uri, result.getStringExtra("content_uri"));
		assertEquals(title, result.getStringExtra("content_title"));
		// launch_mode comes back as the string 2 for this content.
		assertEquals("2", result.getStringExtra("launch_mode"));
	}

	@Test
	public void aFirstFindPlaysTheAlertAsksRegistersAndReturnsTheContent() throws Exception {
		sp.edit().putBoolean("init_detect_flg", false).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatermarkFoundActivity.class);
		// Built by hand rather than through found(), so the state just before the two-second mark
		// can be checked.
		intent.putExtra("dmpayload", 1001);
		long t0 = SystemClock.uptimeMillis();
		found = Robolectric.buildActivity(WatermarkFoundActivity.class, intent).setup().get();
		// Real time passes after t0, so the idle below is worked out to land exactly on t0 + 1999.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0 + 1999 - SystemClock.uptimeMillis()));
		// The alert sound plays only once the SoundPool reports the resource loaded, and at 1999
		// ms there is still no dialog.
		assertFalse(shadowOf(found.soundPool).wasResourcePlayed(R.raw.silkyalert));
		shadowOf(found.soundPool).notifyResourceLoaded(R.raw.silkyalert, true);
		assertTrue(shadowOf(found.soundPool).wasResourcePlayed(R.raw.silkyalert));
		assertEquals(null, dialog());
		// One more ms reaches 2000, when the first-detection notice appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

		assertEquals(found.getString(R.string.message_init_detect), shadowOf(dialog()).getMessage());
		// Accepting stores init_detect_flg, then the content is registered and returned.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(sp.getBoolean("init_detect_flg", false));
		assertReturnedContent("http://content.example.com/catalogue.html", "Spring catalogue");
		List<ContentValues> rows = Device.logRows();
		assertEquals(1, rows.size());
		assertEquals("1001", rows.get(0).getAsString("wm_payload"));
		assertEquals("Spring catalogue", rows.get(0).getAsString("content_title"));
		assertEquals("yes", rows.get(0).getAsString("send_flg"));
		List<Map<String, String>> logs = server.logs();
		assertEquals(String.valueOf(code), logs.get(logs.size() - 1).get("activation_code"));

		// The stored row then shows up in the history list under its content title.
		HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
		ListView list = history.findViewById(R.id.listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Spring catalogue", ((TextView) row.findViewById(R.id.content_name)).getText().toString());
	}

	@Test
	public void aLogTheServerRefusesStillReturnsTheContentAndIsStoredAsUnsent() throws Exception {
		sp.edit().putInt("activation_code", 99999).commit(); // never issued: the server's codes start above 100000
		int before = server.logs().size();
		found(1001);
		assertReturnedContent("http://content.example.com/catalogue.html", "Spring catalogue");
		// The refused log is still kept locally with send_flg no, and the server's log count is
		// unchanged.
		assertEquals("no", Device.logRows().get(0).getAsString("send_flg"));
		assertEquals(before, server.logs().size());
	}

	@Test
	public void cancellingTheNoticeOrHavingNoNetworkCloses() throws Exception {
		sp.edit().putBoolean("init_detect_flg", false).commit();
		found(1001);
		// The negative button on the first-detection notice finishes the screen without setting
		// the flag.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(found.isFinishing());
		assertFalse(sp.getBoolean("init_detect_flg", false));

		// With no network an error dialog appears, OK closes the screen and no row is logged.
		Device.network(null);
		found(1001);
		assertEquals(found.getString(R.string.message_network_error), shadowOf(dialog()).getMessage());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(found.isFinishing());
		assertTrue(Device.logRows().isEmpty());
	}

	@Test
	public void aRefusedPayloadShowsTheServersReason() throws Exception {
		found(3001);
		// Payload 3001 is refused by the server; the screen shows message_server_error_not_app and
		// ends with RESULT_CANCELED, logging nothing.
		assertEquals(found.getString(R.string.message_server_error_not_app), shadowOf(dialog()).getMessage());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(found.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(found).getResultCode());
		assertTrue(Device.logRows().isEmpty());
	}

	private static void fillHistory() {
		// Payload 1 through the helper, then 99 raw inserts for 2 to 100, so the table holds 100
		// rows, the full history these tests expect.
		Device.logRow("wm_payload", "1", "del_flg", "off", "send_flg", "yes");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Device.DB, null, SQLiteDatabase.OPEN_READWRITE);
		for (int i = 2; i <= 100; i++) {
			db.execSQL("INSERT INTO detectwm (wm_payload, del_flg, send_flg) VALUES (?, 'off', 'yes')",
					new Object[] { String.valueOf(i) });
		}
		db.close();
	}

	@Test
	public void aFullHistoryAsksYesDeletesTheOldestAndIsRemembered() throws Exception {
		fillHistory();
		found(1001);
		// With 100 rows stored the screen asks before deleting the oldest one.
		assertEquals(found.getString(R.string.message_max_history_del), shadowOf(dialog()).getMessage());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(sp.getBoolean("init_max_regist_flg", false));
		assertReturnedContent("http://content.example.com/catalogue.html", "Spring catalogue");
		List<ContentValues> rows = Device.logRows();
		// Yes drops payload 1 and appends 1001, keeping 100 rows. The answer is saved in
		// init_max_regist_flg, so the next full find deletes payload 2 without asking.
		assertEquals(100, rows.size());
		assertEquals("2", rows.get(0).getAsString("wm_payload"));
		assertEquals("1001", rows.get(99).getAsString("wm_payload"));

		// Clears the recorded dialogs, so the null below proves no new dialog appeared.
		ShadowAlertDialog.reset();
		found(1001);
		assertEquals(null, dialog());
		assertEquals("3", Device.logRows().get(0).getAsString("wm_payload"));
	}

	@Test
	public void aFullHistoryAnsweredNoReturnsTheContentWithoutStoringIt() throws Exception {
		fillHistory();
		found(1001);
		// No still returns the content but leaves the 100 stored rows as they were, with 100 still
		// last.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertReturnedContent("http://content.example.com/catalogue.html", "Spring catalogue");
		List<ContentValues> rows = Device.logRows();
		assertEquals(100, rows.size());
		assertEquals("100", rows.get(99).getAsString("wm_payload"));
	}

	@Test
	public void theReadCarriesThePositionOnlyWhenLocationIsAllowed() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Feeds the same position to every provider, so whichever provider the screen uses sees
		// it.
		for (String provider : lm.getAllProviders()) {
			Location here = new Location(provider);
			here.setLatitude(35.5);
			here.setLongitude(139.75);
			shadowOf(lm).simulateLocation(here);
		}
		found(1001);
		// The first find runs with location unset; that screen is paused, location is then allowed
		// and a second find is made.
		found.onPause();
		sp.edit().putInt("location", 1).commit();
		found(1001);

		List<ContentValues> rows = Device.logRows();
		// Empty strings, not nulls, mark a withheld position, both in the row and in the server
		// log.
		assertEquals("", rows.get(0).getAsString("gps_latitude"));
		assertEquals("", rows.get(0).getAsString("gps_longitude"));
		assertEquals("35.5", rows.get(1).getAsString("gps_latitude"));
		assertEquals("139.75", rows.get(1).getAsString("gps_longitude"));
		List<Map<String, String>> logs = server.logs();
		assertEquals("", logs.get(logs.size() - 2).get("gps_latitude"));
		assertEquals("35.5", logs.get(logs.size() - 1).get("gps_latitude"));
		assertEquals("139.75", logs.get(logs.size() - 1).get("gps_longitude"));
	}
}
