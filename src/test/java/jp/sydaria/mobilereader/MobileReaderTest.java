/*
 * Exercises the reader library's API directly, without an activity. It covers init, fetching and
 * checking the activation code, checking and sending user answers, reading a mark from an NV21
 * camera frame and looking up a payload on the linkage server. Calls return MR_ status codes.
 * getActivationCode and readWatermark return MR_NotInitialized before init. Content getters hold
 * values only after sendPayloadToServer returns MR_OK.
 */
package jp.sydaria.mobilereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import jp.co.telrinia.labelink_for_smartphone.Device;
import jp.co.telrinia.labelink_for_smartphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LinkageServer;

@RunWith(RobolectricTestRunner.class)
public class MobileReaderTest {

	private LinkageServer server;
	private SharedPreferences sp;
	private MobileReader reader;

	@Before
	public void setUp() throws Exception {
		server = Device.prepare();
		sp = Device.prefs();
		// A new reader for each test, uninitialised until init is called.
		reader = new MobileReader();
	}

	/** A 640x480 NV21 frame whose first bytes are the text, the rest zero. */
	static byte[] frame(String text) {
		// NV21 is a full-size Y plane plus an interleaved chroma plane of half that size, 1.5
		// bytes per pixel: 640 x 480 x 3 / 2 = 460800 bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		byte[] head = text.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(head, 0, frame, 0, head.length);
		return frame;
	}

	@Test
	public void activationCodeIsFetchedOnceAndNeedsTheNetwork() {
		assertEquals(MobileReader.MR_NotInitialized, reader.getActivationCode());
		assertEquals(MobileReader.MR_OK, reader.init(RuntimeEnvironment.getApplication()));
		// Right after init no code is stored yet, so the check fails.
		assertEquals(MobileReader.MR_ActivationCodeError, reader.checkActivationCode());

		// With no network the fetch fails with MR_LineConnectionError and stores nothing.
		Device.network(null);
		assertEquals(MobileReader.MR_LineConnectionError, reader.getActivationCode());
		assertEquals(0, sp.getInt("activation_code", 0));

		Device.network("MOBILE");
		assertEquals(MobileReader.MR_OK, reader.getActivationCode());
		int code = sp.getInt("activation_code", 0);
		assertTrue(code != 0);
		assertEquals("get_activ_code", server.commands().get(server.commands().size() - 1));
		assertEquals(MobileReader.MR_OK, reader.checkActivationCode());
		// Once a code is stored, a second fetch is refused as a duplicate and the stored code is
		// kept.
		assertEquals(MobileReader.MR_ActivationCodeDuplicationError, reader.getActivationCode());
		assertEquals(code, sp.getInt("activation_code", 0));
	}

	@Test
	public void userInfoIsCheckedStoredAndSent() {
		reader.init(RuntimeEnvironment.getApplication());
		String code = String.valueOf(Device.activationCode());
		// Rejected values are area 48 or -1, sex 3, age 8 and work 6. A rejected call stores
		// nothing and sends nothing, while the accepted call below uses 47, 2, 7 and 5.
		assertEquals(MobileReader.MR_UserInfoError, reader.sendUserInfo(48, 0, 0, 0));
		assertEquals(MobileReader.MR_UserInfoError, reader.sendUserInfo(0, 3, 0, 0));
		assertEquals(MobileReader.MR_UserInfoError, reader.sendUserInfo(0, 0, 8, 0));
		assertEquals(MobileReader.MR_UserInfoError, reader.sendUserInfo(0, 0, 0, 6));
		assertEquals(MobileReader.MR_UserInfoError, reader.sendUserInfo(-1, 0, 0, 0));
		assertEquals(0, reader.getUserInfoArea());
		assertNull(server.userAttributes(code));

		// A code the server does not know still returns MR_OK; the refusal only shows as flag 2.
		sp.edit().putInt("activation_code", 99999).commit();
		assertEquals(MobileReader.MR_OK, reader.sendUserInfo(3, 1, 1, 1));
		assertEquals(2, sp.getInt("user_info_regist_flg", 0));
		sp.edit().putInt("activation_code", Integer.parseInt(code)).commit();
		assertEquals(MobileReader.MR_OK, reader.sendUserInfo(47, 2, 7, 5));
		assertEquals(47, reader.getUserInfoArea());
		assertEquals(2, reader.getUserInfoSex());
		assertEquals(7, reader.getUserInfoAge());
		assertEquals(5, reader.getUserInfoWork());
		Map<String, String> answers = server.userAttributes(code);
		assertEquals("47", answers.get("area"));
		assertEquals("5", answers.get("job"));
		assertEquals(1, sp.getInt("user_info_regist_flg", 0));

		// Nothing listens on loopback port 1. The call still returns MR_OK and keeps area 1
		// locally, but records flag 2.
		System.setProperty("linkage.server", "http://127.0.0.1:1");
		assertEquals(MobileReader.MR_OK, reader.sendUserInfo(1, 1, 1, 1));
		assertEquals(1, reader.getUserInfoArea());
		assertEquals(2, sp.getInt("user_info_regist_flg", 0));
	}

	@Test
	public void readWatermarkKeepsOnlyAMarkOfRegionTwo() {
		// Covers the failure statuses: uninitialised, zero width, null frame, no mark, a mark of
		// another region and a buffer far smaller than a 640x480 frame. A valid WM2 mark then
		// returns MR_OK.
		assertEquals(MobileReader.MR_NotInitialized, reader.readWatermark(frame("WM2:1001"), 640, 480, 17));
		reader.init(RuntimeEnvironment.getApplication());
		assertEquals(MobileReader.MR_UnsupportedValue, reader.readWatermark(null, 0, 480, 17));
		assertEquals(MobileReader.MR_UnableToAccessBitmap, reader.readWatermark(null, 640, 480, 17));
		assertEquals(MobileReader.MR_NotPayload, reader.readWatermark(frame("nothing"), 640, 480, 17));
		assertEquals(MobileReader.MR_NotPayload, reader.readWatermark(frame("WM3:1001"), 640, 480, 17));
		assertEquals(MobileReader.MR_GeneralError, reader.readWatermark(new byte[100], 640, 480, 17));
		// The failed reads leave no payload to send, so sending reports MR_InvalidDetect.
		assertEquals(MobileReader.MR_InvalidDetect, reader.sendPayloadToServer());
		assertEquals(MobileReader.MR_OK, reader.readWatermark(frame("WM2:1001"), 640, 480, 17));
	}

	@Test
	public void sendPayloadToServerMapsTheServersAnswers() {
		reader.init(RuntimeEnvironment.getApplication());
		reader.readWatermark(frame("WM2:1003"), 640, 480, 17);
		// Without an activation code, sending is refused first; after one is fetched, a missing
		// network gives MR_LineConnectionError.
		assertEquals(MobileReader.MR_ActivationCodeError, reader.sendPayloadToServer());
		assertEquals(MobileReader.MR_OK, reader.getActivationCode());
		Device.network(null);
		assertEquals(MobileReader.MR_LineConnectionError, reader.sendPayloadToServer());
		Device.network("WIFI");

		// A successful lookup fills every content getter and logs the payload on the server.
		assertEquals(MobileReader.MR_OK, reader.sendPayloadToServer());
		assertEquals("C1003", reader.getContentID());
		assertEquals("Video then shop", reader.getContentTitle());
		assertEquals("http://content.example.com/intro.mp4", reader.getFirstContentURI());
		assertEquals("http://content.example.com/shop.html", reader.getSecondContentURI());
		assertTrue(reader.getShowDetail());
		assertEquals(MobileReader.MR_LAUNCH_MODE_MOVIE_TO_OUTBROWSE, reader.getLaunchMode());
		assertEquals("2099-12-31", reader.getExpirationDate());
		List<Map<String, String>> logs = server.logs();
		assertEquals("1003", logs.get(logs.size() - 1).get("wm_payload"));

		reader.readWatermark(frame("WM2:9999"), 640, 480, 17);
		// Unknown, expired and refused payloads each map to their own status, and a failed lookup
		// clears the content ID left by the earlier success.
		assertEquals(MobileReader.MR_NotPayload, reader.sendPayloadToServer());
		reader.readWatermark(frame("WM2:2001"), 640, 480, 17);
		assertEquals(MobileReader.MR_ExpiredPayload, reader.sendPayloadToServer());
		reader.readWatermark(frame("WM2:3001"), 640, 480, 17);
		assertEquals(MobileReader.MR_InvalidPayloadGroup, reader.sendPayloadToServer());
		assertNull(reader.getContentID());
	}

	@Test
	public void aDetectionWithoutAnActivationCodeIsStoredAsUnsent() {
		CommonActivity common = new CommonActivity();
		common.init(RuntimeEnvironment.getApplication());
		// registerDetectPayload returns yes even though no code is stored, and keeps the row
		// marked send_flg no.
		assertEquals("yes", common.registerDetectPayload(1001, true));
		List<ContentValues> rows = Device.logRows();
		assertEquals(1, rows.size());
		assertEquals("no", rows.get(0).getAsString("send_flg"));
	}

	@Test
	public void versionCallsAndTheAppsName() {
		assertEquals("1.2.1", MobileReader.getVersion());
		assertEquals("20131016s", MobileReader.getBuildNumber());
		assertEquals("SATO-SANKEI", MobileReader.getDeveloperName());
		// getAppName gives the application's app_name string resource.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), MobileReader.getAppName());
	}
}
