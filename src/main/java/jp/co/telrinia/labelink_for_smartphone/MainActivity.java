package jp.co.telrinia.labelink_for_smartphone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.IOException;
import java.util.List;

import jp.sydaria.mobilereader.MobileReader;

/**
 * This class is the main activity for the mobile reading application, it extends the CommonActivity so the 
 * handling of the network check is instantiated there.
 * This activity handles the mobile reader SDK, all the camera handling, the preview screen, the flash button,
 * and the processing of the content after a read occurs.
 */
public class MainActivity extends CommonActivity implements
SurfaceHolder.Callback {

	// All Set View Stuff at onCreate
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private ImageView image_dcircle;

	private int mCounter;
	private int mAutoFocusDelay = 1000;  // 1000msec


	private Handler mAutoFocusHandler = new Handler();
	private Handler mResultsHandler = new Handler();

	private MobileReader mMobileReader;
	private Camera mCamera;
	private static boolean isSharpDevice = false;

	// Sounds
	SoundPool soundPool;
	int MAX_SOUND_COUNT = 5;
	int[] sounds = new int[MAX_SOUND_COUNT];
	private int streamID = 0;

	private boolean detect_flg = false;

	private int mPixelFormat;

	private int display_size_width = 0;
	private int display_size_height = 0;

	private final int DMARK_DISP_TIME = 1500; // アラート時間

	private Handler mInitMessageHandler = new Handler();
	
	
	public final int LED_FLASH_MODE_NONE = 0;
	public final int LED_FLASH_MODE_AUTO = 1;
	public final int LED_FLASH_MODE_ON = 2;
	public final int LED_FLASH_MODE_OFF = 3;
	public final int LED_FLASH_MODE_TORCH = 4;
	public final int LED_FLASH_MODE_RED_EYE = 5;
	
	public final int LED_ICON_SMALL = 0;
	public final int LED_ICON_LARGE = 1;
	
	private ImageButton led_button = null;
	private int led_mode = 0;
	private int led_icon = 0;		// default small



	/**
	 * The start preview runnable this is used to run a thread inside a specific handler for starting reading again
	 */
	final Runnable mStartPreview = new Runnable() {

		public void run() {

			image_dcircle.setAlpha(0);

			try{

				startPreview();

			} catch(Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * The Update results runnable this is used to update the screen upon recognition
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() { 

			// The flag only blocks re-entry while updateUI runs. updateUI only plays a sound and
			// posts a delayed step, so the flag is false again before that step runs.
			if(detect_flg == false) {
				detect_flg = true;
				// ResultDisplay
				updateUI();
				detect_flg = false;

			}		

		}
	};

	/**
	 * This is the showError runnable, it shows a dialog box telling that an error occurred in the reader
	 */
	final Runnable mShowError = new Runnable() {
		public void run() {
			showErrorDialog("An error occurred in the Reader. Check LogCat for more information.");
		}
	};


	/**
	 * This is the update auto focus runnable, it is posted by the PostUpdateAutofocus() method
	 */
	final Runnable mUpdateAutofocus = new Runnable() {
		public void run() {

			if (mCamera != null) {

				try {

					mCamera.autoFocus(mAutofocusCallback);

				} catch (RuntimeException rte) {
					rte.printStackTrace();
				}
			}
		}
	};

	/**
	 * the callback for the previewCallback , this is used to pass the Camera buffer to the Library
	 */
	private android.hardware.Camera.PreviewCallback mPreviewCallback = new PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {

			if (mCamera != null) {

				// A counter of 0 means the autofocus loop is not running. The first delivered
				// frame starts it, and onAutoFocus then reposts it every mAutoFocusDelay ms until
				// StopPreview removes it. Setting mCounter back to 0 restarts the loop on the next
				// frame.
				if (mCounter == 0) {
					PostUpdateAutofocus(false);
					mCounter++;
				}	

				Parameters parameters = mCamera.getParameters();
				Size size = parameters.getPreviewSize();

				// The callback is one-shot, so each armed preview yields one frame. On failure the
				// preview is re-armed through PostStartPreview. On success nothing re-arms it, and
				// reading pauses until a dialog or the next step restarts it.
				int retVal = mMobileReader.readWatermark(data, size.height, size.width, mPixelFormat);

				// NoError 
				if (retVal == MobileReader.MR_OK) {
					mResultsHandler.post(mUpdateResults);
				} else {
					PostStartPreview();
				}

			}

		}
	};
	
	private static void checkSharp() {
		// The flag is set when the model name starts or ends with "SH". On such models
		// goToNextActivity leaves the preview running.
		if (android.os.Build.MODEL.startsWith("SH")) {
			isSharpDevice = true;
		} else if (android.os.Build.MODEL.endsWith("SH")) {
			isSharpDevice = true;
		} else {
			isSharpDevice = false;
		}

	}

	/**
	 * the start preview method , this is called after an action and it first sleeps the thread for 400 msec
	 */
	private void startPreview() throws Exception {

		if (mCamera != null) {

			try {
				// The sleep runs on the thread that owns mStartPreviewHandler and holds it for 400
				// ms before every re-arm. This limits reads to roughly one frame per 400 ms plus
				// processing time.
				Thread.sleep(400);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A one-shot callback clears itself after firing, so it must be registered again on
			// every restart.
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
			mCamera.startPreview();

		}

	}
	
	/**
	 * This is just a method for the runnable for posting delayed focus
	 */
	public void PostUpdateAutofocus(boolean delay) {

		if (delay) {
			mAutoFocusHandler.postDelayed(mUpdateAutofocus, mAutoFocusDelay);
		} else {
			mAutoFocusHandler.post(mUpdateAutofocus);
		}

	}

	/**
	 * This is just a method for the runnable for calling startPreview()
	 */
	public void PostStartPreview() {

		mStartPreviewHandler.post(mStartPreview);

	}

	/** 
	 * 
	 * The start preview that runs inside a handler
	 */
	private Handler mStartPreviewHandler = new Handler();

	/**
	 *  The callback for the autofocus which invokes the posting when the focus completes
	 */
	private AutoFocusCallback mAutofocusCallback = new AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {

			Log.i("AutoFocus", " : " + success);

			// The next focus is scheduled whether or not this one succeeded.
			PostUpdateAutofocus(true);

		}
	};


	/**
	 * This shows a dialog with any iformation entering a string
	 * Either an error or a message to be shown
	 */
	private void showErrorDialog(String mes) {  

		AlertDialog dlg = new AlertDialog.Builder(this).create();  
		dlg.setMessage(mes);  
		dlg.setTitle("Information"); 
		dlg.setCancelable(false);
		dlg.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int which) {
				// StopPreview removes the pending autofocus, so resetting the counter lets the
				// next frame start it again.
				StopPreview();
				mCounter = 0;
				PostStartPreview();
			}
		});
		dlg.show();  

	}
	
	/**
	 * This function sends the payload to the server and then opens the content according to the launch mode,
	 * or shows an error message depending on the result
	 */
	
	private void sendPayloadandIntent() {
		
				int ret = mMobileReader.sendPayloadToServer();

				// With result 0 but a launch mode other than 2, 3 or 8, nothing starts and reading
				// resumes.
				if ( ret == MobileReader.MR_OK ) {
					Intent intent;
					Uri uri;
					int LaunchMode = mMobileReader.getLaunchMode();
					switch ( LaunchMode ) {
					case MobileReader.MR_LAUNCH_MODE_OUTBROWSE:  // redirect
						uri = Uri.parse(mMobileReader.getFirstContentURI());
						intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						break;

					case MobileReader.MR_LAUNCH_MODE_MOVIE_PLAYER:  // movie player
					case MobileReader.MR_LAUNCH_MODE_MOVIE_TO_OUTBROWSE: 
						intent = new Intent();
						intent.putExtra(TAG_CONTENT_URI_NAME, mMobileReader.getFirstContentURI() );
						intent.putExtra(TAG_CONTENT_URI2_NAME, mMobileReader.getSecondContentURI() );
						intent.putExtra(TAG_LAUNCH_MODE_NAME, LaunchMode);
						// The class name is built from this class's package, so
						// VideoPlayerActivity must live in the same package.
						intent.setClassName(getPackageName(), this.getClass().getPackage().getName() + ".VideoPlayerActivity");
						startActivity(intent);
						break;
					default:
						PostStartPreview();
						break;
					} 
				}
				else if ( ret == MobileReader.MR_LineConnectionError ) {
					showErrorDialog(getString(R.string.message_network_error));
				}
				else if ( ret == MobileReader.MR_InvalidPayload ) {
					showErrorDialog(getString(R.string.message_server_error_not_movie));
				}
				else if ( ret == MobileReader.MR_ExpiredPayload ) {
					showErrorDialog(getString(R.string.message_server_error_expired_payload));
				}
				else if ( ret == MobileReader.MR_InvalidPayloadGroup ) {
					showErrorDialog(getString(R.string.message_server_error_not_app));
				}
				else if ( ret == MobileReader.MR_ServerAccessError ) {
					showErrorDialog(getString(R.string.message_server_error));
				}
				else if ( ret == MobileReader.MR_GeneralError ) {
					showErrorDialog(getString(R.string.message_server_access_error));
				}
				else {
					// Any result code not listed above resumes reading without a message.
					PostStartPreview();
				}
	}
	
	
	/**
	 * This checks the network and stops the preview, then sends the payload.
	 * On the first detection a confirmation dialog is shown before sending
	 */
	private void goToNextActivity() {
		// Check network
			if ( getNetworkInfo() != NETWORK_NOT )
			{
				if (mCamera != null) {
					
					if ( soundPool != null ) {
						soundPool.stop(streamID);
					}
					
					if ( isSharpDevice == false ) {
						StopPreview();
					}
					
					
					// Detect Exist sp Flag
					if(sp.getBoolean("init_detect_flg", false) == false) {
						

						AlertDialog.Builder dlg = new AlertDialog.Builder(this);
					
						dlg.setMessage(getString(R.string.message_init_detect));
						dlg.setTitle(R.string.menu_info);
						dlg.setCancelable(false);
						
						dlg.setPositiveButton("OK",
						        new DialogInterface.OnClickListener() {
						            public void onClick(final DialogInterface dialog, int id) {
						                final Handler handler = new Handler();
						                // The worker thread only posts back to a handler created
						                // in this click callback. Dismissal, the preference commit
						                // and the send therefore run on the thread delivering the
						                // click.
						                new Thread(new Runnable() {
						                    public void run() {
						                        handler.post(new Runnable() {
						                            public void run() {
						                                dialog.dismiss();

						                                SharedPreferences.Editor e;
						    							e = sp.edit();
						    							e.putBoolean("init_detect_flg", true);
						    							e.commit();
						    							
						    							sendPayloadandIntent();
						                                
						                            }
						                        });
						                    }
						                }).start();
						            }
						        });
						
						
						dlg.setNegativeButton("キャンセル", 
						        new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int id) {
						                    dialog.dismiss();
						                    // Resetting the counter lets the next frame restart
						                    // autofocus, which StopPreview removed.
						                    mCounter = 0;
											detect_flg = false;
											PostStartPreview();
						                }
						        });
						

						dlg.show();	
					} else {

						sendPayloadandIntent();
					}
				}
			}

			else {
				showErrorDialog(getString(R.string.message_network_error));
			}

	}
	
	/**
	 * This shows the detection mark, plays the alert sound and posts the next step after the display time
	 */
	private void updateUI() {
		
		image_dcircle.setAlpha(255);
		
		// Check DeviceOS
		if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			// Build.VERSION.SDK is a string and is parsed on every check. From API 8 the sound
			// plays and goToNextActivity runs after DMARK_DISP_TIME.
			streamID = soundPool.play(sounds[0], 1.0f, 1.0f, 0, 0, 1.0f);
			// onPause removes this post, so leaving the screen within the 1500 ms cancels the
			// send.
			mInitMessageHandler.postDelayed(mInitMessageRunnable, DMARK_DISP_TIME);
		} else {
			// Below API 8 only the preview stops, and no next step is scheduled from here.
			StopPreview();
		}
	}
	
	/**
	 * This just stops the preview
	 */
	private void StopPreview() {
		
		if ( mCamera != null ){
			mAutoFocusHandler.removeCallbacks(mUpdateAutofocus);
			mCamera.stopPreview();
		}
	}
	
	
	/**
	 * This destroys the camera
	 */
	private void destroyCamera() {
		if ( mCamera != null ) {
			mCamera.release();
			mCamera = null;
		} 
	}
	
	/**
	 * The runnable that moves on to the next step once the detection mark has been shown
	 */
	private Runnable mInitMessageRunnable = new Runnable() {
		public void run() {
			goToNextActivity();
		}
	};
	
	/**
	 * This method is for initializing the camera upon request , it checks the compatibility also with what os
	 */
	@SuppressLint("NewApi")
	private void initializeCamera() {

		// Camera Open
		mCamera = Camera.open();

		Parameters parameters = mCamera.getParameters();
		Size size;

		// Original [0]
		int index_size = 0;

		// This format is read from the camera's parameters and passed to readWatermark for every
		// frame.
		mPixelFormat = parameters.getPreviewFormat();

		// Check DeviceOS - Setting Orientation
		if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) { 
			
			Display display = getWindowManager().getDefaultDisplay();
			int rotation = display.getRotation();

			int degrees = 90;
			switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
			}

			// Worked values: rotation 0 gives 90, 90 gives 0, 180 gives 270 and 270 gives 180.
			int result = (90 - degrees + 360) % 360;
			mCamera.setDisplayOrientation(result);
			
			
		} 

		// Get Supported PreviewSize
		List<Size> listSize = parameters.getSupportedPreviewSizes();


		// Original size
		index_size = listSize.size();

		size = listSize.get(0);

		// Check DeviceOS
		if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) { 

			int i;

			for(i=0; i < index_size; i++){

				size = listSize.get(i);

				// Preview sizes are listed wider than tall, but the portrait display is taller
				// than wide. So height is matched against display width, and a 1280x720 preview
				// size matches a 720x1280 display.
				if( (size.height == display_size_width) && (size.width == display_size_height) ) {
					parameters.setPreviewSize(size.width, size.height);
					break;
				} 

			}
			// i equals index_size only when the loop ended without a break, meaning there was no
			// exact match. If neither pass matches, no preview size is set and the camera keeps
			// its current one.
			if ( i == index_size ) {
				for(i=0; i < index_size; i++){

					size = listSize.get(i);

					// Camera sizes are compared turned sideways here, and the ratios are compared
					// by cross-multiplying, so the first size of the display's shape wins.
					if( (size.height * display_size_height) == (display_size_width * size.width) ) {
						parameters.setPreviewSize(size.width, size.height);
						break;
					} 

				}
			}

		} else {

			int i;

			for(i=0; i < index_size; i++){

				size = listSize.get(i);

				if( (size.width == display_size_width) && (size.height == display_size_height) ) {
					parameters.setPreviewSize(size.width, size.height);
					break;
				} 

			}
			
			if ( i == index_size ) {			
				for(i=0; i < index_size; i++){
					size = listSize.get(i);
					
					if( (size.width * display_size_height) == (display_size_width * size.height) ) {
						parameters.setPreviewSize(size.width, size.height);
						break;
					} 
				}
			}

		}

		//Set Parameters
		mCamera.setParameters(parameters);

		// This makes the first frame after each start launch the autofocus loop.
		mCounter = 0;

	}

	/**
	 * the onCreate method initializes the class variables such as shared preferences , screen sizes , set preferences to portrait or landscape for the appropriate models
	 */
	public void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState); 

		sp = PreferenceManager.getDefaultSharedPreferences(this);
	
		// Check DeviceOS
		if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			setContentView(R.layout.main_portrait);
		} else {
			setContentView(R.layout.main_landscape);
		}

		// Surface Holder
		mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Check DeviceOS
		// Setting Orientation 
		if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {      
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		}

		// Get Window Size
		WindowManager		windowManager;
		

		Display 		display;
		DisplayMetrics	displayMetrics;

		windowManager = getWindowManager();

		display = windowManager.getDefaultDisplay();
		displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		display_size_width = display.getWidth();
		display_size_height = display.getHeight();

		// DigiQ Image
		image_dcircle = (ImageView) findViewById(R.id.ImageView03);

		// OS Check 			
		if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {

			ImageView image_header =(ImageView)findViewById(R.id.ImageView01_portrait);
			ImageView image_footer =(ImageView)findViewById(R.id.ImageView02_portrait);

			// DigiQ
			image_dcircle.setImageResource(R.raw.dcircle);

			// Iamge Size Check	
			if((display_size_width == 480)||(display_size_height == 480)) {

				// The first matching branch wins, so a 480x800 display gets the 480 assets rather
				// than the 800 ones. Sizes matching no branch fall back to the 640 assets.
				image_header.setBackgroundResource(R.drawable.header_480);
				image_footer.setBackgroundResource(R.drawable.footer_480);

			} else if ((display_size_width == 540)||(display_size_height == 540)) {

				image_header.setBackgroundResource(R.drawable.header_540);
				image_footer.setBackgroundResource(R.drawable.footer_540);

			} else if ((display_size_width == 640)||(display_size_height == 640)) {

				image_header.setBackgroundResource(R.drawable.header_640);
				image_footer.setBackgroundResource(R.drawable.footer_640);

			} else if ((display_size_width == 720)||(display_size_height == 720)) {

				image_header.setBackgroundResource(R.drawable.header_720);
				image_footer.setBackgroundResource(R.drawable.footer_720);

			} else if ((display_size_width == 800)||(display_size_height == 800)) {

				image_header.setBackgroundResource(R.drawable.header_800);
				image_footer.setBackgroundResource(R.drawable.footer_800);

			} else if ((display_size_width == 1080)||(display_size_height == 1080)) {

				image_header.setBackgroundResource(R.drawable.header_1080);
				image_footer.setBackgroundResource(R.drawable.footer_1080);

			} else if ((display_size_width == 1200)||(display_size_height == 1200)) {

				image_header.setBackgroundResource(R.drawable.header_1200);
				image_footer.setBackgroundResource(R.drawable.footer_1200);

			} else { 

				image_header.setBackgroundResource(R.drawable.header_640);
				image_footer.setBackgroundResource(R.drawable.footer_640);

			}

		} else {

			ImageView image_header =(ImageView)findViewById(R.id.ImageView01_land);
			ImageView image_footer =(ImageView)findViewById(R.id.ImageView02_land);

			// DigiQ
			image_dcircle.setImageResource(R.raw.dcircle_land);

			// Iamge Size Check
			if((display_size_width == 480)||(display_size_height == 480)) {

				image_header.setBackgroundResource(R.drawable.header_480_land);
				image_footer.setBackgroundResource(R.drawable.footer_480_land);

			} else if ((display_size_width == 640)||(display_size_height == 640)) {

				image_header.setBackgroundResource(R.drawable.header_640_land);
				image_footer.setBackgroundResource(R.drawable.footer_640_land);

			} else { 

				image_header.setBackgroundResource(R.drawable.header_640_land);
				image_footer.setBackgroundResource(R.drawable.footer_640_land);

			}

		}


		// DMark Hide 
		image_dcircle.setAlpha(0);

	}

	/**
	 * Results from started activities are not handled
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	} 

	/**
	 * This is for the onStart that is called , it creates and initializes the mobile reader,
	 * gets the activation code when it is needed and then initialises the Camera
	 */
	@Override
	public void onStart() {   
		super.onStart();

		mMobileReader = new MobileReader();
		
		//To promote instantiation
		mMobileReader.readWatermark(null, 200, 200,
				mPixelFormat);
		
		int ret = mMobileReader.init(getApplicationContext());
		
		// The activation code is checked only when init returns 0. Only result 12 fetches a code,
		// and other results are ignored.
		if( ret == MobileReader.MR_OK) {
			switch( mMobileReader.checkActivationCode()){
			case MobileReader.MR_ActivationCodeError:
				mMobileReader.getActivationCode();
			}
		}
		checkSharp();
		// onStop releases the camera, so it is reopened on every start. onResume reads parameters
		// from mCamera and relies on this having run first.
		initializeCamera();


	}


	/**
	 * ActivityCycle Resume , this loads the alert sound and saves its identifier in a variable,
	 * it also sets up the led button when the camera supports the torch mode
	 */
	public void onResume() 
    {
		super.onResume();
		
		// The pool is created here and released in onPause, so each resume gets a new pool and a
		// new sound id.
		soundPool = new SoundPool(MAX_SOUND_COUNT, AudioManager.STREAM_MUSIC, 0);

		sounds[0] = soundPool.load(this, R.raw.silkyalert, 1);
		
	
		Parameters param = mCamera.getParameters();
		List<String> flashModes = param.getSupportedFlashModes();
		// led_button is bound only when the torch is supported. Otherwise led_mode stays NONE and
		// Ledbutton_OnClick does nothing.
		if ( flashModes == null ) {
			led_mode = LED_FLASH_MODE_NONE;
		}
		else {
			if ( param.getSupportedFlashModes().contains(Parameters.FLASH_MODE_TORCH) == true ) {
					
				led_button = (ImageButton) findViewById(R.id.imageButton01);
				led_button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Ledbutton_OnClick();	
					}
				});
							
			    led_mode = LED_FLASH_MODE_OFF;
				
				if ( led_icon == LED_ICON_SMALL ) {
					led_button.setImageResource(R.drawable.led_off);
				}
				else {
					led_button.setImageResource(R.drawable.led_off_l);
				}
			}
			else {
				led_mode = LED_FLASH_MODE_NONE;
			}
		}
    }

	/**
	 * it removes the pending next step, stops and unloads the sound and releases the sound pool,
	 * and turns the torch off if it is on
	 */
	public void onPause() 
	{
		super.onPause();

		mInitMessageHandler.removeCallbacks(mInitMessageRunnable);

		detect_flg = false;

		if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) { 
			if ( soundPool != null ) {
				soundPool.stop(streamID);
				soundPool.unload(sounds[0]);
				soundPool.release();
				soundPool = null;
			}
		}
		if ( led_mode == LED_FLASH_MODE_TORCH ) {
				Parameters param = mCamera.getParameters();  
				try {
					param.setFlashMode(Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(param); 
					// led_mode returns to OFF only if setParameters succeeded.
					led_mode = LED_FLASH_MODE_OFF;
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			
		}
		
	}

	/**
	 * This releases the camera and the led button when the activity stops
	 */
	@Override
	public void onStop() {
		super.onStop();
		// After release mCamera is null, which turns the pending runnables and the preview
		// callback into no-ops.
		destroyCamera();
		
		led_button = null;
		

	}


	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The preview starts through the handler, so it gets startPreview's delay and a
			// freshly armed one-shot callback.
			PostStartPreview();
		}

	}


	public void surfaceCreated(SurfaceHolder holder) {


	}


	public void surfaceDestroyed(SurfaceHolder holder) {


	}

	/**
	 * This inflates the menu options to the actionbar and loads the menu resources from the layout
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu); 
		return true;
	}

	/**
	 * These are the menu clicks so when a person clicks on the menu then a special thing happen -
	 * this happens pending the menu item selected 
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId())
		{
		case R.id.item01:
			intent = new Intent();

			intent.putExtra("eula_kind", EULAVIEW_CHECK );
						
			intent.setClassName( getPackageName(), this.getClass().getPackage().getName() + ".EULAActivity" );
			startActivity(intent);
			break;
			
		case R.id.item02:
			intent = new Intent();
						
			intent.setClassName( getPackageName(), this.getClass().getPackage().getName() + ".HowtoActivity" );
			startActivity(intent);
			break;
		}

		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}
	
	
	public void notify_exception(Exception ex) 
	{
		Log.e("DEBUG", "notify_exception() : " + ex.getMessage());
		// Any reported exception closes the activity.
		finish( );
	}
	
	/**
	 * The led button switching on and off and through icons
	 */
	void Ledbutton_OnClick() {
		Parameters param;
		if (mCamera != null) {
			param = mCamera.getParameters();
			// Only OFF and TORCH are toggled. If setParameters throws, led_mode and the icon keep
			// their previous state.
			if ( led_mode != LED_FLASH_MODE_NONE ){
				if ( led_mode == LED_FLASH_MODE_OFF ) {
					try {
						param.setFlashMode(Parameters.FLASH_MODE_TORCH);
						mCamera.setParameters(param);
						led_mode = LED_FLASH_MODE_TORCH;
						if ( led_icon == LED_ICON_SMALL ) {
							led_button.setImageResource(R.drawable.led_on);
						}
						else {
							led_button.setImageResource(R.drawable.led_on_l);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				else if ( led_mode == LED_FLASH_MODE_TORCH ) {
					try {
						param.setFlashMode(Parameters.FLASH_MODE_OFF);
						mCamera.setParameters(param);
						led_mode = LED_FLASH_MODE_OFF;
						if ( led_icon == LED_ICON_SMALL ) {
							led_button.setImageResource(R.drawable.led_off);
						}
						else {
							led_button.setImageResource(R.drawable.led_off_l);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
