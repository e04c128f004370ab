/*
 * Plays the video at a URI passed in the launching Intent in a VideoView, showing a spinner dialog
 * until the player is prepared. onCreate reads the two URIs and the launch mode. onResume rebinds
 * the path, controller and listeners and seeks to the position saved by onPause, and onStop
 * dismisses the dialog. When playback ends without an error and the launch mode is
 * LAUNCH_MODE_8_MOVIE_OUT_BROWSER, the second URI is opened with ACTION_VIEW and the activity
 * finishes; an error shows a message whose OK closes the player.
 */
package jp.co.telrinia.labelink_for_smartphone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * VideoView表示画面.
 */
public class VideoPlayerActivity extends CommonActivity implements MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener,
			MediaPlayer.OnPreparedListener{

	private VideoView mVideoView;
	private String URI;
	private String URI2;
	private int video_pos;
	/**
	 * Static, so it is shared by every instance. It is created in onStart, shown in onResume,
	 * hidden in onPrepared, and dismissed and cleared in onStop and by the error dialog's OK.
	 */
	private static ProgressDialog waitDialog;
	private int LaunchMode = 0;
	/**
	 * Set by onError so that the completion callback that follows skips the browser hand-off.
	 */
	private Boolean error_flg = false;

	/**
	 * Activity生成時に発生するメソッド.
	 * @param icicle インスタンス情報
	 */
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.video_view);
        mVideoView = (VideoView) findViewById(R.id.video_player);

        /* インテント取得 */
		Intent intent = this.getIntent();
		/*動画のURI取得*/
        if(intent != null){
        	Bundle extras = getIntent().getExtras();
            if(extras != null){
            	URI = extras.getString(TAG_CONTENT_URI_NAME);

            	// finish() does not end this method, so URI2 and LaunchMode are still read after a
            	// missing URI.
            	if(URI == null){
            		// メッセージ表示後に終了
        	    	Toast.makeText(this, "Error1", Toast.LENGTH_LONG).show();
        	    	finish();
            	}
            	URI2 = extras.getString(TAG_CONTENT_URI2_NAME);
            	LaunchMode = extras.getInt(TAG_LAUNCH_MODE_NAME);
            }
        	else{
        		// メッセージ表示後に終了
    	    	Toast.makeText(this, "Error2", Toast.LENGTH_LONG).show();
    	    	finish();
        	}
        }
        else{
        	// メッセージ表示後に終了
	    	Toast.makeText(this, "Error3", Toast.LENGTH_LONG).show();
	    	finish();
        }
    }

   /**
	 * 開始時に発生する処理.
	 */
    @Override
    public void onStart()
    {
        super.onStart();
        /* 待ち時間ダイアログ初期化 */
        waitDialog = new ProgressDialog(VideoPlayerActivity.this);
    	waitDialog.setMessage("コンテンツ読み込み中...");
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

     /* (非 Javadoc)
     * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
     */
	public boolean onError(MediaPlayer mp, int what, int extra) {
    	error_flg = true;
    	/* ダイアログビルダーインスタンス化 */
    	AlertDialog dlg = new AlertDialog.Builder(VideoPlayerActivity.this).create();
    	dlg.setMessage(getString(R.string.message_server_error_not_movie));
    	dlg.setTitle("Information");
    	dlg.setCancelable(false);
    	dlg.setButton("OK", new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface arg0, int arg1){
    			if(waitDialog != null){
    				waitDialog.dismiss();
            		waitDialog = null;
    			}
    			/* Android API Level8以降のみ */
    			if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO){
    				mVideoView.suspend();
    			}
    			arg0.dismiss();
    			VideoPlayerActivity.this.finish();
    		}
    	});
    	dlg.show();
		// Returning false makes MediaPlayer also call onCompletion, which error_flg turns into a
		// no-op.
		return false;
	}

    /* (非 Javadoc)
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
     */
    public void onPrepared(MediaPlayer mp) {
    	// hide() keeps the dialog object so the next onResume can show it again.
    	waitDialog.hide();
    	mVideoView.start();
	}

    /* (非 Javadoc)
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     */
	public void onCompletion(MediaPlayer mp) {
		if(error_flg == false){
			if(LaunchMode == LAUNCH_MODE_8_MOVIE_OUT_BROWSER){
				Uri uri = Uri.parse(URI2);
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(intent);
		        //アクティビティ終了
		        VideoPlayerActivity.this.finish();
			}
		}
	}

	/**
	 * 一時停止状態となった時に発生するメソッド.
	 */
	@Override
	public void onPause(){
    	super.onPause();
		// The position saved here is restored by seekTo in onResume. Because suspend releases the
		// player, onResume sets the video path again.
		video_pos = mVideoView.getCurrentPosition();
		mVideoView.pause();
		/* Android API Level8以降のみ */
		if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO){
			mVideoView.suspend();
		}
	}

	/**
	 * 再開処理を行ったときに発生するメソッド.
	 */
    @Override
	public void onResume(){
    	super.onResume();
    	// waitDialog is non-null here because onStart always runs before onResume and recreates it
    	// after onStop has cleared it.
    	waitDialog.show();
    	mVideoView.setVideoPath(URI);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.requestFocus();
		// On the first resume video_pos is still 0, so playback starts from the beginning.
		mVideoView.seekTo(video_pos);
	}

	/**
	 * 停止処理を行ったときに発生するメソッド.
	 */
    @Override
    public void onStop(){

		if(waitDialog != null){
    		waitDialog.dismiss();
    		waitDialog = null;
    	}
    	super.onStop();
    }

	/**
	 * 画面構成変更時に発生するメソッド.
	 * @param newConfig 新しい構成情報
	 */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);
    }

}
