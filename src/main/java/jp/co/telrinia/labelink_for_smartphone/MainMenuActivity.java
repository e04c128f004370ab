/*
 * Builds the main menu screen, chooses a background image from the display's pixel size and wires
 * four buttons to handlers that open other screens of the app. Each target activity is named by a
 * class name built from this class's package. Button 1 first shows a one-time notice and opens
 * MainActivity only after OK is pressed, saving a flag in the shared preferences held in sp.
 * Button 3 starts UserInfoActivity for a result. Once the buttons are set up, onCreate ends by
 * calling initCheck.
 */
package jp.co.telrinia.labelink_for_smartphone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

public class MainMenuActivity extends CommonActivity {

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		
		setContentView(R.layout.mainmenu_view);
		
		// get screen size 
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay(); 
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Width and height follow the current orientation, so the paired checks below accept both
		// portrait and landscape, such as 480x800 and 800x480.
		int display_size_width = display.getWidth();
		int display_size_height = display.getHeight();

		// 画面サイズに合わせて背景画像を選択する
		ImageView iv = (ImageView)findViewById(R.id.ImageBackgroundView);

		// Exact pairs are tested first. The later branches match when either side equals the
		// value, and they are tried in order, so a 720x1280 screen gets background_720 and a
		// 1080x1920 screen gets background_1080.
		if ((display_size_width == 480 && display_size_height == 800) || (display_size_width == 800 && display_size_height == 480)) {
			iv.setBackgroundResource(R.drawable.background_480_800);
		}else if ((display_size_width == 480 && display_size_height == 854) || (display_size_width == 854 && display_size_height == 480)) {
			iv.setBackgroundResource(R.drawable.background_480_854);
		}else if (display_size_width == 540 || display_size_height == 540) {
			iv.setBackgroundResource(R.drawable.background_540);
		}else if (display_size_width == 640 || display_size_height == 640) {
			iv.setBackgroundResource(R.drawable.background_640);
		}else if (display_size_width == 600 || display_size_height == 600) {
			iv.setBackgroundResource(R.drawable.background_600);
		}else if (display_size_width == 720 || display_size_height == 720) {
			iv.setBackgroundResource(R.drawable.background_720);
		}else if (display_size_width == 1080 || display_size_height == 1080) {
			iv.setBackgroundResource(R.drawable.background_1080);
		}else {
			// Screens matching no branch, such as 800x1280, fall back to the 640 background.
			iv.setBackgroundResource(R.drawable.background_640);
		}

		Button btn_01 = (Button) findViewById(R.id.mainmenu_button1);
		btn_01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button01_OnClick();
			}
		});

		Button btn_02 = (Button) findViewById(R.id.mainmenu_button2);
		btn_02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button02_OnClick();
			}
		});

		Button btn_03 = (Button) findViewById(R.id.mainmenu_button3);
		btn_03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button03_OnClick();
			}
		});

		Button btn_04 = (Button) findViewById(R.id.mainmenu_button4);
		btn_04.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button04_OnClick();
			}
		});
		
		// 初回起動時チェック.
		initCheck();
	}

	/**
	 * ボタン１クリック.
	 */
	void Button01_OnClick() {
		// A missing flag reads as false, so the notice appears on the first press. Later presses
		// skip it once OK has stored true.
		if(!sp.getBoolean(getString(R.string.init_read_flg), false)) {
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage(getString(R.string.message_init_wm_read));
			dlg.setTitle("Information");
			dlg.setButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface arg0, int arg1)
				{
					// Only the OK button saves the flag and opens MainActivity. The flag is
					// committed before the launch, so it is already stored when the next screen
					// starts.
					SharedPreferences.Editor sped = sp.edit();
					sped.putBoolean(getString(R.string.init_read_flg), true);
					sped.commit();
					Intent intent = new Intent();
					// The class name is built from the runtime class's package, so MainActivity
					// must live in that same package.
					intent.setClassName(getPackageName(), getClass().getPackage().getName() + ".MainActivity");
					startActivity(intent);
				}
			});
			dlg.show();
		}
		else {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), getClass().getPackage().getName() + ".MainActivity");
			startActivity(intent);
		}
	}

	/**
	 * ボタン２クリック.
	 */
	void Button02_OnClick() {
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), getClass().getPackage().getName() + ".HistoryListActivity");
		startActivity(intent);
	}

	/**
	 * ボタン３クリック.
	 */
	void Button03_OnClick() {
		Intent intent = new Intent();
		// The "userinfo_kind" extra tells UserInfoActivity which mode to use. REQUEST_USERINFO is
		// the request code that comes back with its result to this activity.
		intent.putExtra("userinfo_kind", USERINFO_CHECK);
		intent.setClassName(getPackageName(), getClass().getPackage().getName() + ".UserInfoActivity");
		startActivityForResult(intent, REQUEST_USERINFO);
	
	}

	/**
	 * ボタン４クリック.
	 */
	void Button04_OnClick() {
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), getClass().getPackage().getName() + ".HelpMenuActivity");
		startActivity(intent);
	}

}
