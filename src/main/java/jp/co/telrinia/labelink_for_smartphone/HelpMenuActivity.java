/*
 * Shows the help menu over a background chosen by exact screen size, using the same checks as the
 * other screens. Each of its three buttons opens a further screen. The first two start
 * HowtoActivity and LicenseActivity directly. The third starts EULAActivity for a result in its
 * view-only mode, using the inherited constants EULAVIEW_CHECK and REQUEST_EULAVIEW.
 */
package jp.co.telrinia.labelink_for_smartphone;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

/* ヘルプメニュー画面を表示するためのアクティビティ */
public class HelpMenuActivity extends CommonActivity
{   
     @Override
     public void onCreate(Bundle saveInstanceState) {
          super.onCreate(saveInstanceState);

          // レイアウトxmlの指定
          setContentView(R.layout.helpmenu_view);
            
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
            
          //ヘルプメニューのボタンにリスナーをアタッチ
        //【使い方】     
   Button btn_01 = (Button)findViewById(R.id.helpmenu_button1);
   btn_01.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
           Button01_OnClick();
            }
   });

   
        // 【商標・ライセンス】
   Button btn_02 = (Button)findViewById(R.id.helpmenu_button2);
   btn_02.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
           Button02_OnClick();
            }
   });

        // 【読取規約確認】
   Button btn_03 = (Button)findViewById(R.id.helpmenu_button3);
   btn_03.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
           Button03_OnClick();
            }
   });

  }
  
  /* 「使い方」押下時の処理 */
  void Button01_OnClick() {
   // The explicit class reference means HowtoActivity needs no extras and simply stacks on top of
   // the menu.
   Intent intent = new Intent(this, HowtoActivity.class);
   startActivity( intent );
   
  }
  
  /* 「ライセンス」押下時の処理 */
  void Button02_OnClick() {
   
   Intent intent = new Intent(this, LicenseActivity.class);
   startActivity( intent );
   
  }
  
  /* 「読取規約確認」押下時の処理 */
  void Button03_OnClick() {

   Intent intent = new Intent();
      // EULAActivity shows first-run mode only when eula_kind equals its EULAVIEW_INIT of 0. Any
      // other value gives the view-only terms page, with no agree or cancel buttons and no jump to
      // MainActivity.
      intent.putExtra("eula_kind", EULAVIEW_CHECK);		// 規約確認モードで起動する
      intent.setClassName(this.getPackageName(), this.getClass().getPackage().getName()+ ".EULAActivity");

      // The request code lets a result from the terms screen be told apart from other results this
      // activity may receive.
      startActivityForResult(intent, REQUEST_EULAVIEW);
   }
    
}
