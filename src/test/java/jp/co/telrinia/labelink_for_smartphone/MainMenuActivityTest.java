/*
 * Checks the main menu screen under Robolectric against the linkage server returned by
 * Device.prepare. On start-up the menu gets an activation code, re-sends user answers whose last
 * registration failed and uploads unsent log rows. Its four buttons open the reader, history,
 * user-info and help screens. Each test writes SharedPreferences and log rows before building the
 * activity, because the start-up work runs inside setup(). The results are then read back from the
 * preferences, the server's records and the stored rows.
 */
package jp.co.telrinia.labelink_for_smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.LinkageServer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	/**
	 * Server handle from Device.prepare; the assertions read what the activity sent through
	 * userAttributes, logs and commands.
	 */
	private LinkageServer server;
	private SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		// Called before each test; the returned server and the preferences below are what every
		// assertion reads.
		server = Device.prepare();
		sp = Device.prefs();
	}

	@Test
	public void startUpCheckGetsACodeResendsFailedUserInfoAndUnsentLogs() {
		// init_flg must be set for start-up to talk to the server, as the next test shows. Flag 2
		// marks a failed user-info send, which start-up must retry with these four stored answers.
		sp.edit().putBoolean("init_flg", true).putInt("user_info_regist_flg", 2)
				.putInt("area", 13).putInt("sex", 2).putInt("age", 3).putInt("work", 1).commit();
		// One unsent row (send_flg no); after start-up it must reach the server tagged with the
		// new code and be switched to yes.
		Device.logRow("wm_payload", "1001", "play_date", "2026-12-01 10:00:00", "content_title", "Spring catalogue",
				"send_flg", "no", "del_flg", "off");

		Robolectric.buildActivity(MainMenuActivity.class).setup();

		// 0 is the default for an absent key, so any other value proves start-up fetched and
		// stored a code.
		String code = String.valueOf(sp.getInt("activation_code", 0));
		assertNotEquals("0", code);
		Map<String, String> answers = server.userAttributes(code);
		assertEquals("13", answers.get("area"));
		assertEquals("2", answers.get("sex"));
		assertEquals("3", answers.get("age"));
		// The stored work answer reaches the server under the name job, not work.
		assertEquals("1", answers.get("job"));
		// The flag moves from 2 to 1 once the retried send succeeds.
		assertEquals(1, sp.getInt("user_info_regist_flg", 0));
		List<Map<String, String>> logs = server.logs();
		// The newest server log is last, so the resent row is read from the end.
		Map<String, String> log = logs.get(logs.size() - 1);
		assertEquals("1001", log.get("wm_payload"));
		assertEquals(code, log.get("activation_code"));
		assertEquals("yes", Device.logRows().get(0).getAsString("send_flg"));
	}

	@Test
	public void startUpCheckWaitsForTheAgreementAndKeepsAStoredCode() {
		// Command count before a launch with init_flg unset; that launch must add none and store
		// no code.
		int before = server.commands().size();
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		assertEquals(before, server.commands().size());
		assertEquals(0, sp.getInt("activation_code", 0));

		// With the flag set and a code already stored, the launch keeps 4242 and sends no
		// get_activ_code command.
		sp.edit().putBoolean("init_flg", true).putInt("activation_code", 4242).commit();
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		assertEquals(4242, sp.getInt("activation_code", 0));
		assertFalse(server.commands().subList(before, server.commands().size()).contains("get_activ_code"));
	}

	@Test
	public void buttonsOpenTheReaderHistoryUserInfoAndHelp() {
		// A 540dp-wide screen must select the background_540 drawable.
		RuntimeEnvironment.setQualifiers("w540dp-h960dp-mdpi");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		ImageView back = menu.findViewById(R.id.ImageBackgroundView);
		assertEquals(R.drawable.background_540, shadowOf(back.getBackground()).getCreatedFromResId());
		ShadowActivity shadow = shadowOf(menu);

		// The first tap, with init_read_flg unset, shows a one-time notice instead of starting
		// MainActivity. Accepting it sets the flag and starts the reader, and later taps start the
		// reader at once.
		menu.findViewById(R.id.mainmenu_button1).performClick();
		assertNull(shadow.getNextStartedActivity());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.message_init_wm_read), shadowOf(notice).getMessage());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Drains the main looper so the work posted by the dialog click runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sp.getBoolean("init_read_flg", false));
		assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.mainmenu_button1).performClick();
		assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		menu.findViewById(R.id.mainmenu_button2).performClick();
		assertEquals(HistoryListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		menu.findViewById(R.id.mainmenu_button3).performClick();
		// User info is started for a result, with request code 3 and userinfo_kind 1, unlike the
		// plain starts of the other buttons.
		ShadowActivity.IntentForResult userInfo = shadow.getNextStartedActivityForResult();
		assertEquals(UserInfoActivity.class.getName(), userInfo.intent.getComponent().getClassName());
		assertEquals(1, userInfo.intent.getIntExtra("userinfo_kind", 0));
		assertEquals(3, userInfo.requestCode);

		menu.findViewById(R.id.mainmenu_button4).performClick();
		assertEquals(HelpMenuActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
