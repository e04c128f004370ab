/*
 * Checks the user-answer form. Each list pick is written to SharedPreferences at once and shown on
 * its button. Saving sends area, sex, age and work to the linkage server and records the outcome
 * in user_info_regist_flg, 1 for success and 2 for failure. Cancelling writes back the values the
 * screen opened with. The screen is opened with an Intent carrying userinfo_kind, which changes
 * the save message and what follows the save.
 */
package jp.co.telrinia.labelink_for_smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import java.time.Duration;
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
public class UserInfoActivityTest {

	private LinkageServer server;
	private SharedPreferences sp;
	private String code;

	@Before
	public void setUp() throws Exception {
		server = Device.prepare();
		sp = Device.prefs();
		// Code the server's userAttributes lookup is keyed by, kept as a string for those lookups.
		code = String.valueOf(Device.activationCode());
	}

	private static UserInfoActivity open(int kind) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
		intent.putExtra("userinfo_kind", kind);
		// Built through setup(), so the form is created, started and resumed before any pick.
		return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
	}

	/** Taps the button and picks that entry of the list it opens. */
	private static void pick(UserInfoActivity info, int button, int item) {
		info.findViewById(button).performClick();
		// clickOnItem selects by list position and idle lets the pick's handler store the value
		// before the next step.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String label(UserInfoActivity info, int button) {
		return ((Button) info.findViewById(button)).getText().toString();
	}

	@Test
	public void picksAreStoredAtOnceAndSaveRegistersThemWithTheServer() {
		// Kind 0 is the first-time flow: after saving, OK opens the main menu.
		UserInfoActivity info = open(0);
		// List positions map straight to stored values: item 13 of the area list is stored as area
		// 13.
		pick(info, R.id.button1, 13);
		pick(info, R.id.button2, 2);
		pick(info, R.id.button3, 3);
		pick(info, R.id.button4, 4);
		// button7 sets the location permission; item 1 stores location 1.
		pick(info, R.id.button7, 1);
		assertEquals(13, sp.getInt("area", 0));
		assertEquals("東京都", label(info, R.id.button1));
		assertEquals("女性", label(info, R.id.button2));
		assertEquals("30代", label(info, R.id.button3));
		assertEquals("学生", label(info, R.id.button4));
		assertEquals(1, sp.getInt("location", 0));
		assertEquals("許可する", label(info, R.id.button7));

		info.findViewById(R.id.button5).performClick();
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(info.getString(R.string.user_info_regist_ok), shadowOf(saved).getMessage());
		// Idling 70 ms lets the save's server exchange finish before the server and the flag are
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
		Map<String, String> answers = server.userAttributes(code);
		assertEquals("13", answers.get("area"));
		assertEquals("2", answers.get("sex"));
		assertEquals("3", answers.get("age"));
		// Work is sent under the name job; pick 4 arrives as 4.
		assertEquals("4", answers.get("job"));
		assertEquals(1, sp.getInt("user_info_regist_flg", 0));

		saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(info.isFinishing());
		assertEquals(MainMenuActivity.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void saveRecordsAFailureWhenTheServerRefusesOrCannotBeReached() {
		// A code the server does not accept makes the save fail, recorded as flag 2.
		sp.edit().putInt("activation_code", 99999).commit();
		open(1).findViewById(R.id.button5).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
		assertEquals(2, sp.getInt("user_info_regist_flg", 0));

		// The flag is cleared so the second case must set its own 2, this time because nothing
		// listens on loopback port 1.
		sp.edit().remove("user_info_regist_flg").commit();
		System.setProperty("linkage.server", "http://127.0.0.1:1");
		UserInfoActivity info = open(1);
		info.findViewById(R.id.button5).performClick();
		// Kind 1 shows the update message, and it is already up before the looper is idled and the
		// send's outcome is known.
		assertEquals(info.getString(R.string.user_info_update_ok),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
		assertEquals(2, sp.getInt("user_info_regist_flg", 0));
	}

	@Test
	public void cancelRollsEveryPickBack() {
		// Values the screen opens with; cancel must restore all of them after each is changed.
		sp.edit().putInt("area", 1).putInt("sex", 1).putInt("age", 1).putInt("work", 1).putInt("location", 0).commit();
		UserInfoActivity info = open(1);
		assertEquals("北海道", label(info, R.id.button1));
		pick(info, R.id.button1, 47);
		pick(info, R.id.button2, 2);
		pick(info, R.id.button3, 7);
		pick(info, R.id.button4, 5);
		pick(info, R.id.button7, 1);

		// button6 is cancel: it restores the five values and finishes without starting another
		// screen.
		info.findViewById(R.id.button6).performClick();
		assertEquals(1, sp.getInt("area", 0));
		assertEquals(1, sp.getInt("sex", 0));
		assertEquals(1, sp.getInt("age", 0));
		assertEquals(1, sp.getInt("work", 0));
		assertEquals(0, sp.getInt("location", 0));
		assertTrue(info.isFinishing());
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
