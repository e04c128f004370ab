/*
 * Lets the user pick a region, sex, age group, occupation and a permit setting from single-choice
 * dialogs. Each pick is written to the default SharedPreferences at once and shown on its button.
 * onCreate keeps a copy of the five stored indexes so that cancel can write them back. Save shows
 * a non-cancelable confirmation and, 70 ms later through a Handler, calls saveData, which sends
 * the stored values through createUserInfoXMLSend and records the result as a flag. When
 * userinfo_kind equals USERINFO_INIT, both exits open MainMenuActivity and the header text
 * changes; otherwise the window title is set instead.
 */
package jp.co.telrinia.labelink_for_smartphone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

/**
 * ユーザ情報入力画面.
 */
public class UserInfoActivity extends CommonActivity{
	/**
	 * Default SharedPreferences, assigned in onCreate. Every dialog, save and cancel handler reads
	 * and writes this same store, so none of them may run before onCreate.
	 */
	private SharedPreferences sp;
	/* ユーザ情報画面呼び出し種別(0:終了後にメインメニュー画面起動) */
	private int userinfo_kind = 0;
	/* xmlPullParserインスタンス化 */
	final XmlPullParser xmlPullParser = Xml.newPullParser();
	/* 登録処理の遅延実行用ハンドラ */
	private Handler mInitMessageHandler = new Handler();
	/* 確認ダイアログビルダ */
	private AlertDialog.Builder alertDialogBuilder = null;
	/**
	 * Set on the first cancel press so that the rollback, finish and menu launch run only once,
	 * even if the button is tapped again before the activity closes.
	 */
	private Boolean CancelFlg = false;

	/* 設定した地域(RollBack用） */
	private int area = 0;
	/* 設定した性別(RollBack用） */
	private int sex = 0;
	/* 設定した年代(RollBack用） */
	private int age = 0;
	/* 設定した職種(RollBack用） */
	private int work = 0;
	/* 設定した許可設定(RollBack用） */
	private int location = 0;

	/* 地域リスト */
	private String[] Address_List = {"未回答","北海道","青森県","岩手県","宮城県","秋田県","山形県","福島県",
				"茨城県","栃木県","群馬県","埼玉県","千葉県","東京都","神奈川県",
				"新潟県","富山県","石川県","福井県","山梨県","長野県","岐阜県","静岡県",
				"愛知県","三重県","滋賀県","京都府","大阪府","兵庫県","奈良県","和歌山県",
				"鳥取県","島根県","岡山県","広島県","山口県","徳島県","香川県","愛媛県",
				"高知県","福岡県","佐賀県","長崎県","熊本県","大分県","宮崎県","鹿児島県","沖縄県"};
	/* 性別リスト */
	private String[] Sex_List = {"未回答","男性","女性"};
	/* 年代リスト */
	private String[] Age_List = {"未回答","10代","20代","30代","40代","50代","60代","70代以上"};
	/* 職種リスト */
	private String[] Work_List = {"未回答","会社員","公務員","自営業","学生","その他"};
	/* 許可設定リスト */
	private String[] Location_List = {"許可しない","許可する"};

	/**
	 * Activity生成時に発生するメソッド.
	 * @param savedInstanceState インスタンス情報
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_info);

		/* 画面の解像度に合わせて背景の画像を設定する */
		WindowManager windowManager = getWindowManager();    // ウィンドウマネージャー取得
		Display display = windowManager.getDefaultDisplay(); // ディスプレイ情報取得
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// Raw pixel size of the default display. Width and height swap with orientation, so each
		// exact pair below is tested both ways round.
		int display_size_width = display.getWidth();
		int display_size_height = display.getHeight();
		// 背景画像を表示
		ImageView back = (ImageView)this.findViewById(R.id.ImageBackgroundView);
		// The exact 480x800 and 480x854 pairs are tested first. After that, a match on either
		// dimension picks the image in the listed order: 720x1280 gets background_720, 1080x1920
		// gets background_1080, and a 600x640 screen would get background_640 because 640 is
		// checked before 600.
		if((display_size_width == 480 && display_size_height == 800)
				|| (display_size_width == 800 && display_size_height == 480)){
			back.setBackgroundResource(R.drawable.background_480_800);
		}
		else if((display_size_width == 480 && display_size_height == 854)
				|| (display_size_width == 854 && display_size_height == 480)){
			back.setBackgroundResource(R.drawable.background_480_854);
		}
		else if(display_size_width == 540 || display_size_height == 540){
			back.setBackgroundResource(R.drawable.background_540);
		}
		else if(display_size_width == 640 || display_size_height == 640){
			back.setBackgroundResource(R.drawable.background_640);
		}
		else if(display_size_width == 600 || display_size_height == 600){
			back.setBackgroundResource(R.drawable.background_600);
		}
		else if(display_size_width == 720 || display_size_height == 720){
			back.setBackgroundResource(R.drawable.background_720);
		}
		else if(display_size_width == 1080 || display_size_height == 1080){
			back.setBackgroundResource(R.drawable.background_1080);
		}
		else{
			// Any size not matched above, such as 768x1280, falls back to the 640 image.
			back.setBackgroundResource(R.drawable.background_640);
		}
		// The five stored indexes are copied before any dialog can change them. The dialogs commit
		// a choice as soon as it is picked, so CancelButton_OnClick needs these copies to undo
		// them.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		/* 設定値を待避しておく（キャンセル用） */
		area = sp.getInt(getString(R.string.area_flg), 0);
		sex = sp.getInt(getString(R.string.sex_flg), 0);
		age = sp.getInt(getString(R.string.age_flg), 0);
		work = sp.getInt(getString(R.string.work_flg), 0);
		location = sp.getInt(getString(R.string.location_flg), 0);

		/* インテント取得 */
		Intent intent = this.getIntent();
		// If the extra is absent, getIntExtra returns its default and userinfo_kind stays 0.
		if(intent != null){
			/* 画面種別取得 */
			userinfo_kind = intent.getIntExtra("userinfo_kind", 0);
		}

		/* 地域ボタン押下時コントロールイベント */
		Button btn_area =(Button)this.findViewById(R.id.button1);
		// The stored int is used directly as the array index, so it must lie within the list's
		// range. A missing key reads as 0, which shows the first entry.
		btn_area.setText(Address_List[sp.getInt(getString(R.string.area_flg), 0)]);
		btn_area.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Button01_OnClick();
			}
		});

		/* 性別ボタン押下時コントロールイベント */
		Button btn_sex =(Button)this.findViewById(R.id.button2);
		btn_sex.setText(Sex_List[sp.getInt(getString(R.string.sex_flg), 0)]);
		btn_sex.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Button02_OnClick();
			}
		});

		/* 年代ボタン押下時コントロールイベント */
		Button btn_age =(Button)this.findViewById(R.id.button3);
		btn_age.setText(Age_List[sp.getInt(getString(R.string.age_flg), 0)]);
		btn_age.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Button03_OnClick();
			}
		});

		/* 職種ボタン押下時コントロールイベント */
		Button btn_work =(Button)this.findViewById(R.id.button4);
		btn_work.setText(Work_List[sp.getInt(getString(R.string.work_flg), 0)]);
		btn_work.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Button04_OnClick();
			}
		});

		/* 許可設定ボタン押下時コントロールイベント */
		Button btn_location =(Button)this.findViewById(R.id.button7);
		btn_location.setText(Location_List[sp.getInt(getString(R.string.location_flg), 0)]);
		btn_location.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Button07_OnClick();
			}
		});

		/* 保存ボタン押下時コントロールイベント */
		Button btn_ok =(Button)this.findViewById(R.id.button5);
		btn_ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				SaveButton_OnClick();
			}
		});

		/* キャンセルボタン押下時コントロールイベント */
		Button btn_ng =(Button)this.findViewById(R.id.button6);
		btn_ng.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				CancelButton_OnClick();
			}
		});

		// The first-registration screen gets its own header text; other launches keep the header
		// and set the window title instead.
		if(userinfo_kind == USERINFO_INIT){
			TextView no_text = (TextView)this.findViewById(R.id.textUser_Info_Header);
			no_text.setText(R.string.user_info_header);
		}
		else{
			this.setTitle(this.getString(R.string.mainmenu_user_info));
		}
	}

	/**
	 * 地域選択リスト表示.
	 */
	public void Button01_OnClick(){
		// The stored index is pre-checked in the list. Tapping an item commits it, relabels the
		// button from the stored value and closes the dialog, so there is no separate confirm
		// step.
		AlertDialog.Builder dlg= new AlertDialog.Builder(this);
	    dlg.setTitle(R.string.area);
	    dlg.setSingleChoiceItems(Address_List, sp.getInt(getString(R.string.area_flg), 0),
	      new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int item) {
	                SharedPreferences.Editor editor = sp.edit();
	               	editor.putInt(getString(R.string.area_flg), item);
	            	// commit() writes synchronously, so the re-read two lines below already
	            	// returns the new index.
	            	editor.commit();
	            	/* 選択内容を反映 */
	            	Button btn = (Button)findViewById(R.id.button1);
	            	btn.setText(Address_List[sp.getInt(getString(R.string.area_flg), 0)]);
	                dialog.dismiss();
	       }
	      });
	    dlg.show();
	}

	/**
	 * 性別選択リスト表示.
	 */
	public void Button02_OnClick(){
		// Same pattern as the region dialog, for sex_flg and button2.
		AlertDialog.Builder dlg= new AlertDialog.Builder(this);
	    dlg.setTitle(R.string.sex);
	    dlg.setSingleChoiceItems(Sex_List, sp.getInt(getString(R.string.sex_flg), 0),
	      new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int item) {
	                SharedPreferences.Editor editor = sp.edit();
	               	editor.putInt(getString(R.string.sex_flg), item);
	            	editor.commit();
	            	/* 選択内容を反映 */
	            	Button btn = (Button)findViewById(R.id.button2);
	            	btn.setText(Sex_List[sp.getInt(getString(R.string.sex_flg), 0)]);
	                dialog.dismiss();
	       }
	      });
	    dlg.show();
	}

	/**
	 * 年代選択リスト表示.
	 */
	public void Button03_OnClick(){
		// Same pattern as the region dialog, for age_flg and button3.
		AlertDialog.Builder dlg= new AlertDialog.Builder(this);
	    dlg.setTitle(R.string.age);
	    dlg.setSingleChoiceItems(Age_List, sp.getInt(getString(R.string.age_flg), 0),
	      new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int item) {
	                SharedPreferences.Editor editor = sp.edit();
	               	editor.putInt(getString(R.string.age_flg), item);
	            	editor.commit();
	            	/* 選択内容を反映 */
	            	Button btn = (Button)findViewById(R.id.button3);
	            	btn.setText(Age_List[sp.getInt(getString(R.string.age_flg), 0)]);
	                dialog.dismiss();
	       }
	      });
	    dlg.show();
	}

	/**
	 * 職種選択リスト表示.
	 */
	public void Button04_OnClick(){
		// Same pattern as the region dialog, for work_flg and button4.
		AlertDialog.Builder dlg= new AlertDialog.Builder(this);
	    dlg.setTitle(R.string.work);
	    dlg.setSingleChoiceItems(Work_List, sp.getInt(getString(R.string.work_flg), 0),
	      new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int item) {
	                SharedPreferences.Editor editor = sp.edit();
	               	editor.putInt(getString(R.string.work_flg), item);
	            	editor.commit();
	            	/* 選択内容を反映 */
	            	Button btn = (Button)findViewById(R.id.button4);
	            	btn.setText(Work_List[sp.getInt(getString(R.string.work_flg), 0)]);
	                dialog.dismiss();
	       }
	      });
	    dlg.show();
	}

	/**
	 * 許可設定選択リスト表示.
	 */
	public void Button07_OnClick(){
		// Same pattern as the region dialog, for location_flg and button7.
		AlertDialog.Builder dlg= new AlertDialog.Builder(this);
	    dlg.setTitle(R.string.location);
	    dlg.setSingleChoiceItems(Location_List, sp.getInt(getString(R.string.location_flg), 0),
	      new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int item) {
	                SharedPreferences.Editor editor = sp.edit();
	               	editor.putInt(getString(R.string.location_flg), item);
	            	editor.commit();
	            	/* 選択内容を反映 */
	            	Button btn = (Button)findViewById(R.id.button7);
	            	btn.setText(Location_List[sp.getInt(getString(R.string.location_flg), 0)]);
	                dialog.dismiss();
	       }
	      });
	    dlg.show();
	}

    /**
	 * ユーザ情報登録処理.
	 */
	private void saveData(){
		// The activation code and four of the choices are read as ints with default 0 and sent as
		// decimal strings; for example, area 13 is sent as "13".
		Integer ac = sp.getInt(getString(R.string.activation_code), 0);
		Integer area = sp.getInt(getString(R.string.area_flg), 0);
		Integer sex = sp.getInt(getString(R.string.sex_flg), 0);
		Integer age = sp.getInt(getString(R.string.age_flg), 0);
		Integer work = sp.getInt(getString(R.string.work_flg), 0);
		SharedPreferences.Editor editor = sp.edit();
        // user_info_user_regist_flg is set to success before the server call, whatever the call
        // returns. user_info_regist_flg below records the server's answer.
        editor.putInt(getString(R.string.user_info_user_regist_flg), USER_INFO_REGIST_SUCCESS);
    	editor.commit();
        //サーバに登録
		if(createUserInfoXMLSend(getString(R.string.app_ver),  getString(R.string.app_name), android.os.Build.VERSION.SDK, android.os.Build.MODEL,
				ac.toString(), area.toString(), sex.toString(), age.toString(), work.toString()).equals("yes")){
			// Only the exact reply "yes" counts as success; any other returned string stores
			// USER_INFO_REGIST_FAILED.
			editor.putInt(getString(R.string.user_info_regist_flg), USER_INFO_REGIST_SUCCESS);
        	editor.commit();
		}
		else{
			//サーバ登録に失敗した場合
			editor.putInt(getString(R.string.user_info_regist_flg), USER_INFO_REGIST_FAILED);
			editor.commit();
		}
	}


	/**
	 * 保存ボタン押下処理.
	 */
	public void SaveButton_OnClick(){
		// The builder is created once and never reset. Only the first press shows the dialog and
		// schedules registration; later presses do nothing.
		if(alertDialogBuilder == null){
			/* ダイアログビルダーインスタンス化 */
			alertDialogBuilder = new AlertDialog.Builder(this);
			/* タイトル設定 */
			alertDialogBuilder.setTitle("Information");
			/* 戻るキーを押してもダイアログが消えないように */
			alertDialogBuilder.setCancelable(false);
			// For first registration, the user-registered flag is also set here, before saveData
			// sets it again.
			if(userinfo_kind == USERINFO_INIT){
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(getString(R.string.user_info_user_regist_flg), USER_INFO_REGIST_SUCCESS);
		    	editor.commit();
				alertDialogBuilder.setMessage(R.string.user_info_regist_ok);
			}
			else{
				alertDialogBuilder.setMessage(R.string.user_info_update_ok);
			}
			// Because the dialog cannot be cancelled, OK is the only way out. finish() only
			// schedules closing, so the MainMenuActivity launch after it still runs.
			alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					dialog.dismiss();
					UserInfoActivity.this.finish();
					//ユーザ情報登録の場合
					if(userinfo_kind == USERINFO_INIT){
						Intent i=new Intent();
                        // The class name is built from this class's package, which the anonymous
                        // listener shares, giving
                        // jp.co.telrinia.labelink_for_smartphone.MainMenuActivity.
                        i.setClassName(UserInfoActivity.this.getPackageName(), getClass().getPackage().getName() + ".MainMenuActivity");
        				startActivity(i);
					}

		        }
			});
			final AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			// The handler was created on the thread that built this activity. saveData therefore
			// runs on that thread 70 ms after show() has returned.
			mInitMessageHandler.postDelayed(mInitMessageRunnable,70);
		}
	}

	/**
	 * キャンセルボタン押下処理.
	 */
	public void CancelButton_OnClick(){
		// Cancel writes the copies taken in onCreate back over any picks the dialogs already
		// committed, then leaves the screen.
		if(CancelFlg == false){
			CancelFlg = true;
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(getString(R.string.area_flg), area);
		   	editor.putInt(getString(R.string.sex_flg), sex);
		   	editor.putInt(getString(R.string.age_flg), age);
		   	editor.putInt(getString(R.string.work_flg), work);
		   	editor.putInt(getString(R.string.location_flg), location);
	    	editor.commit();
	    	UserInfoActivity.this.finish();

	    	//ユーザ情報登録の場合
			if(userinfo_kind == USERINFO_INIT){
				Intent i=new Intent();
                i.setClassName(this.getPackageName(), getClass().getPackage().getName() + ".MainMenuActivity");
				startActivity(i);
			}
		}
	}
    /**
	 * ユーザ情報をサーバに登録するRunnable.
	 */
	private Runnable mInitMessageRunnable = new Runnable() {
		// Posted by SaveButton_OnClick; runs saveData on the handler's thread.
		public void run() {
			saveData();
		}
	};
}
