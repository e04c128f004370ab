/*
 * Shows the licence terms as a bundled HTML page in one of two modes, chosen by the eula_kind
 * extra. First-run mode has agree and cancel buttons; any other value only shows the terms. In
 * first-run mode, an init flag already saved in the inherited preferences field sp sends the user
 * straight to MainActivity. Otherwise createActivateCodeXMLSendBefore is called. Agreeing saves
 * that flag, shows a one-time notice tracked by a second flag, then opens MainActivity with
 * CLEAR_TOP. mInitMessageRunnable stores an activation code in sp, and onPause drops any pending
 * post of it.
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
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Locale;

/* EULAを表示し、同意を得るためのアクティビティ */
public class EULAActivity extends CommonActivity
{	
	/**
	 * Equals the default that getIntExtra returns, so an intent without eula_kind opens first-run
	 * mode.
	 */
	private final int EULAVIEW_INIT = 0;			// EULA表示処理中

	private WebView mWebView;
	
	private Handler mInitMessageHandler = new Handler(); 
	private int ac;
	private Button btn_ok;
	private Button btn_cancel;
	private AlertDialog.Builder alertDialogBuilderCancel = null;
	
	 
	 
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // イベントからの起動コード取得
        int eula_kind = 0;
        Intent intent = getIntent();
        if (intent != null) {
        		eula_kind = intent.getIntExtra("eula_kind", 0);
        }
 	   	if(eula_kind == EULAVIEW_INIT){
        		setContentView(R.layout.eula_view);
        }else{
        		setContentView(R.layout.eula_check_view);
        }
 	    	
        // 規約を表示する
 	    mWebView = (WebView)findViewById(R.id.webView01);
 	    String targetURL="";
        if(eula_kind == EULAVIEW_INIT){
        		// アプリ初回起動時
        		if (Locale.JAPAN.equals(Locale.getDefault())) {
        			targetURL = "file:///android_asset/web/eula_init_ja.html";	// 日本語 
        		}else{
        			targetURL = "file:///android_asset/web/eula_init.html";		// 英語
        		}
        	}else{
        		// メニューボタンから呼び出し時
        		if (Locale.JAPAN.equals(Locale.getDefault())) {
        			targetURL = "file:///android_asset/web/eula_check_ja.html";	// 日本語
        		}else{
        			targetURL = "file:///android_asset/web/eula_check.html";	// 英語
        		}
        	}
        mWebView.loadUrl(targetURL);
		
        // Only the first-run layout's buttons get handlers; in check mode btn_ok and btn_cancel
        // stay null.
        if(eula_kind == EULAVIEW_INIT){
			// OKボタン押下時の処理
			 btn_ok = (Button)findViewById(R.id.Button01);
			 btn_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	                Button01_OnClick();
	            }
			});
			
			// キャンセルボタン押下時の処理
			btn_cancel = (Button)findViewById(R.id.Button02);
        	btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	                Button02_OnClick();
	            }
	        });
        }
 
		// プリファレンス取得
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The early jump to MainActivity applies only in first-run mode. Check mode always reaches
		// the else branch, as does a first run that has not yet been agreed to.
		if(sp.getBoolean(getString(R.string.init_flg), false) == true && eula_kind == EULAVIEW_INIT){
				// メイン画面起動
				Intent intent_init_menu = new Intent();
			    intent_init_menu.setClassName(this.getPackageName(), this.getClass().getPackage().getName()+ ".MainActivity");
			    intent_init_menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_init_menu);
				EULAActivity.this.finish();
		}else{
			// サーバーへアプリ起動通知
			String versionName = getString(R.string.app_ver);
			String applicationName = getString(R.string.app_name);
			String OSVer = Build.VERSION.SDK;
			String deviceInfo = Build.MODEL;
			createActivateCodeXMLSendBefore(versionName, applicationName, OSVer, deviceInfo);
		}
    }
    
    /* OKボタンのクリックイベントハンドラ */
	void Button01_OnClick() {
			//アプリ初回起動完了フラグ //true(起動済)
			SharedPreferences.Editor spe = sp.edit();
			// commit() writes synchronously, so the flag is stored before the activity is left.
			spe.putBoolean(getString(R.string.init_flg), true);
	        spe.commit();

			// Only on the first agreement is init_read_flg false. The notice's OK handler sets it,
			// so later agreements go straight to MainActivity.
			if (false == sp.getBoolean(getString(R.string.init_read_flg), false)) {
				// 初回読み取り処理未完了の場合
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage(getString(R.string.message_init_wm_read));
				dlg.setTitle("Information");
				dlg.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// 初回フラグ更新
						SharedPreferences.Editor spe = sp.edit();
						spe.putBoolean(getString(R.string.init_read_flg), true);
						spe.commit();
				
						// メイン画面へ
						Intent intent = new Intent();
						intent.setClassName(getPackageName(),
								getClass().getPackage().getName()
										+ ".MainActivity");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						EULAActivity.this.finish();
					}
				});
				dlg.show();
			} else {
				// メイン画面へ
				Intent intent = new Intent();
				intent.setClassName(getPackageName(),getClass().getPackage().getName()+ ".MainActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				EULAActivity.this.finish();
			}
	  
	} // function of case of agreement - END
	
	/* キャンセルボタンのクリックイベントハンドラ */
	void Button02_OnClick() {
		// アプリ終了
		if(alertDialogBuilderCancel == null){
	    	
			Intent intent = new Intent();
	    	// The cancelled result is set before the user answers, so it stays set even if they
	    	// choose Cancel and stay.
	    	setResult(RESULT_CANCELED, intent);
	    	
	    	alertDialogBuilderCancel = new AlertDialog.Builder(this);
			alertDialogBuilderCancel.setTitle("Information");
			alertDialogBuilderCancel.setMessage(R.string.message_eula_cancel);
			alertDialogBuilderCancel.setCancelable(false);
			alertDialogBuilderCancel.setPositiveButton("OK",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
					alertDialogBuilderCancel = null;
					EULAActivity.this.finish();
				}
			});
			alertDialogBuilderCancel.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
					alertDialogBuilderCancel = null;
				}
			});
			alertDialogBuilderCancel.show();
		}
	}

	/* アクティビティ機能の一時停止に呼び出される */
	@Override
	public void onPause() {
		super.onPause();
	
		// 予約済みのサーバ通信を取り消す
		mInitMessageHandler.removeCallbacks(mInitMessageRunnable); 
	}
	
    /* アクティビティが表示されているときに呼び出される */
	@Override
	public void onStart() {
		super.onStart();
	}
	
    /* アクティビティが見えなくなるときに呼び出される */
	@Override
	public void onStop() {
		super.onStop();
	}
	
    /* アクティビティの破棄に呼び出される */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	//サーバ通信
	private Runnable mInitMessageRunnable = new Runnable() {
		public void run() {
            SharedPreferences.Editor editor = sp.edit();
			String versionName = getString(R.string.app_ver);
			String applicationName = getString(R.string.app_name);
			String OSVer = Build.VERSION.SDK;
			String deviceInfo = Build.MODEL;
			ac = createActivateCodeXMLSend(versionName, applicationName, OSVer, deviceInfo);
			// A code of 0 is treated as none, so the stored activation code is never overwritten
			// with 0.
			if(ac != 0){
				editor.putInt(getString(R.string.activation_code), ac);
			}
			editor.commit();
		}
	};
}
