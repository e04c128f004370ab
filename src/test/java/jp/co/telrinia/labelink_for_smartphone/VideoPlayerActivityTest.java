/*
 * Checks the video player, which is started with a URI to play, a second URI and a launch mode.
 * The tests fire the VideoView's prepared, completion and error listeners by hand through its
 * shadow. In mode 8, when playback ends the player opens the second URI with a view intent and
 * finishes. In mode 3 it stays open. After an error it shows a message and closes on OK without
 * opening anything.
 */
package jp.co.telrinia.labelink_for_smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	private static VideoPlayerActivity play(int mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
		// content_uri is played; content_uri2 is only opened after completion, and only in mode 8.
		intent.putExtra("content_uri", "http://content.example.com/intro.mp4");
		intent.putExtra("content_uri2", "http://content.example.com/shop.html");
		intent.putExtra("launch_mode", mode);
		return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
	}

	@Test
	public void modeEightOpensTheSecondUriWhenTheVideoEnds() {
		VideoPlayerActivity player = play(8);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_player));
		assertEquals("http://content.example.com/intro.mp4", video.getVideoPath());
		// The prepared callback must start playback.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Completion in mode 8 sends ACTION_VIEW with content_uri2 as data and finishes the
		// player.
		video.getOnCompletionListener().onCompletion(null);
		Intent next = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://content.example.com/shop.html", next.getDataString());
		assertTrue(player.isFinishing());
	}

	@Test
	public void modeThreeStaysWhenTheVideoEnds() {
		VideoPlayerActivity player = play(3);
		shadowOf((VideoView) player.findViewById(R.id.video_player)).getOnCompletionListener().onCompletion(null);
		assertNull(shadowOf(player).getNextStartedActivity());
		assertFalse(player.isFinishing());
	}

	@Test
	public void aPlayErrorShowsItsMessageAndCloses() {
		VideoPlayerActivity player = play(8);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_player));
		// After an error, a later completion callback must not open the second URI; OK on the
		// error dialog closes the player.
		video.getOnErrorListener().onError(null, 1, 0);
		video.getOnCompletionListener().onCompletion(null);
		assertNull(shadowOf(player).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.message_server_error_not_movie), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isFinishing());
	}
}
