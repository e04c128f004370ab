/*
 * Builds ContentDetailsInfoActivity with the extras the history list passes, then checks which
 * images its buttons show and what each tap starts: the video player, a browser VIEW intent,
 * nothing with an alert, or a finish with RESULT_OK. Each open() replaces the shared details
 * field, so image() and play() always act on the latest screen.
 */
package jp.co.telrinia.labelink_for_smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentDetailsInfoActivityTest {

	private static final String VIDEO = "http://content.example.com/intro.mp4";
	private static final String PAGE = "http://content.example.com/shop.html";

	private ContentDetailsInfoActivity details;

	@Before
	public void setUp() throws Exception {
		// Device.prepare deletes the detection log and installs an active WIFI network before each
		// test, and points the app at the local linkage server.
		Device.prepare();
	}

	/**
	 * The second URI is always PAGE; only the first URI and the launch mode vary, and together
	 * they choose the button images and targets.
	 */
	private void open(String uri, int mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentDetailsInfoActivity.class);
		intent.putExtra("content_uri", uri);
		intent.putExtra("content_uri2", PAGE);
		intent.putExtra("play_date", "2026-12-03 10:00:00");
		intent.putExtra("content_title", "Video then shop");
		intent.putExtra("launch_mode", mode);
		details = Robolectric.buildActivity(ContentDetailsInfoActivity.class, intent).setup().get();
	}

	private int image(int button) {
		// Returns the drawable resource id the button's background was created from, so tests
		// compare resource ids rather than pixels.
		return shadowOf(details.findViewById(button).getBackground()).getCreatedFromResId();
	}

	/** Taps the main button and returns what it started, or null. */
	private Intent play() {
		details.findViewById(R.id.button_movieplay).performClick();
		// getNextStartedActivity removes the intent it returns, so each tap's result is read once
		// and a tap that starts nothing gives null.
		return shadowOf(details).getNextStartedActivity();
	}

	private void assertPlayer(Intent started, int mode) {
		assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(VIDEO, started.getStringExtra("content_uri"));
		assertEquals(PAGE, started.getStringExtra("content_uri2"));
		assertEquals(mode, started.getIntExtra("launch_mode", -1));
	}

	/**
	 * A browser launch is checked only by its VIEW action and data URI; unlike assertPlayer, no
	 * component class is expected.
	 */
	private static void assertBrowser(Intent started, String uri) {
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(uri, started.getDataString());
	}

	@Test
	public void showsDateAndTitleAndModeEightPlaysOrSkipsToTheSecondUri() {
		open(VIDEO, 8);
		assertEquals("2026-12-03 10:00:00", ((android.widget.TextView) details.findViewById(R.id.textView_wm_play_date)).getText().toString());
		assertEquals("Video then shop", ((android.widget.TextView) details.findViewById(R.id.textView_content_title)).getText().toString());
		assertEquals(R.drawable.button_image_movie_play, image(R.id.button_movieplay));
		// In mode 8 the second button shows the skip image and opens the second URI in the
		// browser, while the main button still starts the player.
		assertEquals(R.drawable.button_image_movie_skip, image(R.id.button_webaccess));
		assertPlayer(play(), 8);
		details.findViewById(R.id.button_webaccess).performClick();
		assertBrowser(shadowOf(details).getNextStartedActivity(), PAGE);
	}

	@Test
	public void eachLaunchModePlaysOrBrowses() {
		// Mode 0 with a video URI shows the play image and hides the second button; the same mode
		// with a page URI shows the browser image and browses instead.
		open(VIDEO, 0);
		assertEquals(R.drawable.button_image_play, image(R.id.button_movieplay));
		assertEquals(View.GONE, details.findViewById(R.id.button_webaccess).getVisibility());
		assertPlayer(play(), 0);

		open(PAGE, 0);
		assertEquals(R.drawable.button_image_browser, image(R.id.button_movieplay));
		assertBrowser(play(), PAGE);

		open(PAGE, 2);
		assertEquals(R.drawable.button_image_browser, image(R.id.button_movieplay));
		assertBrowser(play(), PAGE);

		open(VIDEO, 3);
		assertEquals(R.drawable.button_image_play, image(R.id.button_movieplay));
		assertPlayer(play(), 3);
	}

	@Test
	public void noNetworkNoUriAndAnEmptyUriEachGetTheirMessage() {
		// A null URI, an empty URI and a missing network each end with nothing started and their
		// own alert message, read from the latest dialog after each tap.
		open(null, 2);
		assertNull(play());
		assertEquals(details.getString(R.string.message_server_error_not_movie),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		open("", 2);
		assertNull(play());
		assertEquals(details.getString(R.string.message_url_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		Device.network(null);
		// The URI here is valid, so only the missing network differs from the cases above.
		open(PAGE, 2);
		assertNull(play());
		assertEquals(details.getString(R.string.message_network_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void theBackButtonReturnsOk() {
		open(PAGE, 2);
		details.findViewById(R.id.button_tomainmenu).performClick();
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
	}
}
