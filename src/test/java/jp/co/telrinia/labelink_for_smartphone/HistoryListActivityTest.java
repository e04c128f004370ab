/*
 * Tests the history list over rows written straight into the detection log with Device.logRow:
 * which rows show and in what order, the empty message, select-all and delete, and opening a row's
 * details. Device.prepare deletes the log database first, so each test starts empty, and history
 * and list always refer to the screen from the last open().
 */
package jp.co.telrinia.labelink_for_smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryListActivityTest {

	private HistoryListActivity history;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	/**
	 * Each read gets a content_uri built from its payload, an empty content_movie and reserve_01
	 * "2"; send_flg and del_flg come from the caller, as these decide what the list shows and
	 * keeps.
	 */
	private static void read(String payload, String date, String title, String send, String del) {
		Device.logRow("wm_payload", payload, "play_date", date, "content_title", title,
				"content_uri", "http://content.example.com/" + payload + ".html", "content_movie", "",
				"reserve_01", "2", "send_flg", send, "del_flg", del);
	}

	private void open() {
		history = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
		list = history.findViewById(R.id.listview);
	}

	private View row(int position) {
		// Asks the adapter for a new row view, passing null as the view to reuse, so rows can be
		// read without laying out the ListView.
		return list.getAdapter().getView(position, null, list);
	}

	private String title(int position) {
		return ((TextView) row(position).findViewById(R.id.content_name)).getText().toString();
	}

	private boolean checked(int position) {
		return ((CheckBox) row(position).findViewById(R.id.checkBox1)).isChecked();
	}

	@Test
	public void listsVisibleReadsNewestFirstAndPurgesHiddenSentOnes() {
		read("1001", "2026-12-01 10:00:00", "First", "yes", "off");
		read("1002", "2026-12-02 10:00:00", "Hidden and sent", "yes", "on");
		read("1003", "2026-12-03 10:00:00", "Hidden, not sent", "no", "on");
		read("1004", "2026-12-04 10:00:00", "Last", "no", "off");
		open();
		// Of four rows only the two with del_flg "off" are listed, newest date first: Last
		// (2026-12-04) then First.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Last", title(0));
		assertEquals("2026-12-04 10:00:00", ((TextView) row(0).findViewById(R.id.date)).getText().toString());
		assertEquals("First", title(1));
		// Opening the list removed the one row that was both hidden and sent, so three remain by
		// _id; the hidden unsent row stays and is now second.
		List<ContentValues> rows = Device.logRows();
		assertEquals(3, rows.size());
		assertEquals("Hidden, not sent", rows.get(1).getAsString("content_title"));
	}

	@Test
	public void withoutReadsItSaysSo() {
		open();
		assertEquals(history.getString(R.string.no_history),
				((TextView) history.findViewById(R.id.textView_history)).getText().toString());
	}

	@Test
	public void selectAllTogglesAndDeleteHidesTheCheckedRowsAfterAsking() {
		read("1001", "2026-12-01 10:00:00", "First", "yes", "off");
		read("1002", "2026-12-02 10:00:00", "Second", "yes", "off");
		read("1003", "2026-12-03 10:00:00", "Third", "yes", "off");
		open();
		history.findViewById(R.id.HistoryList_Button01).performClick();
		// The first tap on HistoryList_Button01 checks every row and the second unchecks them all.
		assertTrue(checked(0) && checked(1) && checked(2));
		history.findViewById(R.id.HistoryList_Button01).performClick();
		assertFalse(checked(0) || checked(1) || checked(2));

		history.findViewById(R.id.HistoryList_Button02).performClick();
		// Delete with nothing checked shows no dialog.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		((CheckBox) row(1).findViewById(R.id.checkBox1)).setChecked(true);
		history.findViewById(R.id.HistoryList_Button02).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(history.getString(R.string.message_init_history_del), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Third", title(0));
		assertEquals("First", title(1));
		// The deleted row is kept in the log with del_flg set to "on"; by _id it is index 1,
		// Second.
		assertEquals("on", Device.logRows().get(1).getAsString("del_flg"));
	}

	@Test
	public void aRowOpensItsDetailsAndTheirBackButtonClosesTheHistory() {
		Device.logRow("wm_payload", "1003", "play_date", "2026-12-03 10:00:00", "content_title", "Video then shop",
				"content_uri", "http://content.example.com/intro.mp4", "content_movie", "http://content.example.com/shop.html",
				"reserve_01", "8", "send_flg", "yes", "del_flg", "off");
		open();
		// Clicking the only row starts the details screen for a result, with content_movie passed
		// as content_uri2 and reserve_01 as the int launch_mode 8.
		list.performItemClick(row(0), 0, 0);
		ShadowActivity.IntentForResult details = shadowOf(history).getNextStartedActivityForResult();
		assertEquals(ContentDetailsInfoActivity.class.getName(), details.intent.getComponent().getClassName());
		assertEquals("http://content.example.com/intro.mp4", details.intent.getStringExtra("content_uri"));
		assertEquals("http://content.example.com/shop.html", details.intent.getStringExtra("content_uri2"));
		assertEquals("2026-12-03 10:00:00", details.intent.getStringExtra("play_date"));
		assertEquals("Video then shop", details.intent.getStringExtra("content_title"));
		assertEquals(8, details.intent.getIntExtra("launch_mode", 0));

		// Returning RESULT_OK from the details screen, as its back button does, finishes the
		// history screen too.
		shadowOf(history).receiveResult(details.intent, Activity.RESULT_OK, new Intent());
		assertTrue(history.isFinishing());
	}
}
