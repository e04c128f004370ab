/*
 * Shows a watermark-detected screen for the payload passed in the launching intent, plays an alert
 * tone, and after a two-second delay moves on to register the payload and return its content
 * details to the caller. onResume builds a new SoundPool and posts the delayed runnable, and
 * onPause cancels that runnable and releases the pool, so the two must stay paired.
 * goToNextActivity then checks the network and a first-scan consent flag, and sendPayloadandIntent
 * checks the history count before startContentDetailsInfo calls registerDetectPayload. The result
 * goes back through setResult using fields inherited from CommonActivity.
 */
package jp.co.telrinia.labelink_for_smartphone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

public class WatermarkFoundActivity extends CommonActivity {
	/**
	 * Extra key under which the caller puts the payload int; onCreate falls back to 0 when the
	 * extra is missing.
	 */
	public static String PAYLOAD_PARAM = "dmpayload";
	private int mPayload;

	SoundPool soundPool;
	int MAX_SOUND_COUNT = 5;
	/**
	 * Only index 0 is ever loaded or played; the pool is sized for up to MAX_SOUND_COUNT streams.
	 */
	int sounds[] = new int[MAX_SOUND_COUNT];
	/**
	 * Stream id returned by play, kept so onPause can stop the tone; it stays 0 when the load has
	 * not completed before the pause.
	 */
	private int streamID = 0;
	
	/**
	 * Delay in milliseconds between showing the screen and calling goToNextActivity.
	 */
	private final int DMARK_DISP_TIME = 2000;
	
	private Handler mInitMessageHandler;
	private Runnable mInitMessageRunnable;
	
    public WatermarkFoundActivity() {
    	super();
    	// A Handler built with no arguments binds to the looper of the thread running the
    	// constructor, so the posted runnable runs on that thread.
    	mInitMessageHandler = new Handler( );
    	mInitMessageRunnable = new Runnable( ){
			public void run( ) {
				goToNextActivity();
			}
    	};
    }
	
	/**
	 * Called on every resume, so each resume creates a fresh pool and restarts the two-second
	 * timer.
	 */
	private void start() {
		// Activityが表示されると同時に鳴らす
		soundPool = new SoundPool(MAX_SOUND_COUNT, AudioManager.STREAM_MUSIC, 0);

		// サウンドの開始: loading is asynchronous, so the tone plays once its load completes.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			// sampleId is ignored and sounds[0] is played once, at full volume, with no loop and
			// normal rate.
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				// 登録したトーンを再生
				streamID = soundPool.play(sounds[0], 1, 1, 0, 0, 1);
			}
		});

		// トーンの登録
		sounds[0] = soundPool.load(this, R.raw.silkyalert, 1);
		
		mInitMessageHandler.postDelayed( mInitMessageRunnable, DMARK_DISP_TIME );		
	}
	
    @Override
    public void onStart() {
    	super.onStart();
 
    }
	
	@Override
	public void onResume() {
		super.onResume();
		initLocation();
		// Runs after initLocation, which onPause undoes with removeLocation.
		start();
	}
    
	@Override
	public void onPause() {
		super.onPause();
		
		// Without this, goToNextActivity could fire after the screen is paused; the next resume
		// posts it again with a full delay.
		mInitMessageHandler.removeCallbacks(mInitMessageRunnable);
		removeLocation();
		
		soundPool.stop(streamID);
		soundPool.unload(sounds[0]);
		// After release the pool cannot be reused, which is why start builds a new one each time.
		soundPool.release();
	}
    
    @Override
    public void onStop()
    {
        super.onStop();
    }
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//xmlファイルを呼び出す
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.main_portrait);
		
		// A missing extra yields 0.
		mPayload = getIntent().getIntExtra(PAYLOAD_PARAM, 0);
		
		//デフォルトのディスプレイをWindowManagerから取得する
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		// DisplayMetricsのインスタンスを生成する
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Displayに情報を格納する
		display.getMetrics(displayMetrics);

		int display_size_width = display.getWidth();
		int display_size_height = display.getHeight();

		ImageView image_header = (ImageView) findViewById(R.id.ImageView01_portrait);
		ImageView image_footer = (ImageView) findViewById(R.id.ImageView02_portrait);

		ImageView image_center = (ImageView) findViewById(R.id.ImageView03);
		
		//グラフィックをImageViewに設定する
		image_center.setImageResource(R.raw.dcircle);

		// 480 640 720 の判定
		if (display_size_width == 480 || display_size_height == 480) {
			image_header.setBackgroundResource(R.drawable.header_480);
			image_footer.setBackgroundResource(R.drawable.footer_480);

		} else if (display_size_width == 640 || display_size_height == 640) {
			image_header.setBackgroundResource(R.drawable.header_640);
			image_footer.setBackgroundResource(R.drawable.footer_640);
			
		} else if (display_size_width == 720 || display_size_height == 720) {
			image_header.setBackgroundResource(R.drawable.header_720);
			image_footer.setBackgroundResource(R.drawable.footer_720);
			
		} else {
			image_header.setBackgroundResource(R.drawable.header_640);
			image_footer.setBackgroundResource(R.drawable.footer_640);
		}
		
	}
	
    /**
     * The screen always closes; only RESULT_OK for REQUEST_CONTENTDETAILS passes RESULT_OK, with
     * an empty intent, back to the caller.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// 結果に関わらずこのActivityを閉じる
        if (resultCode == RESULT_OK && requestCode == REQUEST_CONTENTDETAILS) {

        	Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
        } else {
        	finish();
        }
    }
	
	private void goToNextActivity() {
		// With no network the user can only press OK, which closes the screen without registering
		// anything.
		if( getNetworkInfo() == NETWORK_NOT )
		{
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage(getString(R.string.message_network_error));
			dlg.setTitle("Information");
			dlg.setCancelable(false);
			dlg.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// ボタンを押したときに画面を閉じる
					finish();
				}
			});
			dlg.show();
		}
		else
		{
	    	//初めてのスキャンの場合、メッセージを出す
	    	if(sp.getBoolean("init_detect_flg", false) == false)
	    	{
				// The first scan needs consent: OK records the flag and continues, and the
				// negative button closes the screen.
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setMessage(getString(R.string.message_init_detect));
				dlg.setTitle(R.string.menu_info);
				dlg.setCancelable(false);
				dlg.setPositiveButton("OK",
		    		new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {
		    				// The Handler is created in the click callback on the UI thread; the
		    				// new thread only posts back to it, so the preference write and
		    				// sendPayloadandIntent run on the UI thread after this callback
		    				// returns.
		    				final Handler handler = new Handler();
		    				new Thread(new Runnable() { public void run() { handler.post(new Runnable() {
		    					public void run() {
		    						//初回スキャン済みを保存
		    						dialog.dismiss();
									SharedPreferences.Editor editor = sp.edit();
									editor.putBoolean("init_detect_flg", true);
									// commit writes synchronously before the payload is sent, so
									// later scans skip this dialog.
									editor.commit();
									sendPayloadandIntent();	
									}});}}).start();
								
		    				
		    			}
		    	
				});
				dlg.setNegativeButton("キャンセル",
			    		new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int id) {
			   					// ダイアログを閉じる
			    				dialog.dismiss();
			    				// 画面を閉じる
			   					finish();
							}
						});
				dlg.show();      
	    	}
	    	else {
	    		sendPayloadandIntent();
	    	}
		}
	}
    
    /**
     * registerDetectPayload reports success as the string "yes" and passes save through to decide
     * whether the detection is stored; on success, the content fields it fills are copied into the
     * result intent and the screen closes.
     */
    private void startContentDetailsInfo(Boolean save){
    	if(registerDetectPayload(mPayload,save).equals("yes")){
        	Intent intent = new Intent();
        	intent.putExtra("content_uri", Content_URI);
        	intent.putExtra("play_date", date_str);
        	intent.putExtra("content_title", Content_Title);
        	intent.putExtra("content_uri2", Content_URI2);
        	intent.putExtra("launch_mode", Launch_Mode);
        	intent.putExtra("show_detail", Show_Detail);
        	setResult(RESULT_OK, intent);
        	finish();
    		
    	}else{
			// On failure, the message comes from getErrorRequest and pressing OK closes the
			// screen.
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage(getErrorRequest());
			dlg.setTitle("Information");
			dlg.setCancelable(false);
			dlg.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			dlg.show();
    	}
    }

    /**
     * With DB_MAX_REGISTER at 50, a count of 49 saves at once, while a count of 50 goes to the
     * over-limit path.
     */
    private void sendPayloadandIntent(){
    	int cnt = checkDBRegistCount();
    	if(DB_MAX_REGISTER > cnt)	
    	{
    		// dbが一覧表示の上限値を満たしていなければ、DBに透かしを登録
    		startContentDetailsInfo(true);
    	}
    	else
    	{
    		// 上限値をみたしている場合、dbに登録してよいか問い合わせを行う
        	if(sp.getBoolean("init_max_regist_flg", false) == true)
        	{
        		//すでに許可済みの場合、最古の透かしを削除して、透かしを登録する。
        		delDBOldData();
        		// Deleting the oldest entry first keeps the stored count at the limit after the
        		// new one is saved.
        		startContentDetailsInfo(true);
        	}
        	else
        	{
        		//確認ダイアログを表示
           		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        		// アラートダイアログのタイトルを設定します
        		alertDialogBuilder.setTitle("Information");      
        		// アラートダイアログのメッセージを設定します
        		alertDialogBuilder.setMessage(getString(R.string.message_max_history_del));
        		// アラートダイアログの肯定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
        		alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean(getString(R.string.init_max_regist_flg), true);
						editor.commit();
	    				delDBOldData();
	    				startContentDetailsInfo(true);
	    				dialog.dismiss();
        			}
        		});
        		// アラートダイアログの否定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
        		alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
        			// Goes on to the content details with save false, so the history is left as it
        			// was.
        			public void onClick(DialogInterface dialog, int which) {
        				//透かしログを保存せずに、参照画面へ遷移
        				startContentDetailsInfo(false);						        	
        				dialog.dismiss();
        			}
        		});
        		  // アラートダイアログのキャンセルが可能かどうかを設定します
        		alertDialogBuilder.setCancelable(false);
        		AlertDialog alertDialog = alertDialogBuilder.create();
        		alertDialog.show(); 		        		
        	}
    	}
    	
    }
}
