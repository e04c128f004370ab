/*
 * Drives the reading screen with a shadow camera: frames whose first bytes hold mark text go to
 * the preview callback, and the tests check the mark image, the sound, the dialogs and the
 * activity started once the linkage server answers. Each open() replaces the shared controller,
 * main and camera fields, so tests that reopen within one run call controller.pause().stop()
 * first.
 */
package jp.co.telrinia.labelink_for_smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private SharedPreferences sp;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private Camera camera;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		sp = Device.prefs();
	}

	/** Opens the reading screen on a camera with these flash modes, and starts its preview. */
	private void open(String... flashModes) {
		// Only create and start run here, so the camera's supported flash modes are set before the
		// screen is resumed and made visible.
		controller = Robolectric.buildActivity(MainActivity.class).create().start();
		main = controller.get();
		// mCamera is private, so it is read by reflection to reach the camera the screen opened.
		camera = ReflectionHelpers.getField(main, "mCamera");
		shadowOf(camera.getParameters()).setSupportedFlashModes(flashModes);
		controller.postCreate(null).resume().visible();
		main.surfaceChanged(null, 0, 640, 480);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the camera a 640x480 NV21 frame that begins with the text, and lets the screen react. */
	private void frame(String text) {
		// 640x480 at 12 bits per pixel needs 460800 bytes; everything after the text stays zero.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		byte[] head = text.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(head, 0, frame, 0, head.length);
		shadowOf(camera).invokePreviewCallback(frame);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the reading screen has started something, or 5 s have passed. */
	private Intent waitForStart() throws InterruptedException {
		// The real 10 ms sleeps let wall-clock time pass between idles, so the 500 rounds wait
		// about five seconds before giving up with null.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(10);
		}
		return null;
	}

	private int markAlpha() {
		return ((ImageView) main.findViewById(R.id.ImageView03)).getImageAlpha();
	}

	/** A read of that payload, past the mark's display time, with the first-read notice already agreed. */
	private void read(String payload) {
		// Setting init_detect_flg first skips the first-read notice, and the 1500 ms idle passes
		// the mark's display time, so the read goes on to the server.
		sp.edit().putBoolean("init_detect_flg", true).commit();
		open("off");
		frame("WM2:" + payload);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	private String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aFirstReadShowsTheMarkAsksThenOpensTheBrowser() throws Exception {
		open("off");
		// Opening the screen has already fetched a non-zero activation code and stored it in
		// preferences.
		assertNotEquals(0, sp.getInt("activation_code", 0));
		assertEquals(0, markAlpha());

		frame("WM2:1001");
		// A WM2 mark shows the mark image at full alpha and plays silkyalert at once; the notice
		// appears only at exactly 1500 ms, as the 1499 then 1 ms idles show, and the preview has
		// stopped by then.
		assertEquals(255, markAlpha());
		assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.silkyalert));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.message_init_detect), shadowOf(notice).getMessage());
		assertFalse(shadowOf(camera).isPreviewing());

		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent browser = waitForStart();
		assertTrue(sp.getBoolean("init_detect_flg", false));
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://content.example.com/catalogue.html", browser.getDataString());
	}

	@Test
	public void cancellingTheFirstReadNoticeResumesReading() {
		open("off");
		frame("WM2:1001");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sp.getBoolean("init_detect_flg", false));
		// Cancelling leaves init_detect_flg unset, restarts the preview, hides the mark again and
		// starts nothing.
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(0, markAlpha());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void videoContentOpensThePlayerWithBothUrisAndTheMode() throws Exception {
		read("1003");
		Intent player = waitForStart();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("http://content.example.com/intro.mp4", player.getStringExtra("content_uri"));
		assertEquals("http://content.example.com/shop.html", player.getStringExtra("content_uri2"));
		assertEquals(8, player.getExtras().getInt("launch_mode"));
	}

	@Test
	public void refusedPayloadsEndAsTheServerSays() {
		// Payloads 2001 and 3001 each end in their own refusal message; after the not-app message,
		// OK restarts the preview.
		read("2001");
		assertEquals(main.getString(R.string.message_server_error_expired_payload), dialogMessage());
		controller.pause().stop();

		read("3001");
		assertEquals(main.getString(R.string.message_server_error_not_app), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(camera).isPreviewing());
		controller.pause().stop();

		// Resetting the dialog record lets the null check tell that payload 9999 shows no dialog
		// at all; it also starts nothing and leaves the preview running.
		ShadowAlertDialog.reset();
		read("9999");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void withoutNetworkTheReadShowsTheNetworkMessage() {
		open("off");
		// The network is removed after the screen opens, so opening is unaffected and only the
		// read meets the missing network.
		Device.network(null);
		frame("WM2:1001");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(main.getString(R.string.message_network_error), dialogMessage());
	}

	@Test
	public void framesWithoutAMarkOfRegionTwoKeepReading() {
		open("off");
		// Neither a frame without mark text nor one beginning WM3 instead of WM2 shows the mark or
		// a dialog, even after 2 s.
		frame("no mark here");
		frame("WM3:1001");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, markAlpha());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void thePreviewTakesTheFirstSizeOfTheScreensShapeAndNoOther() {
		open("off");
		assertEquals(640, camera.getParameters().getPreviewSize().width);
		controller.pause().stop();
		// On a 360x480 dp screen the expected preview width is 320 instead of 640.
		RuntimeEnvironment.setQualifiers("w360dp-h480dp");
		open("off");
		assertEquals(320, camera.getParameters().getPreviewSize().width);
	}

	@Test
	public void theLedButtonTogglesTheTorchWhereTheCameraHasOne() {
		open("off", "torch");
		ImageView led = main.findViewById(R.id.imageButton01);
		assertEquals(R.drawable.led_off, shadowOf(led.getDrawable()).getCreatedFromResId());
		led.performClick();
		assertEquals("torch", camera.getParameters().getFlashMode());
		assertEquals(R.drawable.led_on, shadowOf(led.getDrawable()).getCreatedFromResId());
		led.performClick();
		assertEquals("off", camera.getParameters().getFlashMode());
		assertEquals(R.drawable.led_off, shadowOf(led.getDrawable()).getCreatedFromResId());

		// With the torch on, pausing the screen sets the flash back to off.
		led.performClick();
		controller.pause();
		assertEquals("off", camera.getParameters().getFlashMode());
	}

	@Test
	public void aCameraWithoutTorchLeavesTheLedButtonUnwired() {
		// Without "torch" among the modes the button gets no drawable and a tap does not turn the
		// torch on.
		open("auto", "on", "off");
		ImageView led = main.findViewById(R.id.imageButton01);
		led.performClick();
		assertNull(led.getDrawable());
		assertNotEquals("torch", camera.getParameters().getFlashMode());
	}

	@Test
	public void theMenuOpensTheAgreementCheckAndTheHowToPages() {
		open("off");
		// item01 starts the agreement screen in check mode, eula_kind 1, and item02 starts
		// HowtoActivity.
		shadowOf(main).clickMenuItem(R.id.item01);
		Intent check = shadowOf(main).getNextStartedActivity();
		assertEquals(EULAActivity.class.getName(), check.getComponent().getClassName());
		assertEquals(1, check.getIntExtra("eula_kind", 0));
		shadowOf(main).clickMenuItem(R.id.item02);
		assertEquals(HowtoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
