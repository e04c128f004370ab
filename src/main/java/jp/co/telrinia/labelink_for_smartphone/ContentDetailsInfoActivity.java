/*
 * Shows one content item whose URI, title, date, second URI and launch mode arrive as intent
 * extras, with a background picked by exact screen size. The launch mode decides both the main
 * button's image and, in Button01_OnClick, whether a tap starts VideoPlayerActivity or opens the
 * URI with ACTION_VIEW. Only mode 8 wires the skip button, which opens the second URI. The return
 * button finishes with RESULT_OK. The LAUNCH_MODE_* and NETWORK_NOT constants and getNetworkInfo
 * are inherited from CommonActivity.
 */
package jp.co.telrinia.labelink_for_smartphone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ContentDetailsInfoActivity extends CommonActivity
{
	private String Date;		// コンテンツ開始日
	private String URI;			// ダウンロード済みコンテンツ情報↓(*1)
	private String Title;		// ダウンロード済みコンテンツ情報↓
	private String URI2;		// ダウンロード済みコンテンツ情報↓
	/**
	 * Read in onCreate to set up the buttons and again on every tap of the main button.
	 * Bundle.getInt leaves it 0 when the extra is absent.
	 */
	private int LaunchMode = 0;	// ダウンロード済みコンテンツ情報↓
     
     @Override
     public void onCreate(Bundle icicle) {
          super.onCreate(icicle);
          // レイアウトxmlの指定
          setContentView(R.layout.contentdetails_view);
          
          // 前画面からきたインテントと共に送られてきたバンドルの取得
          Intent intent = getIntent();
          if (intent != null) {
              Bundle extras = getIntent().getExtras();
              if (extras != null) {
            	  URI = extras.getString("content_uri");
            	  Title = extras.getString("content_title");
            	  Date = extras.getString("play_date");
                  URI2 = extras.getString("content_uri2");
                  LaunchMode = extras.getInt("launch_mode");
              
        	} else {
        		// finish() only schedules the close, so the setup below still runs, with Date,
        		// Title and URI left null.
        		Toast.makeText(this, "Error",Toast.LENGTH_LONG).show();
        		ContentDetailsInfoActivity.this.finish();
              }
        } else {
        		Toast.makeText(this, "Error",Toast.LENGTH_LONG).show();
        		ContentDetailsInfoActivity.this.finish();
	      }

        // レイアウトの指定・・・  
        WindowManager wm = getWindowManager();  
        Display d = wm.getDefaultDisplay();  
        DisplayMetrics dm = new DisplayMetrics();  
        d.getMetrics(dm);  
        int display_size_width = d.getWidth();  //横
        int display_size_height = d.getHeight();  //縦
          
        ImageView back = (ImageView)findViewById(R.id.ImageBackgroundView);
        // 横 800 縦 480 の端末の場合
        if ( (display_size_width == 480 && display_size_height == 800) || (display_size_width == 800 && display_size_height == 480) ) {
             back.setBackgroundResource(R.drawable.background_480_800);
         }
         // 横 854 縦 480 の端末の場合
         else if ( (display_size_width == 480 && display_size_height == 854) || (display_size_width == 854 && display_size_height == 480) ) {
             back.setBackgroundResource(R.drawable.background_480_854);
        }
    		 // 横か縦が 540 の端末の場合
        else if (display_size_width == 540 || display_size_height == 540) {
    	    back.setBackgroundResource(R.drawable.background_540);
        }
        // 横か縦が 640 の端末の場合
        else if (display_size_width == 640 || display_size_height == 640) {
    	    back.setBackgroundResource(R.drawable.background_640);
        }
    	// 横か縦が 600 の端末の場合
        else if (display_size_width == 600 || display_size_height == 600) {
	        back.setBackgroundResource(R.drawable.background_600);
        }
        // 横か縦が 720 の端末の場合
        else if (display_size_width == 720 || display_size_height == 720) {
	        back.setBackgroundResource(R.drawable.background_720);
        }
        // 横か縦が 1080 の端末の場合
        else if (display_size_width == 1080 || display_size_height == 1080) {
            back.setBackgroundResource(R.drawable.background_1080);
        }
        // その他の端末の場合
    	else {
        	back.setBackgroundResource(R.drawable.background_640);
        }
        
        // 画面の表示データセット
        TextView txt_start_date = (TextView)findViewById(R.id.textView_wm_play_date);
        txt_start_date.setText(Date);
        TextView txt_message = (TextView)findViewById(R.id.textView_content_title);
        txt_message.setText(Title);

		// 「動画再生」ボタンリスナ、「スキップ」「コマンド」ボタンの表示・非表示切り替え(*1)
        Button btn = (Button)findViewById(R.id.button_movieplay);
        Button buttonSkip = (Button)findViewById(R.id.button_webaccess);
        Button buttonTransSkip = (Button)findViewById(R.id.ImageViewTransWebAccess);
        // Modes without a case leave the button visibility and images as the layout defines them.
        switch(LaunchMode){
        case LAUNCH_MODE_0_NONE:
        	buttonSkip.setVisibility(View.GONE);
        	buttonTransSkip.setVisibility(View.GONE);
    		// Matches the .mp4 test in Button01_OnClick, so the play image appears exactly when a
    		// tap will start the player. The test is case-sensitive, so "clip.MP4" gets the
    		// browser image and opens in a browser.
    		if(URI != null && URI.endsWith(".mp4")){
                // ボタン画像を設定
                btn.setBackgroundResource(R.drawable.button_image_play);
			}else{
                // ボタン画像を設定
                btn.setBackgroundResource(R.drawable.button_image_browser);
			}
		
        	break;
        case LAUNCH_MODE_2_OUT_BROWSER:
        	buttonSkip.setVisibility(View.GONE);
        	buttonTransSkip.setVisibility(View.GONE);
	        // ボタン画像を設定
	        btn.setBackgroundResource(R.drawable.button_image_browser);
            break;
        case LAUNCH_MODE_3_MOVIE:
        	buttonSkip.setVisibility(View.GONE);
        	buttonTransSkip.setVisibility(View.GONE);
	        // ボタン画像を設定
	        btn.setBackgroundResource(R.drawable.button_image_play);
	    	break;
           // Mode 8 is the only case that leaves the skip buttons visible and attaches a click
           // handler to buttonSkip. buttonTransSkip keeps its layout visibility and gets no
           // handler here.
           case LAUNCH_MODE_8_MOVIE_OUT_BROWSER:
			// ボタン画像を設定
			btn.setBackgroundResource(R.drawable.button_image_movie_play);
			// ボタン画像を設定
			buttonSkip.setBackgroundResource(R.drawable.button_image_movie_skip);

			buttonSkip.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ButtonSkip_OnClick();
				}
			});
			break;
        default:
            break;
        }
		
		// 「動画再生」ボタンリスナ(*1)
        btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Button01_OnClick();
            }
        });
        
        // メインメニューへ戻るボタン
        Button main_button = (Button)findViewById(R.id.button_tomainmenu);
        main_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Button02_OnClick();
            }
        });
	}
    
    /* スキップボタンのクリックイベントハンドラ(*1) */
 	private void ButtonSkip_OnClick() {
 		// ブラウザ起動
 		Uri uri = Uri.parse(URI2);
 		Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
 		startActivity(myIntent);
 	}
 	
    
    /* 動画再生・ブラウザ起動ボタンのクリックイベントハンドラ */
	private void Button01_OnClick() {
		
		// ネットワーク接続チェック
		int chk = getNetworkInfo();
		// Only the first failing check shows its dialog, in this order: no network, a missing URI,
		// then an empty URI. Each dialog just dismisses itself and leaves the screen as it was.
		if(chk == NETWORK_NOT){
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage(getString(R.string.message_network_error));
			dlg.setTitle("Information");
			dlg.setCancelable(false);
			dlg.setButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			dlg.show();
		} else if(URI == null){
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage(getString(R.string.message_server_error_not_movie));
			dlg.setTitle("Information");
			dlg.setCancelable(false);
			dlg.setButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			dlg.show();
		} else if(URI.length() == 0){
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage(getString(R.string.message_url_error));
			dlg.setTitle("Information");
			dlg.setCancelable(false);
			dlg.setButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			dlg.show();
		} else {
				// Mode 0 decides by the .mp4 suffix. Mode 2 always opens a browser, and modes 3
				// and 8 always start the player with both URIs and the mode. Any other mode makes
				// the tap do nothing.
				switch(LaunchMode){
				case LAUNCH_MODE_0_NONE:
					if(URI.endsWith(".mp4")){
						Intent intent = new Intent();
						// URIをExtraに渡す
						intent.putExtra("content_uri", URI);
						intent.putExtra("content_uri2", URI2);
						intent.putExtra("launch_mode", LaunchMode);
						// The target class is resolved by name within this activity's Java
						// package, so VideoPlayerActivity must live in the same package.
						intent.setClassName(this.getPackageName(), this.getClass().getPackage().getName()+ ".VideoPlayerActivity");
						startActivity(intent);
					}else{
						Uri uri = Uri.parse(URI);
						Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(myIntent);
					}
					break;
				case LAUNCH_MODE_2_OUT_BROWSER:
						// ブラウザ起動
						Uri uri = Uri.parse(URI);
						Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(myIntent);
						break;
				case LAUNCH_MODE_3_MOVIE:
				case LAUNCH_MODE_8_MOVIE_OUT_BROWSER:
						Intent intent = new Intent();
						// URIをExtraに渡す
						intent.putExtra("content_uri", URI);
						intent.putExtra("content_uri2", URI2);
						intent.putExtra("launch_mode", LaunchMode);
						intent.setClassName(this.getPackageName(), this.getClass().getPackage().getName()+ ".VideoPlayerActivity");
						startActivity(intent);
						break;
				default:
					break;
				}
		}	
	}
	
   /* メインメニューへ戻るボタン */
	private void Button02_OnClick() {
		Intent intent = new Intent();
    	// Hands RESULT_OK with an empty intent back to whichever activity started this screen for
    	// a result.
    	setResult(RESULT_OK, intent);
    	finish();
	}
}
