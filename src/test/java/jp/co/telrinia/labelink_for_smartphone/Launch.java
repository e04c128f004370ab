package jp.co.telrinia.labelink_for_smartphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see the README): launches StartActivity under Robolectric, the app's host
 * here, with the stand-in linkage server, and lets the app run, following each screen it opens
 * until none opens for five seconds. Each screen and dialog it reaches is written to
 * target/screens/ as a PNG. Not one of the tests: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	private int shots;

	@Test
	public void run() throws Exception {
		System.out.println("linkage server stand-in on port " + Device.prepare().port());
		Activity current = Robolectric.buildActivity(StartActivity.class).setup().get();
		shot(current.getWindow().getDecorView(), current.getLocalClassName());
		Dialog shown = null;
		for (int quiet = 0; quiet < 50; quiet++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> screen =
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				current = Robolectric.buildActivity(screen, next).setup().get();
				shot(current.getWindow().getDecorView(), current.getLocalClassName());
				quiet = 0;
			} else if (next != null) {
				System.out.println("handed to the device: " + next);
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog != shown && dialog.isShowing()) {
				shown = dialog;
				shot(dialog.getWindow().getDecorView(), "dialog");
				quiet = 0;
			}
		}
	}

	private void shot(View view, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		File file = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
