/*
 * Shows a splash image chosen by display size, then after a delay opens EULAActivity and closes
 * itself. The delay is 1000 ms while the init_flg preference is unset or false, and 2000 ms once
 * it is true. mExitHandler and mExitRunnable are shared by delayedExit, which posts the runnable,
 * and onPause, which cancels it. The move to the next screen therefore happens only if the splash
 * stays in the foreground for the whole delay. For 1080 and 1200 screens, the image is decoded by
 * hand, with a retry and a smaller fallback when memory runs out.
 */
package jp.co.telrinia.labelink_for_smartphone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

public class StartActivity extends Activity {
  private final int SPLASH_TIME_INIT    = 1000;    /* ミリ秒で指定 */
  private final int SPLASH_TIME         = 2000;    /* ミリ秒で指定 */
  /**
   * The Handler is created while the activity is built on the main thread, so the posted runnable
   * runs on the UI thread and may start activities.
   */
  private Handler mExitHandler          = new Handler();
    
/**
 * onCreate
 *
 * @return なし
 */
    @Override
    public void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        
        setContentView(R.layout.start_view);

		// get screen size 
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay(); 
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int display_size_width = display.getWidth();
		int display_size_height = display.getHeight();

		// The checks run in order: exact 480x800 or 480x854 pairs first, then any side equal to
		// 540, 640, 600, 720, 800, 1080 or 1200. For example, 800x1280 gets default_800 and
		// 1200x1920 gets default_1200. Any other size falls through to default_640.
		ImageView iv = (ImageView)findViewById(R.id.ImageStartView);

		// 画面サイズに合わせて起動画像を選択する（大きな画像はメモリ不足時に縮小版へ切り替え）
		if ((display_size_width == 480 && display_size_height == 800) || (display_size_width == 800 && display_size_height == 480)) {
			iv.setBackgroundResource(R.drawable.default_480_800);
		}else if ((display_size_width == 480 && display_size_height == 854) || (display_size_width == 854 && display_size_height == 480)) {
			iv.setBackgroundResource(R.drawable.default_480_854);
		}else if (display_size_width == 540 || display_size_height == 540) {
			iv.setBackgroundResource(R.drawable.default_540);
		}else if (display_size_width == 640 || display_size_height == 640) {
			iv.setBackgroundResource(R.drawable.default_640);
		}else if (display_size_width == 600 || display_size_height == 600) {
			iv.setBackgroundResource(R.drawable.default_600);
		}else if (display_size_width == 720 || display_size_height == 720) {
			iv.setBackgroundResource(R.drawable.default_720);
		}else if (display_size_width == 800 || display_size_height == 800) {
			iv.setBackgroundResource(R.drawable.default_800);
		}else if (display_size_width == 1080 || display_size_height == 1080) {
			// The decode is tried once. On OutOfMemoryError, a garbage collection is requested and
			// the same image is tried again. If that also fails, the smaller default_720 image is
			// used.
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeResource( getResources() , R.drawable.default_1080);
			}
			catch (OutOfMemoryError e) {
				System.gc();
				try {
					bitmap = BitmapFactory.decodeResource( getResources() , R.drawable.default_1080);
				}
				catch (OutOfMemoryError e1) {
					bitmap = BitmapFactory.decodeResource( getResources() , R.drawable.default_720);
				}
			}
			// These large-screen branches set the decoded bitmap as the view's image, while the
			// smaller sizes set a drawable as its background.
			iv.setImageBitmap(bitmap);
		}else if (display_size_width == 1200 || display_size_height == 1200) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeResource( getResources() , R.drawable.default_1200);
			}
			catch (OutOfMemoryError e) {
				System.gc();
				try {
					bitmap = BitmapFactory.decodeResource( getResources() , R.drawable.default_1200);
				}
				catch (OutOfMemoryError e1) {
					bitmap = BitmapFactory.decodeResource( getResources() , R.drawable.default_720);
				}
			}
			iv.setImageBitmap(bitmap);
		}else {
			iv.setImageResource(R.drawable.default_640);
		}

        // Scheduling is done last, after the image is in place.
        delayedExit();
    }

@Override
public void onStart(){
    super.onStart();
}
 

@Override
public void onResume(){
    super.onResume();
}

/**
 * goToNextActivity
 * 遷移先アクティビティ起動後、自身のアクティビティを終了する
 * 
 * @param  なし
 * @return なし
 */ 
private void goToNextActivity(){
	Intent nextActivity = new Intent( this, EULAActivity.class );
	// CLEAR_TOP clears any activities above an existing EULAActivity in the task. finish() then
	// takes the splash off the back stack, so Back from the next screen does not return here.
	nextActivity.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	startActivity( nextActivity );
	finish();
}
 
/**
 * The same Runnable instance must be used both to post and to remove, because removeCallbacks only
 * cancels a matching instance.
 */
private Runnable mExitRunnable = new Runnable(){
        public void run(){
            goToNextActivity();
        }
};

/**
 * delayedExit
 * 一定時間後に次のアクティビティへ遷移するためにHandlerを起動する
 * 
 * @param  なし
 * @return なし
 */
private void delayedExit(){
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( this );
    // This activity reads init_flg but never writes it, so it only picks the shorter or longer
    // delay.
    boolean isInit = sp.getBoolean(getString(R.string.init_flg), false);
    if(!isInit) {
        mExitHandler.postDelayed(mExitRunnable, SPLASH_TIME_INIT);
    }
    else {
        mExitHandler.postDelayed(mExitRunnable, SPLASH_TIME);
    }
}

/**
 * onPause
 * アクティビティが制御を失ったら、Handlerを止めて自身を終了する
 * 
 * @param  なし
 * @return なし
 */
public void onPause(){
        super.onPause();
        if(mExitHandler!=null){
                // Removing the pending runnable stops the jump to EULAActivity after the user has
                // left the screen.
                mExitHandler.removeCallbacks(mExitRunnable);
        }
        // Finishing here matters because onCreate is the only place that schedules the exit. A
        // splash resumed later would have nothing pending and would stay on screen.
        finish();
}
}
