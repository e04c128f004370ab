/*
 * Records watermark payload detections in a local SQLite table and reports them to a server
 * through XML "quema" commands. Each request is built as a string, posted by doPostXML, and the
 * reply is read with one shared XmlPullParser. SharedPreferences hold the state that links the
 * calls: the activation code (0 means none yet), the user-attribute registration flag, the
 * attribute values and the location setting. getLinkageInfoSend fills the public content fields,
 * which registerDetectPayload then stores and sends. init(Context) must run before any other
 * instance method, and each database method opens the table with openDB and closes it again before
 * returning.
 */
package jp.sydaria.mobilereader;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A plain helper class with no superclass, so a caller creates an instance and calls init before
 * using it; it gets no Activity lifecycle.
 */
public class CommonActivity {
	
	/**
	 * Launch mode codes. Modes 7 to 12 carry the same suffixes as modes 1 to 6 with a MOVIE
	 * prefix, and each is exactly 6 higher than its partner.
	 */
	public static final int LAUNCH_MODE_0_NONE = 0;
	public static final int LAUNCH_MODE_1_IN_BROWSER = 1;
	public static final int LAUNCH_MODE_2_OUT_BROWSER = 2;
	public static final int LAUNCH_MODE_3_MOVIE = 3;
	public static final int LAUNCH_MODE_4_STILL_IMAGE = 4;
	public static final int LAUNCH_MODE_5_MAIL = 5;
	public static final int LAUNCH_MODE_6_MAP = 6;
	public static final int LAUNCH_MODE_7_MOVIE_IN_BROWSER = 7;
	public static final int LAUNCH_MODE_8_MOVIE_OUT_BROWSER = 8;
	public static final int LAUNCH_MODE_9_MOVIE_MOVIE = 9;
	public static final int LAUNCH_MODE_10_MOVIE_STILL_IMAGE = 10;
	public static final int LAUNCH_MODE_11_MOVIE_MAIL = 11;
	public static final int LAUNCH_MODE_12_MOVIE_MAP = 12;
	
	static { System.loadLibrary( "mobilereader" ); }	

	/**
	 * Handle reassigned by every openDB call; each method that opens it also closes it, so it is
	 * only valid inside one such method.
	 */
	private SQLiteDatabase db;
    /**
     * Set only on the failure paths of getLinkageInfoSend; a successful call leaves whatever value
     * an earlier failure stored.
     */
    public int retError;
	
	// ★ start Common 
	private native String getDeveloperCode();
	/**
	 * These values come only from the native library loaded in the static block above; the Java
	 * side just concatenates them into requests, paths and table names.
	 */
	private native String getAccessURL();   
	private native String getDBName();   	
	private native String getDBFileName();
	/**
	 * Static native, so getAppNameJNI can expose it without an instance.
	 */
	private static native String getAppName();
	/**
	 * Preferences store shared by every method; it is null until init runs.
	 */
	private SharedPreferences sp;
	private String strError;
	private Context mContext;
	/**
	 * One parser instance serves every reply. Each parse method re-points it with setInput, so two
	 * parses must not run on the same object at once.
	 */
	private final XmlPullParser xmlPullParser = Xml.newPullParser();

	/**
	 * Must be called first: getNetworkInfo, openDB and every method that reads preferences
	 * dereference mContext or sp.
	 */
	public void init(Context c) {
		this.mContext = c;
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
	} 

	// ★end Common			
     	                
	// ★start 定数定義    
	public final String REGIST_OK = "yes";   
	/**
	 * "yes"/"no" are both the string results of the send methods and the values written to the
	 * send_flg column; checkDetectPayload resends rows whose flag equals "no".
	 */
	public final String REGIST_NG = "no";      
	/**
	 * Values for del_flg; registerDetectPayload always writes "off", and the count and delete
	 * queries select on "off".
	 */
	public final String TAG_FLG_ON = "on"; 
	public final String TAG_FLG_OFF = "off";
   public final String TAG_TEXT_NAME = "TEXT";

	private final String TAG_ID_NAME = "_id";
	private final String TAG_WM_PAYLOAD_NAME = "wm_payload";				
	private final String TAG_PLAY_DATE_NAME = "play_date";				
	private final String TAG_CONTENT_ID_NAME = "content_id";
	private final String TAG_CONTENT_TITLE_NAME = "content_title";
	private final String TAG_CONTENT_URI_NAME = "content_uri";
	private final String TAG_GPS_LATITUDE_NAME = "gps_latitude";   
	private final String TAG_GPS_LONGITUDE_NAME = "gps_longitude";
	private final String TAG_OSVER_NAME = "osver";				
	private final String TAG_DEVICE_NAME = "device_info";				
	private final String TAG_APP_NAME_NAME = "app_name";				
	private final String TAG_APP_VER_NAME = "app_ver";				
	private final String TAG_SEND_FLG_NAME = "send_flg";				
	private final String TAG_DEL_FLG_NAME = "del_flg";	
	/**
	 * The reserve columns are reused: registerDetectPayload writes launch mode into reserve_01 and
	 * show_detail into reserve_02, and content_movie holds content_uri2. checkDetectPayload reads
	 * them back under the same mapping.
	 */
	private final String TAG_RESERVE_01_NAME = "reserve_01";
	private final String TAG_RESERVE_02_NAME = "reserve_02";
	private final String TAG_RESERVE_03_NAME = "reserve_03";
   private final String TAG_USE_CONDITION_NAME = "use_condition";
	private final String TAG_EXPIRATION_DATE_NAME = "expiration_date";
	private final String TAG_CONTENT_MOVIE_NAME = "content_movie";
   public final String TAG_CONTENT_URI2_NAME = "content_uri2";				
	public final String TAG_LAUNCH_MODE_NAME = "launch_mode";
	public final String TAG_SHOW_DETAIL_NAME = "show_detail";
	
	public final int REQUEST_EULAVIEW = 0;
	public final int REQUEST_VIDEOVIEW = 1;
	public final int REQUEST_USERINFO = 3;
	public final int REQUEST_CONTENTDETAILS = 5;
	public final int REQUEST_WATERMARK_FOUND_VER7  = 10;
	
	/**
	 * Compared with the "location" preference, whose default is 0, so an unset preference counts
	 * as location off.
	 */
	public final int LOCATION_OFF = 0;
	public final int LOCATION_ON = 1;
	
	/**
	 * Return codes of getNetworkInfo.
	 */
	public final int NETWORK_NOT = 0;
	private final int NETWORK_MOBILE = 1;
	private final int NETWORK_WIFI = 2;
	
	public final int EULAVIEW_CHECK = 1;
	public final int USERINFO_INIT = 0;
	public final int USERINFO_CHECK = 1;
	
	/**
	 * Stored under USER_INFO_REGIST_FLG_TAG. Only FAILED (2) makes initCheck or checkUserInfo send
	 * the attributes; NONE (0), the default, triggers nothing here.
	 */
	public int USER_INFO_REGIST_NONE = 0;
	public int USER_INFO_REGIST_SUCCESS = 1;
	public int USER_INFO_REGIST_FAILED = 2;
	
	/**
	 * Preference key for the server-issued activation code; a stored value of 0 is read as "no
	 * code yet".
	 */
	public String ACTIVATION_CODE_TAG = "activation_code";
   public String USER_INFO_REGIST_FLG_TAG = "user_info_regist_flg";	
	
	// エラーコード
	public final int MR_Common_OK = 0;
	/**
	 * Error codes written to retError. In the methods here only ServerAccessError, NotPayload,
	 * ExpiredPayload, InvalidPayloadGroup and GeneralError are ever assigned.
	 */
	public final int MR_Common_NoMemoryError = 1;
	public final int MR_Common_InitializeFailed = 2;
	public final int MR_Common_NotInitialized = 3;
	public final int MR_Common_InvalidHandle = 4;
	public final int MR_Common_InvalidParameter = 5;
	public final int MR_Common_UnsupportedValue = 6;
	public final int MR_Common_UnableToAccessBitmap = 7;
	public final int MR_Common_LineConnectionError = 10;
	public final int MR_Common_ServerAccessError = 11;
	public final int MR_Common_ActivationCodeError = 12;
	public final int MR_Common_ActivationCodeDuplicationError = 13;
	public final int MR_Common_InvalidDeveloperCode = 14;
	public final int MR_Common_InvalidDetect = 15;
	public final int MR_Common_NotPayload = 16;
	public final int MR_Common_InvalidPayload = 17;
	public final int MR_Common_ExpiredPayload = 18;
	public final int MR_Common_InvalidPayloadGroup = 19;
	public final int MR_Common_GeneralError = 20;
	
	public final int DB_MAX_REGISTER = 100;
         
	// ★end 定数定義
	public int getNetworkInfo() {
		// ネットワーク接続状態の取得
		ConnectivityManager cm = 
			(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A null active network means no connection at all.
		NetworkInfo info = cm.getActiveNetworkInfo();
			
		// Any connection whose type name is not exactly "MOBILE" is reported as NETWORK_WIFI. For
		// example, a type name of "WIFI" or "ETHERNET" both yield 2, and "MOBILE" yields 1.
		return info == null ? NETWORK_NOT :
			(info.getTypeName().equals("MOBILE") ? NETWORK_MOBILE : NETWORK_WIFI);
	}
	
	/**
	 * SQLiteデータベースをオープンする。
	 * テーブルがない場合は新規作成する。
	 * @return なし
	 */
	public void openDB() {
	    // データベースをオープンする。
	    db = SQLiteDatabase.openOrCreateDatabase(
	            "/data/data/" + mContext.getPackageName() + getDBFileName(),
	            null);

	    // テーブルがない場合は新規作成
	    String   sql = "CREATE TABLE IF NOT EXISTS " + getDBName() + "("
	                    + TAG_ID_NAME   + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	                    + TAG_WM_PAYLOAD_NAME   + " TEXT,"
	                    + TAG_PLAY_DATE_NAME   + " TEXT,"
	                    + TAG_CONTENT_ID_NAME + " TEXT,"
	                    + TAG_CONTENT_TITLE_NAME + " TEXT,"
	                    + TAG_CONTENT_URI_NAME  + " TEXT,"
	                    + TAG_GPS_LATITUDE_NAME   + " TEXT,"
	                    + TAG_GPS_LONGITUDE_NAME   + " TEXT,"
	                    + TAG_OSVER_NAME + " TEXT,"
	                    + TAG_DEVICE_NAME + " TEXT,"
	                    + TAG_APP_NAME_NAME + " TEXT,"
	                    + TAG_APP_VER_NAME + " TEXT,"
	                    + TAG_SEND_FLG_NAME + " TEXT,"
	                    + TAG_DEL_FLG_NAME + " TEXT," 
	                    + TAG_USE_CONDITION_NAME + " TEXT,"
	                    + TAG_EXPIRATION_DATE_NAME + " TEXT,"
	                    + TAG_CONTENT_MOVIE_NAME + " TEXT,"
	                    + TAG_RESERVE_01_NAME + " TEXT,"
	                    + TAG_RESERVE_02_NAME + " TEXT,"
                       + TAG_RESERVE_03_NAME + " TEXT);";

	    // IF NOT EXISTS makes repeated calls harmless, and a table that already exists keeps its
	    // columns unchanged. The file path is the package data directory with the native file name
	    // appended directly, so every caller of openDB reaches the same file.
	    db.execSQL(sql);
	}

   
	///////////////////////////////////////////////////////////////////////////////////////////
	// 初期化処理
	public void initCheck() {
		
		// Stays null if the package lookup fails, and is then concatenated into the requests as
		// is.
		String    AppVer = null;
		Integer area;
		Integer sex;
		Integer age;
		Integer work;
		String   ret_str;
		int user = 0;
		
		// All work is gated by the "init_flg" preference, default false. Order matters: the
		// activation code is obtained and stored first, because the user-info send and the
		// pending-log resend both read it back from preferences.
		if (sp.getBoolean("init_flg", false) == true) {

		    // バージョン情報取得
		    PackageManager packageManager = mContext.getPackageManager();
		    try {
		        // GET_ACTIVITIES is not needed to read versionName; only the name lookup matters
		        // here.
		        PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
		        AppVer = packageInfo.versionName;
		    } catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace();
		    }
			
	    	// アクティベーションコード取得
	    	int code = sp.getInt(ACTIVATION_CODE_TAG, 0);
	    	// createActivateCodeXMLSend returns 0 on any failure, so only a non-zero code is
	    	// stored. A failed attempt is therefore retried on the next initCheck.
	    	if ( code == 0 ) {
	    		// アクティベーションコードが取得できていない場合 
	    		code = createActivateCodeXMLSend(
	    				AppVer, 
	    				getAppName(),
	    				android.os.Build.VERSION.SDK,
	    				android.os.Build.MODEL );
	    		if ( code !=0) {
	    			// アクティベーションコード登録
	    			SharedPreferences.Editor editor = sp.edit();
	    			editor.putInt(ACTIVATION_CODE_TAG, code);
	    			editor.commit(); // 設定を保存する
	    		}
	    	}
	    	
	    	// ユーザ属性の登録状態のチェック
	    	user = sp.getInt(this.USER_INFO_REGIST_FLG_TAG, 0);
	    	// Attributes default to 0 when never set. Unlike checkUserInfo, this path sends even
	    	// when the stored activation code is still 0.
	    	if ( user == USER_INFO_REGIST_FAILED ) {
	    		// 未登録の場合は登録する
	    	    // アクティベーションコードの取得
	   	    	Integer ac = sp.getInt(ACTIVATION_CODE_TAG, 0);
		    
	    	    // 属性値を設定する 
			    area = sp.getInt("area", 0);
			    sex = sp.getInt("sex", 0);
			    age = sp.getInt("age", 0);
			    work = sp.getInt("work", 0);
	    		
	    		// 電文送信
	    		ret_str = createUserInfoXMLSend(
	    				AppVer, 
	    				getAppName(), 
	    				android.os.Build.VERSION.SDK,
	    				android.os.Build.MODEL, 
	    				ac.toString(), 
	    				area.toString(), 
	    				sex.toString(), 
	    				age.toString(), 
	    				work.toString());
				// createUserInfoXMLSend returns only REGIST_OK or REGIST_NG, never null, so equals
				// is safe here.
				if (ret_str.equals(REGIST_OK)) {
	    			// ユーザ属性の登録フラグを書き換え
	    			SharedPreferences.Editor editor = sp.edit();
	    			editor.putInt(
	    					USER_INFO_REGIST_FLG_TAG, 
	    					USER_INFO_REGIST_SUCCESS);
	    			editor.commit(); // 設定を保存する
				}	    		
	    	}
	    	
	    	// Watermarkデータのデータベース登録待ちのチェック 
  	    	checkDetectPayload();
		}
	}

	/**
	 * Retries the user-attribute registration outside the init flow, without checking init_flg.
	 */
	public void checkUserInfo(){
		
		int user = 0;
		Integer area;
		Integer sex;
		Integer age;
		Integer work;
		
    	// ユーザ属性の登録状態のチェック
    	user = sp.getInt(this.USER_INFO_REGIST_FLG_TAG, 0);
    	// Only a previous failure (flag 2) triggers a retry.
    	if ( user == USER_INFO_REGIST_FAILED ) {
    		// 未登録の場合は登録する
    	    // アクティベーションコードの取得
   	    	Integer ac = sp.getInt(ACTIVATION_CODE_TAG, 0);
	    
        	    // 属性値を設定する 
			    area = sp.getInt("area", 0);
			    sex = sp.getInt("sex", 0);
			    age = sp.getInt("age", 0);
			    work = sp.getInt("work", 0);
    	    
    		// Skips the send until an activation code has been stored, because the request would
    		// otherwise carry "0".
    		if ( ac != 0 ) {
    		    String    AppVer = null;    		    
    		    
    		    // バージョン情報取得
    		    PackageManager packageManager = mContext.getPackageManager();
    		    try {
    		        PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
    		        AppVer = packageInfo.versionName;
    		    } catch (PackageManager.NameNotFoundException e) {
    		        e.printStackTrace();
    		    }
    		    
    		    // 電文送信
    		    String   ret_str = createUserInfoXMLSend(
    		            AppVer, 
    		            getAppName(), 
    		            android.os.Build.VERSION.SDK,
    		            android.os.Build.MODEL, 
    		            ac.toString(), 
    		            area.toString(), 
    		            sex.toString(), 
    		            age.toString(), 
    		            work.toString());
    		    // On success the flag moves to SUCCESS, so later calls skip the send. On failure
    		    // it stays FAILED and the next call tries again.
    		    if (ret_str.equals(REGIST_OK)) {
    		        // ユーザ属性の登録フラグを書き換え
    		        SharedPreferences.Editor editor = sp.edit();
    		        editor.putInt(
    		                USER_INFO_REGIST_FLG_TAG, 
    		                USER_INFO_REGIST_SUCCESS);
    		        editor.commit(); // 設定を保存する
    		    }   		     
    		}
    	}
		
	}
	
	// データベースに登録されている局データの送信処理
	public void checkDetectPayload() {
		
		// Reused for the single id argument of the delete.
		String[] s;
		int id_num;
	    String   Payload;
	    String   Date;
	    String   OSVer;
	    String   Device;
	    String   AppVer;
	    String   AppName;
	    String   ContentID;
	    String   ContentTitle;
	    String   ContentURI;
	    String   Latitude;
	    String   Longitude;
	    String   ContentURI2;
	    String   ShowDetail;
	    String   LaunchMode;
        String   ExpirationDate;

		
		// Closed at the end of this method, together with the cursor.
		openDB();

		// The column list only controls what the cursor returns; the values are read by name
		// below, so the order here does not matter.
		String columns[] = { TAG_ID_NAME, TAG_WM_PAYLOAD_NAME, TAG_PLAY_DATE_NAME, 
				TAG_CONTENT_ID_NAME, TAG_CONTENT_TITLE_NAME, TAG_CONTENT_URI_NAME, 
				TAG_GPS_LATITUDE_NAME, TAG_GPS_LONGITUDE_NAME, TAG_OSVER_NAME,
				TAG_DEVICE_NAME, TAG_APP_NAME_NAME, TAG_APP_VER_NAME, TAG_SEND_FLG_NAME, 
				TAG_DEL_FLG_NAME, TAG_CONTENT_MOVIE_NAME, TAG_RESERVE_02_NAME, 
				TAG_RESERVE_01_NAME, TAG_EXPIRATION_DATE_NAME
				};

		// 未送信フラグの検索
		String where = TAG_SEND_FLG_NAME + " = ?";
		// Selects rows stored with send_flg "no", which registerDetectPayload writes when a send
		// fails or no activation code exists.
		String where_args[] = {REGIST_NG};
		// Uses the table name from native code, the same one openDB created.
		Cursor mCursor = db.query(getDBName(), columns, where, where_args, null, null, null);
		// The while loop alone would handle an empty result; with 0 rows the block is skipped and
		// the method goes straight to closing.
		int noregiste = mCursor.getCount();

		if (noregiste != 0) {
			// 未送信データの送信処理
			while (mCursor.moveToNext()) {

			    // The stored columns are mapped back to request fields: content_movie becomes
			    // ContentURI2, reserve_02 becomes ShowDetail and reserve_01 becomes LaunchMode.
			    // These mirror the puts in registerDetectPayload.
			    Payload = mCursor.getString(mCursor.getColumnIndex(TAG_WM_PAYLOAD_NAME));
			    Date = mCursor.getString(mCursor.getColumnIndex(TAG_PLAY_DATE_NAME));
			    OSVer = mCursor.getString(mCursor.getColumnIndex(TAG_OSVER_NAME));
			    Device = mCursor.getString(mCursor.getColumnIndex(TAG_DEVICE_NAME));
			    AppVer = mCursor.getString(mCursor.getColumnIndex(TAG_APP_VER_NAME));
			    AppName = mCursor.getString(mCursor.getColumnIndex(TAG_APP_NAME_NAME));
			    ContentID = mCursor.getString(mCursor.getColumnIndex(TAG_CONTENT_ID_NAME));
			    ContentTitle = mCursor.getString(mCursor.getColumnIndex(TAG_CONTENT_TITLE_NAME));
			    ContentURI = mCursor.getString(mCursor.getColumnIndex(TAG_CONTENT_URI_NAME));
			    Latitude = mCursor.getString(mCursor.getColumnIndex(TAG_GPS_LATITUDE_NAME));
			    Longitude = mCursor.getString(mCursor.getColumnIndex(TAG_GPS_LONGITUDE_NAME));
			    ContentURI2 = mCursor.getString(mCursor.getColumnIndex(TAG_CONTENT_MOVIE_NAME));
			    ShowDetail = mCursor.getString(mCursor.getColumnIndex(TAG_RESERVE_02_NAME));
			    LaunchMode = mCursor.getString(mCursor.getColumnIndex(TAG_RESERVE_01_NAME));
			    ExpirationDate = mCursor.getString(mCursor.getColumnIndex(TAG_EXPIRATION_DATE_NAME));
			    // アクティベーションコードの取得
		    	Integer ac = sp.getInt(ACTIVATION_CODE_TAG, 0);
		    	// Rows do not store an activation code, so each resend uses the code held in
		    	// preferences now. If none exists it sends "0".
		    	String activate_code = ac.toString();
			    
				// 電文送信
				String   ret_str = createXMLSend(Payload, Date, OSVer, Device, 
						AppVer, AppName, activate_code, ContentID, ContentTitle,
						ContentURI, Latitude, Longitude, ContentURI2, ShowDetail,
						LaunchMode, ExpirationDate);
				// Only an exact "yes" counts as sent. createXMLSend can also return an attribute
				// value from the reply; such a row stays in the table with flag "no".
				if (ret_str.equals(REGIST_OK)) {
					ContentValues values = new ContentValues();
					// 送信フラグを変更
		    		values.put(TAG_SEND_FLG_NAME, ret_str);
		    		// The row id is read from the same cursor row, so update and delete hit only
		    		// the row just sent.
		    		id_num = mCursor.getInt(mCursor.getColumnIndex(TAG_ID_NAME));
		    		String id = TAG_ID_NAME + " = " + String.valueOf(id_num);
		    		db.update(getDBName(), values, id, null);
					s = new String[1];
					s[0] = String.valueOf(id_num);
					// A sent row is removed right after its flag update, so rows sent here do not
					// stay in the table.
					db.delete(getDBName(), TAG_ID_NAME + " = ?", s);
				}  				
				
			}
		} 
		// Runs on both the empty and non-empty paths, so the database is closed whatever the row
		// count was.
		mCursor.close();                
		db.close();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 電文を送信し、局情報を受信する。
	 * @param Payload	局ID
	 * @return 局情報を取得できた場合は "yes"、それ以外は "no" を返す。
	 */ 
	public String getLinkageInfoSend(
	        String Payload, 
	        String Date, 
	        String OSVer, 
	        String Device, 
	        String AppVer, 
	        String AppName, 
	        String activation_code) {

	    // The result is returned as a string; the content values are written to the public fields
	    // (Content_ID and the rest) instead of being returned.
	    int eventType;
	    String   ret;
	    String   tagName;

	    // XML文生成
	    String str =
	        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
	        "<quema cmd=\"get_linkage_info\" ver=\"1.0.0\" " +
	        "activation_code=\"" + activation_code + "\" " +
	        "app_ver=\"" + AppVer + "\" " +
	        "app_name=\"" + AppName + "\" " +
	        "os_ver=\"" + OSVer + "\" " +
	        "device_info=\"" + Device + "\" " +
	        "developer_code=\"" + getDeveloperCode() + "\" " +
	        "wm_payload=\"" + Payload + "\"/>";

	    // リクエスト送信
	    String ret_data = doPostXML("quema_cmd_xml", getAccessURL(), str);

	    // Parserに渡す
	    if (ret_data == null) {
	        // ネットワーク接続エラー
	        retError = this.MR_Common_ServerAccessError;
	        return REGIST_NG;
	    }
	    // String.getBytes uses the platform charset, which is UTF-8 on Android and matches the
	    // encoding given to setInput.
	    InputStream bais = new ByteArrayInputStream(ret_data.getBytes());

	    try {
	        // Resets the shared parser onto this reply and discards any earlier parse state.
	        xmlPullParser.setInput(bais, "UTF-8"); // setup input

	        // イベント取得
	        for (eventType = xmlPullParser.getEventType(); 
	                eventType != XmlPullParser.END_DOCUMENT; 
	                eventType = xmlPullParser.next()) {

	            // Only start tags are examined; text, end tags and other events fall through and
	            // the loop advances.
	            switch(eventType) {
	            case XmlPullParser.START_TAG:
	                tagName = xmlPullParser.getName();

	                // The quema tag's first attribute is the numeric result code. A non-numeric
	                // value throws NumberFormatException, which neither catch below handles, so it
	                // reaches the caller.
	                if (tagName.equals("quema")) {
	                    ret = xmlPullParser.getAttributeValue(0);
	                    if ( Integer.valueOf(ret) != 0 ) {
	                    	// The code is mapped to retError: 310 becomes NotPayload (16), 320
	                    	// becomes ExpiredPayload (18), 330 becomes InvalidPayloadGroup (19),
	                    	// and any other non-zero value becomes GeneralError (20). All of them
	                    	// return "no".
	                    	if ( Integer.valueOf(ret) == 310 ) {
		                    	retError = this.MR_Common_NotPayload;	// 無効な局
	                    	} else if ( Integer.valueOf(ret) == 320 ) {
		                    	retError = this.MR_Common_ExpiredPayload;	// 期限切れペイロード（透かし情報） 
	                    	} else if ( Integer.valueOf(ret) == 330 ) {
		                    	retError = this.MR_Common_InvalidPayloadGroup;	// 無効なペイロードグループ（透かし情報々） 
	                    	} else {
	                        	//不正な回答
	                    		retError = this.MR_Common_GeneralError;
	                    	}
	                        return REGIST_NG;	                    
	                    }  
	                    // A zero code only leaves the switch, so parsing continues into the child
	                    // elements.
	                    break;
	                }
	                // nextText reads the element's text and leaves the parser on its end tag. A
	                // tag missing from the reply leaves its field with the value from an earlier
	                // call or the initial "".
	                if (tagName.equals("content_id")) {
	                    // 値を取り出す。  
	                    Content_ID = xmlPullParser.nextText();
	                    break;
	                }
	                if (tagName.equals("content_title")) {
	                    // 値を取り出す。   
	                    Content_Title = xmlPullParser.nextText();
	                    break;
	                }
	                if (tagName.equals("content_uri")) {
	                    // 値を取り出す。        
	                    Content_URI = xmlPullParser.nextText();
	                    break;
	                }
	                if (tagName.equals("content_uri2")) {
	                    // 値を取り出す。        
	                    Content_URI2 = xmlPullParser.nextText();
	                    break;
	                }	                
	                if (tagName.equals("show_detail")) {
	                    // 値を取り出す。   
						Show_Detail = xmlPullParser.nextText();
	                    break;
	                }
	                if (tagName.equals("launch_mode")) {
	                    // 値を取り出す。  
	                    Launch_Mode = xmlPullParser.nextText();
	                    break;
	                }
	                if (tagName.equals("use_condition")) {
	                    // 値を取り出す。        
	                	use_condition = xmlPullParser.nextText();
	                    break;
	                }	                
	                if (tagName.equals("expiration_date")) {
	                	// 値を取り出す。   
	                	expiration_date = xmlPullParser.nextText();
	                    break;
	                }	                
	            }
	        }

	    } catch (XmlPullParserException e) {
	        retError = this.MR_Common_ServerAccessError;
	        e.printStackTrace();
	        return REGIST_NG;
	    }
	    catch (IOException e) {
	        retError = this.MR_Common_ServerAccessError;
	        e.printStackTrace();
	        return REGIST_NG;
	    }

	    // Reached only after the whole reply is parsed, so every content field present in the
	    // reply has been filled.
	    return REGIST_OK;
	}	
	
	// アクティベーションコード取得電文送信
	public int createActivateCodeXMLSend (
			String AppVer, 
			String AppName, 
			String OSVer, 
			String Device) {
		    // Returns the code as an int, with 0 meaning failure; initCheck relies on this and
		    // stores only non-zero results.
		    int eventType;
			String   ret;
			String   tagName;
			String   activation_code;
		    
		    // XML文生成
		    String str = 
		    	 		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		                "<quema cmd=\"get_activ_code\" ver=\"1.0.0\" activation_code=\"\" " +
		                "app_ver=\"" + AppVer + "\" " +
     			        "app_name=\"" + AppName + "\" " +
     			        "os_ver=\"" + OSVer + "\" " +
     			        "device_info=\"" + Device + "\" " +
     			    	"developer_code=\"" + getDeveloperCode() + "\"/>";
		    // リクエスト送信
		    String ret_data = doPostXML("quema_cmd_xml", getAccessURL(), str);

		    // Parserに渡す
		    if (ret_data == null) {
		    	// ネットワーク接続エラー
		    	return 0;
		    }
		    
			// The reply is parsed with the same shared parser.
			InputStream bais = new ByteArrayInputStream(ret_data.getBytes());
			
			try {
				xmlPullParser.setInput(bais, "UTF-8"); // setup input
		  		
				// イベント取得
			    for (eventType = xmlPullParser.getEventType(); 
		            eventType != XmlPullParser.END_DOCUMENT; 
		            eventType = xmlPullParser.next()) {

		            switch(eventType) {
		            case XmlPullParser.START_TAG:
		                tagName = xmlPullParser.getName();	 
		                // Reads the result code from the first attribute and the new activation
		                // code from the second. A reply whose quema has fewer attributes, or
		                // non-numeric values, makes these lines fail without being caught here.
		                if (tagName.equals("quema")) {
		                	ret = xmlPullParser.getAttributeValue(0);
		                	activation_code = xmlPullParser.getAttributeValue(1);
				  			// With result 0 and activation_code "12345", this returns 12345. A
				  			// non-zero result falls through and the loop runs to the end of the
				  			// document.
				  			if ( Integer.valueOf(ret) == 0 ) {
				  				// 成功時はアクティベーションコードが通知されるので、取り出して返す
				  				return Integer.valueOf(activation_code);
				  			}
		            	}
		                // Leaves only the switch; the for loop keeps reading events.
		                break;
		            }
		        }
		       	    
		    } catch (XmlPullParserException e) {
		    	e.printStackTrace();
		    	return 0;
			} 
			catch (IOException e) {
				e.printStackTrace();
		    	return 0;
			}
		    
		    // Reached when the reply has no quema tag or its result code is non-zero.
		    return 0;
		}	
	
	// ユーザ属性の登録電文送信
	public String createUserInfoXMLSend (
			String AppVer, 
			String AppName, 
			String OSVer, 
			String Device, 
			String activation_code, 
			String Area, 
			String Sex, 
			String Age, 
			String Job) {
		    // The attribute values are inserted into the body without escaping, in the order age,
		    // sex, area, job.
		    int eventType;
		    
		    // XML文生成
		    String str = 
		                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		                "<quema cmd=\"write_user_attr\" ver=\"1.0.0\" activation_code=\"" + activation_code + "\" " +
     			        "app_ver=\"" + AppVer + "\" " +
     			        "app_name=\"" + AppName + "\" " +
     			        "os_ver=\"" + OSVer + "\" " +
     			        "device_info=\"" + Device + "\" " +
     			        "developer_code=\"" + getDeveloperCode() + "\">" +
     			        "<age>" + Age + "</age>" +
     			        "<sex>" + Sex + "</sex>" +
     			        "<area>" + Area + "</area>" +
     			        "<job>" + Job + "</job>" +
     			        "</quema>";
		    // リクエスト送信
		    String ret_data = doPostXML("quema_cmd_xml", getAccessURL(), str);

		    // Parserに渡す
		    if (ret_data == null) {
		    	// ネットワーク接続エラー
		        return REGIST_NG;
		    }
		    
			// The reply is parsed with the shared parser.
			InputStream bais = new ByteArrayInputStream(ret_data.getBytes());
			
			try {
				xmlPullParser.setInput(bais, "UTF-8"); // setup input
		  		
				// イベント取得
			    for (eventType = xmlPullParser.getEventType(); 
		            eventType != XmlPullParser.END_DOCUMENT; 
		            eventType = xmlPullParser.next()) {

		            switch(eventType) {
		            case XmlPullParser.START_TAG:
		                // The <quema> reply's first attribute is the result code, and only 0 counts
		                // as success.
		                if (xmlPullParser.getName().equals("quema")) {
				  			if ("0".equals(xmlPullParser.getAttributeValue(0))) {
				  				// 登録成功
				  				return REGIST_OK;
				  			}
				  			// The first quema tag decides the result; any later content is not
				  			// read.
				  			return REGIST_NG;
		            	}
		                break;
		            }
		        }
		       	    
		    } catch (XmlPullParserException e) {
		    	e.printStackTrace();
		    	return REGIST_NG;
			} 
			catch (IOException e) {
				e.printStackTrace();
				return REGIST_NG;
			}
		    
		    // Reached only when the reply contains no quema tag at all.
		    return REGIST_NG;
	}
	
	// XMLの特殊文字変換処理
	public String getXMLHttpEntity(String src) {
		if (src == null)
			return "";
		// Works on a local copy; the caller's string is not changed.
		String ret = src;
		// The ampersand must be replaced first. Otherwise the "&" inside "&lt;" and the other
		// entities written by later steps would be escaped again. Example: "a<b&c" becomes
		// "a&lt;b&amp;c". Null input becomes the empty string.
		ret=ret.replaceAll("&","&amp;");
		ret=ret.replaceAll("<","&lt;");
		ret=ret.replaceAll(">","&gt;");
		ret=ret.replaceAll("'","&apos;");
		ret=ret.replaceAll("\"","&quot;");
		return ret;
	}


	// XML文送信
	public String createXMLSend (
			String Payload, 
			String Date, 
			String OSVer, 
			String Device, 
			String AppVer, 
			String AppName, 
			String activation_code, 
			String ContentID, 
			String ContentTitle, 
			String ContentURI, 
			String Latitude, 
			String Longitude, 
			String ContentURI2, 
			String ShowDetail, 
			String LaunchMode,
			String ExpirationDate) {
		    // Returns REGIST_NG on any failure. On success it returns either the value of the
		    // reply's log element's second attribute, or REGIST_NG if no logs element is found.
		    int eventType;
		    
		    String   ret;
		    String   tagName;
		    
		    // Only these four values pass through getXMLHttpEntity before being placed in
		    // attributes. Payload, date, coordinates, show_detail, launch_mode and expiration date
		    // are concatenated as given.
		    ContentURI = getXMLHttpEntity(ContentURI);
		    ContentURI2 = getXMLHttpEntity(ContentURI2);
		    ContentID = getXMLHttpEntity(ContentID);
		    ContentTitle = getXMLHttpEntity(ContentTitle);
		    
		    // XML文生成
		    String str = 
		                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		                "<quema cmd=\"regist_detect_log\" ver=\"1.0.0\" activation_code=\"" + activation_code + "\" " +
		                "app_ver=\"" + AppVer + "\" " +
     			        "app_name=\"" + AppName + "\" " +
     			        "os_ver=\"" + OSVer + "\" " +
     			        "device_info=\"" + Device + "\" " +
     			        "developer_code=\"" + getDeveloperCode() + "\">" +
     			        "<logs>" +
     			        "<log id=\"1\" " +
     			        "wm_payload=\"" + Payload + "\" " +
     			        "content_id=\"" + ContentID + "\" " +
     			        "content_title=\"" + ContentTitle + "\" " +
     			        "content_uri=\"" + ContentURI + "\" " +
     		            "play_date=\"" + Date + "\" " +
     			        "gps_latitude=\"" + Latitude + "\" " +
     			        "gps_longitude=\"" + Longitude + "\" " +
	                    "content_uri2=\"" + ContentURI2 + "\" " +
	                    "show_detail=\"" + ShowDetail + "\" " +
	                    "launch_mode=\"" + LaunchMode + "\" " +
	                    "expiration_date=\"" + ExpirationDate + "\"" + 
	                    "/>" +
     			        "</logs>" + 
     			        "</quema>";
		    // リクエスト送信
		    String ret_data = doPostXML("quema_cmd_xml", getAccessURL(), str);

		    // Parserに渡す
		    if (ret_data == null) {
		    	// ネットワーク接続エラー
		        return REGIST_NG;
		    }
		    
			// The reply is parsed with the shared parser.
			InputStream bais = new ByteArrayInputStream(ret_data.getBytes());
			
			try {
				xmlPullParser.setInput(bais, "UTF-8"); // setup input 
		  		
				// イベント取得
			    for (eventType = xmlPullParser.getEventType(); 
		            eventType != XmlPullParser.END_DOCUMENT; 
		            eventType = xmlPullParser.next()) {

		            switch(eventType) {
		            	case XmlPullParser.START_TAG:
		                	tagName = xmlPullParser.getName();	 
		                	// A quema tag with result 0 only breaks out of the switch. Success is
		                	// decided later by the logs element.
		                	if (tagName.equals("quema")) {
		                		ret = xmlPullParser.getAttributeValue(0);
		                		// A non-numeric code throws NumberFormatException.
		                		// registerDetectPayload catches it through its Exception handler;
		                		// checkDetectPayload does not.
		                		if ( Integer.valueOf(ret) != 0 ) {
		            	  			// 異常の場合
		            	  			return REGIST_NG;
		                		}  		
		                		break;
		                	}
			                else if (tagName.equals("logs")) {
			                    // Expects the log start tag to be the event directly after logs.
			                    // The moved eventType becomes the loop's base for the next
			                    // iteration.
			                    eventType = xmlPullParser.next(); 
		                		// The value returned is the log element's second attribute.
		                		// Callers store it as the send flag and compare it with "yes".
		                		if (xmlPullParser.getName().equals("log")) {
		            	  			// 成功時はIDが通知されるので、取り出して返す
		            				return xmlPullParser.getAttributeValue(1);
						  		}
			                }	                    
		            }
		        }
		       	    
		    } catch (XmlPullParserException e) {
		    	e.printStackTrace();
		    	return REGIST_NG;
			} 
			catch (IOException e) {
				e.printStackTrace();
				return REGIST_NG;
			}
		    
		    // Reached when the reply has no logs/log pair after a zero quema result.
		    return REGIST_NG;
	}
	// ★end Common
	
	public String Content_ID = "";		//コンテンツID
	/**
	 * Content fields are filled by getLinkageInfoSend from the reply tags and read by
	 * registerDetectPayload into the database row and the log send.
	 */
	public String Content_Title = "";	//コンテンツタイトル
	public String Content_URI = "";		//コンテンツURI（.htmlファイル）

	/**
	 * Stored in the use_condition column by registerDetectPayload, but not passed to
	 * createXMLSend.
	 */
	public String use_condition = "";

	/**
	 * Sent as expiration_date and stored in its column.
	 */
	public String expiration_date = "";
	
	/**
	 * Set by registerDetectPayload to the detection time; the same string is stored and sent as
	 * play_date.
	 */
	public String date_str = "";
	/**
	 * Stored in the content_movie column and sent as content_uri2.
	 */
	public String Content_URI2 = "";	//コンテンツURI（.movファイル）
	public String Show_Detail = "";
	public String Launch_Mode = "";
	public String getErrorRequest() {
		return strError;
	}

	/**
	 * Returns the response text, or null on any Throwable. Every caller treats null as a network
	 * failure.
	 */
	public String doPostXML(String cmd, String url, String xml) {
		// The client writes into this builder, and its contents become the return value.
		StringBuilder sb = new StringBuilder();
        try {
        	AccessHttpsClient client = new AccessHttpsClient(sb);
        	// The cmd argument is passed straight through; every caller here uses "quema_cmd_xml".
        	client.doPostXML(cmd, url, xml);
            Log.d("Main", sb.toString());
        } catch (Throwable t) {
            // Catching Throwable also covers Errors raised while constructing or running the
            // client.
            Log.e("Main", "testHttpClient", t);
            return null;
        }
        // If the client returns without writing anything, the result is "" rather than null, and
        // the parsers then fail on the empty reply.
        return sb.toString();
	}	
		
	/**
	 * DBの最も古いデータの削除をする。
	 * ※未送信のデータも削除するので注意！
	 * @return なし
	 */
	void delDBOldData() {
	    // 最も古いデータを削除する。
	    openDB();
	    // Deletes one row whose del_flg is "off": whichever the cursor returns first, since the
	    // query has no ORDER BY. Unsent rows are included.
	    String columns[] = { TAG_ID_NAME, TAG_WM_PAYLOAD_NAME, TAG_PLAY_DATE_NAME, 
				TAG_CONTENT_ID_NAME, TAG_CONTENT_TITLE_NAME, TAG_CONTENT_URI_NAME, 
				TAG_SEND_FLG_NAME, TAG_DEL_FLG_NAME }; 
	    String where = TAG_DEL_FLG_NAME + " = ?";
        String where_args[] = {TAG_FLG_OFF};
        Cursor delCursor = db.query(getDBName(), columns, where, where_args, 
                null, null, null);
        // Precondition: at least one such row must exist. On an empty result moveToFirst returns
        // false, and reading the id on the next line throws.
        delCursor.moveToFirst();
        String s[] = new String[1];
        s[0] = delCursor.getString(delCursor.getColumnIndex(TAG_ID_NAME));
        // Deletes by id with a bound argument, so exactly that row is removed.
        db.delete(getDBName(), TAG_ID_NAME + " = ?", s);
        delCursor.close();
        db.close();
	}
	
	/**
	 * Counts the rows with del_flg "off". registerDetectPayload writes "off" into every row it
	 * inserts, so this equals the number of rows it has stored that are still present.
	 */
	int checkDBRegistCount() {
	    
		// Each call opens and closes the database itself, so it can be called between other
		// database methods.
		openDB();
	    String columns[] = { TAG_ID_NAME, TAG_WM_PAYLOAD_NAME, TAG_PLAY_DATE_NAME, 
							TAG_CONTENT_ID_NAME, TAG_CONTENT_TITLE_NAME, TAG_CONTENT_URI_NAME, 
							TAG_SEND_FLG_NAME, TAG_DEL_FLG_NAME }; 
	
	    String where = TAG_DEL_FLG_NAME + " = ?";
	    String where_args[] = {TAG_FLG_OFF};
	    // The ordering does not affect getCount.
	    String orderBy = TAG_ID_NAME + " desc";
	    Cursor mCursor = db.query(getDBName(), columns, where, where_args, 
	            null, null, orderBy);
	    
	    // Closes the cursor and the database after counting.
	    int count = mCursor.getCount();
	    // Both are closed before returning, so the cursor is no longer usable after the count.
	    mCursor.close();
	    db.close();
	    
	    // Returns 0 when the table is empty or every row has another del_flg.
	    return count;
	}

	//登録
	String registerDetectPayload(int payload,Boolean save) {
	    
	    // Stays null if the package lookup fails; the null is then stored in the row and
	    // concatenated into the requests.
	    String    AppVer = null;
	    String   ret_str;
	    ContentValues values;
	    Date d;
	    SimpleDateFormat df;
	    String   latitude = null;
	    String   longitude = null;
	    
	    // バージョン情報取得
	    PackageManager packageManager = mContext.getPackageManager();
	    try {
	        PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
	        AppVer = packageInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }	
	    
	    // SQLiteのオープン
	    openDB();
	    // The row gets its identifying columns now, content columns only after a successful
	    // linkage, and the send flag only once the send outcome is known.
	    values = new ContentValues();
	    d = new Date();
		// Local time in the pattern yyyy-MM-dd HH:mm:ss with a 24-hour clock. Example: 9:05:07 PM
		// formats with "21:05:07" as its time part.
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Kept in the public field so other code can read the time of the last detection.
		date_str = df.format(d);
	    // データベースに登録する。
	    values.put(TAG_WM_PAYLOAD_NAME, String.valueOf(payload));
	    values.put(TAG_PLAY_DATE_NAME, date_str);
	    values.put(TAG_OSVER_NAME, android.os.Build.VERSION.SDK);
	    values.put(TAG_DEVICE_NAME, android.os.Build.MODEL);
	    values.put(TAG_APP_VER_NAME, AppVer);
	    values.put(TAG_APP_NAME_NAME, getAppName());
	    // Marks the row as counted by checkDBRegistCount and eligible for delDBOldData.
	    values.put(TAG_DEL_FLG_NAME, TAG_FLG_OFF);

	    // 位置情報を使用しない場合は空で登録する。
	    if (sp.getInt("location",0) == LOCATION_OFF) {
	        // 緯度
	    	latitude = "";
	        // When location is enabled, neither column is put and both variables stay null for the
	        // send below.
	        values.put(TAG_GPS_LATITUDE_NAME, latitude);
	        // 経度
	        longitude = "";
	        values.put(TAG_GPS_LONGITUDE_NAME, longitude);    
	    }
	
	    // アクティベーションコードの取得
    	Integer ac = sp.getInt(ACTIVATION_CODE_TAG, 0);
    	// A missing code is sent as "0", and it also decides below whether the log is sent at all.
    	String activate_code = ac.toString();
	    
	    // コンテンツ情報の取得
	    ret_str = getLinkageInfoSend(
	        String.valueOf(payload), date_str, 
	        android.os.Build.VERSION.SDK, 
	        android.os.Build.MODEL, AppVer, 
	        getAppName(), 
	        activate_code);
	    
	    // 無効な透かしの場合はDBに登録しない。
	    if (ret_str.equals(REGIST_OK)) {
	        // データベースに登録する。
	        values.put(TAG_CONTENT_ID_NAME, Content_ID);
	        values.put(TAG_CONTENT_TITLE_NAME, Content_Title);
	    	values.put(TAG_CONTENT_URI_NAME, Content_URI);
	    	values.put(TAG_USE_CONDITION_NAME, use_condition);
	    	values.put(TAG_EXPIRATION_DATE_NAME, expiration_date);
	        values.put(TAG_CONTENT_MOVIE_NAME, Content_URI2);
	        values.put(TAG_RESERVE_01_NAME, Launch_Mode);
	        values.put(TAG_RESERVE_02_NAME, Show_Detail);

            // 送信可能な場合は即時送信する。         
    		try {
	    			// With no activation code the log is not sent; it is marked "no" so that
	    			// checkDetectPayload resends it once a code exists.
	    			if ( ac != 0 ){
	                // XML電文送信
	                ret_str = createXMLSend(
	                    String.valueOf(payload), date_str, 
	                    android.os.Build.VERSION.SDK, 
	                    android.os.Build.MODEL, 
	                    AppVer, getAppName(), activate_code, 
	                    Content_ID, Content_Title, Content_URI, 
	                    latitude, longitude, Content_URI2, 
	                    Show_Detail, Launch_Mode, expiration_date);
	
	                // The send result goes into send_flg as returned: "yes", "no", or a log
	                // attribute value.
	                values.put(TAG_SEND_FLG_NAME, ret_str);
	    			}else{
	    				// Marks the log as unsent when there is no activation code.
	    				ret_str = REGIST_NG;
	    				values.put(TAG_SEND_FLG_NAME, ret_str);
	    			}
	            
	    		} catch (Exception e) {
	    			// When an exception is thrown, the log counts as unsent.
	    			e.printStackTrace();
	    			ret_str = REGIST_NG;
	    			values.put(TAG_SEND_FLG_NAME, ret_str);
	    		}
	            // With save true, a failed send ("no") inserts the row and the method still
	            // reports "yes". Any other result skips the insert and also reports "yes". With
	            // save false nothing is inserted and createXMLSend's result is returned. If the
	            // linkage call failed, this block is skipped and "no" is returned.
	            if (save == true) {
	                if (ret_str.equals(REGIST_NG)) {
	                    // 送信に失敗したので登録
	                    db.insert(getDBName(), null, values);
	                    ret_str = REGIST_OK;
	                
	            	}else{
	            		ret_str = REGIST_OK;
	            	}
	            }
	    }
	    
	    // The database opened above is closed on every path, including a failed linkage where
	    // nothing was inserted.
	    db.close();
	    return ret_str;    
	}
	
	// アプリ名取得（JNI）
	public static String getAppNameJNI(){
		// Public static entry point to the native app name for callers outside this class.
		return getAppName();
	}
	
}
