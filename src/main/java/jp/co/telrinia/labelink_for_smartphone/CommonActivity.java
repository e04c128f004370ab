/*
 * Records detected watermark payloads in a local SQLite table and exchanges XML requests with a
 * server over HTTPS, as a base Activity whose subclasses share this state. registerDetectPayload
 * opens the database and asks the server for linkage info through getLinkageInfoSend, which fills
 * the public Content fields. It then posts a detect log through createXMLSend and stores the row
 * with the send result as its send flag. checkDetectPayload later resends rows still flagged "no",
 * and initCheck first obtains an activation code and retries a failed user-info registration.
 * Every request goes through doPostXML, every response is parsed by the one shared xmlPullParser,
 * and strError keeps the last error message. onCreate must run before any method that reads
 * preferences, and initLocation must run before getLocation can return a fix.
 */
package jp.co.telrinia.labelink_for_smartphone;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.sydaria.mobilereader.AccessHttpsClient;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The LocationListener role exists only so initLocation can register this activity for updates;
 * the callbacks below are empty, and coordinates are read through getLastKnownLocation instead.
 */
public class CommonActivity extends Activity implements LocationListener{
/**
 * Assigned in onCreate, so every method that reads or writes preferences depends on onCreate
 * having run first.
 */
public SharedPreferences sp;
/**
 * Reassigned by each openDB call and closed again by the method that opened it, so it is only
 * usable between those two points within one method.
 */
public SQLiteDatabase db;
private LocationManager locationManager;
private String provider;
/**
 * Set by doPostXML and getLinkageInfoSend on failure and never cleared, so getErrorRequest may
 * return a message left over from an earlier request.
 */
private String strError;
/**
 * One parser is shared by all response parsers; each setInput call resets it, so two parses must
 * not run at the same time on the same activity.
 */
public final XmlPullParser xmlPullParser = Xml.newPullParser();
/**
 * Timestamp of the most recent registerDetectPayload call, in the format set there.
 */
public String date_str;
/**
 * Filled by getLinkageInfoSend from the response's child elements and copied into the stored row
 * by registerDetectPayload; an element missing from a response leaves the value from an earlier
 * response in place.
 */
public String Content_ID,Content_Title,Content_URI,use_condition,expiration_date,
	Content_URI2,Show_Detail,Launch_Mode;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	sp = PreferenceManager.getDefaultSharedPreferences(this);
}
private final String DEVELOPER_CODE = "YOUR_DEVELOPER_CODE";
/**
 * Target of every request except createActivateCodeXMLSendBefore, which is the only user of the
 * URL below.
 */
public final String URL_ACCESS_SERVER = "https://api.service.example/v1.0.2/action.php";
public final String URL_ACCESS_SERVER_BEFORE = "https://api.service.example/phase2.1/v1.0.0-testmiss/action.php";

/**
 * Begins with a slash because openDB appends it directly to the app's data directory path.
 */
public final String wm_db_name = "/wm_detect.db";
public final String wm_db_tablename = "detectwm";

/**
 * Stored as send_flg values and compared with the strings returned by the request methods.
 */
public final String REGIST_OK = "yes";
public final String REGIST_NG = "no";
/**
 * Values for the del_flg column; new rows get "off", and both database counters select on "off".
 */
public final String TAG_FLG_ON = "on";
public final String TAG_FLG_OFF = "off";
public final String TAG_TEXT_NAME = "TEXT";
public final String TAG_ID_NAME = "_id";
public final String TAG_WM_PAYLOAD_NAME = "wm_payload";
public final String TAG_PLAY_DATE_NAME = "play_date";
public final String TAG_CONTENT_ID_NAME = "content_id";
public final String TAG_CONTENT_TITLE_NAME = "content_title";
public final String TAG_CONTENT_URI_NAME = "content_uri";
public final String TAG_GPS_LATITUDE_NAME = "gps_latitude";
public final String TAG_GPS_LONGITUDE_NAME = "gps_longitude";
public final String TAG_OSVER_NAME = "osver";
public final String TAG_DEVICE_NAME = "device_info";
public final String TAG_APP_NAME_NAME = "app_name";
public final String TAG_APP_VER_NAME = "app_ver";
public final String TAG_SEND_FLG_NAME = "send_flg";
public final String TAG_DEL_FLG_NAME = "del_flg";
/**
 * registerDetectPayload stores the launch mode in reserve_01 and the show-detail value in
 * reserve_02, and checkDetectPayload reads them back from the same columns.
 */
public final String TAG_RESERVE_01_NAME	= "reserve_01";
public final String TAG_RESERVE_02_NAME	= "reserve_02";
public final String TAG_RESERVE_03_NAME	= "reserve_03";
public final String TAG_USE_CONDITION_NAME = "use_condition";
public final String TAG_EXPIRATION_DATE_NAME = "expiration_date";
/**
 * Column that holds content_uri2; the schema has no content_uri2 column of its own.
 */
public final String TAG_CONTENT_MOVIE_NAME = "content_movie";
public final String TAG_CONTENT_URI2_NAME = "content_uri2";
public final String TAG_LAUNCH_MODE_NAME = "launch_mode";
public final String TAG_SHOW_DETAIL_NAME = "show_detail";

public final int REQUEST_EULAVIEW = 0;
public final int REQUEST_VIDEOVIEW = 1;
public final int REQUEST_USERINFO = 3;
public final int REQUEST_CONTENTDETAILS = 5;
public final int REQUEST_WATERMARK_FOUND_VER7 = 10;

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


/**
 * Values of the location_flg preference; registerDetectPayload reads GPS only when the flag is not
 * LOCATION_OFF.
 */
public final int LOCATION_OFF = 0;
public final int LOCATION_ON = 1;

/**
 * Return values of getNetworkInfo.
 */
public final int NETWORK_NOT = 0;
public final int NETWORK_MOBILE = 1;
public final int NETWORK_WIFI = 2;

public final int EULAVIEW_CHECK = 1;
public final int USERINFO_INIT = 0;
public final int USERINFO_CHECK = 1;

/**
 * Values of the user_info_regist_flg preference; the default 0 matches neither, so initCheck
 * retries only a flag that was explicitly set to FAILED.
 */
public int USER_INFO_REGIST_SUCCESS = 1;
public int USER_INFO_REGIST_FAILED = 2;

public final int	DB_MAX_REGISTER = 100;

public int getNetworkInfo()
{
	ConnectivityManager cm =
		  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo ni = cm.getActiveNetworkInfo();
	// No active network yields null here, which maps to NETWORK_NOT.
	if(ni == null)
		return NETWORK_NOT;
	String type = ni.getTypeName();
	// Exact, case-sensitive match on the type name; any other name, including an unknown one,
	// falls through to NETWORK_WIFI.
	if(type.equals("MOBILE"))
		return NETWORK_MOBILE;	//3G, 2G
	return NETWORK_WIFI;		//WiFi and any other non-mobile network
}

/**
 * Opens the database file in the app's data directory, creating it if needed, and creates the
 * table only when it is missing, so callers can invoke it before every access and pair it with
 * db.close().
 */
public void openDB() {
	db = SQLiteDatabase.openOrCreateDatabase("/data/data/" + getPackageName() + wm_db_name, null);
	// Every column except _id is TEXT, so flags, coordinates and the payload number are all stored
	// as strings.
	String sql = "CREATE TABLE IF NOT EXISTS " + wm_db_tablename +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
			TAG_WM_PAYLOAD_NAME+" TEXT,"+
			TAG_PLAY_DATE_NAME+" TEXT,"+
			TAG_CONTENT_ID_NAME+" TEXT,"+
			TAG_CONTENT_TITLE_NAME+" TEXT,"+
			TAG_CONTENT_URI_NAME+" TEXT,"+
			TAG_GPS_LATITUDE_NAME+" TEXT,"+
			TAG_GPS_LONGITUDE_NAME+" TEXT,"+
			TAG_OSVER_NAME+" TEXT,"+
			TAG_DEVICE_NAME+" TEXT,"+
			TAG_APP_NAME_NAME+" TEXT,"+
			TAG_APP_VER_NAME+" TEXT,"+
			TAG_SEND_FLG_NAME+" TEXT,"+
			TAG_DEL_FLG_NAME+" TEXT,"+
			TAG_USE_CONDITION_NAME+" TEXT,"+
			TAG_EXPIRATION_DATE_NAME+" TEXT,"+
			TAG_CONTENT_MOVIE_NAME+" TEXT,"+
			TAG_RESERVE_01_NAME+" TEXT,"+
			TAG_RESERVE_02_NAME+" TEXT,"+
			TAG_RESERVE_03_NAME+" TEXT);";
	db.execSQL(sql);
}
/*
 * Obtains the activation code if missing, retries a failed user
 * information registration and resends unsent detect logs.
 */
public void initCheck(){
	Integer userinfo_flg;
	String ret_str;
	//check activation code
	int ac = sp.getInt(getString(R.string.activation_code), 0);
	// Nothing happens until init_flg has been set to true in preferences.
	if(sp.getBoolean(getString(R.string.init_flg), false))
	{
		// A stored code of 0 means none was obtained; only a nonzero result is saved, so a failed
		// request is repeated on the next call.
		if(ac == 0)
		{
			ac = createActivateCodeXMLSend(
					getString(R.string.app_ver),
					getString(R.string.app_name),
					Build.VERSION.SDK,
					Build.MODEL);
			if(ac != 0)
			{
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(getString(R.string.activation_code), ac );
				editor.commit();
			}
		}
		
		//register user information to server
		userinfo_flg = sp.getInt(getString(R.string.user_info_regist_flg), 0);
		if(userinfo_flg == USER_INFO_REGIST_FAILED)
		{
			Integer area_flg,sex_flg,age_flg;
			Integer work_flg;
			// Reads the code back from preferences; if the request above failed it is still 0 and
			// is sent as "0".
			ac = sp.getInt(getString(R.string.activation_code), 0);
			area_flg = sp.getInt(getString(R.string.area_flg), 0);

			sex_flg = sp.getInt(getString(R.string.sex_flg), 0);
			age_flg = sp.getInt(getString(R.string.age_flg), 0);
			work_flg = sp.getInt(getString(R.string.work_flg), 0);
			ret_str = createUserInfoXMLSend(
					getString(R.string.app_ver),
					getString(R.string.app_name),
					Build.VERSION.SDK,
					Build.MODEL,
					String.valueOf(ac),
					area_flg.toString(),
					sex_flg.toString(),
					age_flg.toString(),
					work_flg.toString());
			// On any other result the flag stays FAILED, and the registration is tried again on
			// the next initCheck.
			if(ret_str.equals(REGIST_OK))
			{
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(getString(R.string.user_info_regist_flg), USER_INFO_REGIST_SUCCESS);
				editor.commit();
			}
		}
		//send unsent detect logs to server
		checkDetectPayload();
	}
}

/**
 * Selects rows whose send_flg is "no", posts each one with createXMLSend and sets its flag to
 * "yes" when the server accepts it; rows whose send fails stay "no" and are retried on the next
 * call.
 */
public void checkDetectPayload() {
	String[] columns = { TAG_ID_NAME, TAG_WM_PAYLOAD_NAME, TAG_PLAY_DATE_NAME,
			TAG_CONTENT_ID_NAME, TAG_CONTENT_TITLE_NAME, TAG_CONTENT_URI_NAME,
			TAG_GPS_LATITUDE_NAME,TAG_GPS_LONGITUDE_NAME,
			TAG_OSVER_NAME,TAG_DEVICE_NAME,
			TAG_APP_NAME_NAME,TAG_APP_VER_NAME,
			TAG_SEND_FLG_NAME, TAG_DEL_FLG_NAME,
			TAG_CONTENT_MOVIE_NAME,TAG_RESERVE_02_NAME,TAG_RESERVE_01_NAME,TAG_EXPIRATION_DATE_NAME};

	// Opened here and closed after the loop, so the db field is valid only inside this method.
	openDB();
	String where = TAG_SEND_FLG_NAME + " = ?";
	String[] where_args = {REGIST_NG};
	String orderBy = null;
	Cursor cursor = db.query(wm_db_tablename,columns,where, where_args, null, null, orderBy);
	int noregiste = cursor.getCount();
	// An empty result skips the loop, but the cursor and database are still closed below.
	if(noregiste != 0){
		String Payload,Date,OSVer,Device,AppVer,AppName,ContentID,ContentTitle,ContentURI,Latitude,Longitude;
		String ContentURI2,ShowDetail,LaunchMode,ExpirationDate;
		while(cursor.moveToNext()){
			Payload		= cursor.getString(cursor.getColumnIndex(TAG_WM_PAYLOAD_NAME));
			Date		= cursor.getString(cursor.getColumnIndex(TAG_PLAY_DATE_NAME));
			OSVer		= cursor.getString(cursor.getColumnIndex(TAG_OSVER_NAME));
			Device		= cursor.getString(cursor.getColumnIndex(TAG_DEVICE_NAME));
			AppVer		= cursor.getString(cursor.getColumnIndex(TAG_APP_VER_NAME));
			AppName		= cursor.getString(cursor.getColumnIndex(TAG_APP_NAME_NAME));
			ContentID	= cursor.getString(cursor.getColumnIndex(TAG_CONTENT_ID_NAME));
			ContentTitle= cursor.getString(cursor.getColumnIndex(TAG_CONTENT_TITLE_NAME));
			ContentURI	= cursor.getString(cursor.getColumnIndex(TAG_CONTENT_URI_NAME));
			Latitude	= cursor.getString(cursor.getColumnIndex(TAG_GPS_LATITUDE_NAME));
			Longitude	= cursor.getString(cursor.getColumnIndex(TAG_GPS_LONGITUDE_NAME));
			// The content_movie and reserve columns are read back as the same values
			// registerDetectPayload stored in them.
			ContentURI2	= cursor.getString(cursor.getColumnIndex(TAG_CONTENT_MOVIE_NAME));
			ShowDetail	= cursor.getString(cursor.getColumnIndex(TAG_RESERVE_02_NAME));
			LaunchMode	= cursor.getString(cursor.getColumnIndex(TAG_RESERVE_01_NAME));
			ExpirationDate	= cursor.getString(cursor.getColumnIndex(TAG_EXPIRATION_DATE_NAME));

			// The current activation code is read for each row, so rows stored while the code was
			// still 0 are sent with the code obtained since then.
			Integer ac = sp.getInt(getString(R.string.activation_code), 0);
			String activate_code = ac.toString();
			String ret_str = createXMLSend(Payload,Date,OSVer,Device,AppVer,AppName,activate_code,ContentID,ContentTitle,ContentURI,Latitude,Longitude,ContentURI2,ShowDetail,LaunchMode,ExpirationDate);
			// Only "yes" updates the row, and the value written is that same "yes".
			if(ret_str.equals(REGIST_OK)){
				ContentValues values = new ContentValues();
				values.put(TAG_SEND_FLG_NAME, ret_str);
				int id_num = cursor.getInt(cursor.getColumnIndex(TAG_ID_NAME));
				// The id is an integer read from the cursor, so it is concatenated directly into
				// the where clause.
				String id_idx = TAG_ID_NAME + " = " + String.valueOf(id_num); 
				db.update(wm_db_tablename, values, id_idx, null);
			}
		}
	}
	cursor.close();
	db.close();
}

/*
 * Sends the user attributes (age, sex, area, job) to the server.
 * Returns REGIST_OK when the server answered with a quema element whose result code is 0.
 */
public String createUserInfoXMLSend(
		String AppVer,
		String AppName,
		String OSVer,
		String Device,
		String activation_code,
		String Area,
		String Sex,
		String Age,
		String Job) {
	// Stays REGIST_NG when the request fails, parsing throws, or the response contains no quema
	// element.
	String reg = REGIST_NG;
	String	xml =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<quema cmd=\"write_user_attr\" " +
		"ver=\"1.0.0\" " +
		"activation_code=\"" + activation_code + "\" " +
		"app_ver=\"" + AppVer + "\" " +
		"app_name=\"" + AppName + "\" " +
		"os_ver=\"" + OSVer + "\" " +
		"device_info=\"" + Device + "\" " +
		"developer_code=\"" + DEVELOPER_CODE + "\">" +
		"<age>" + Age + "</age>" +
		"<sex>" + Sex + "</sex>" +
		"<area>" + Area + "</area>" +
		"<job>" + Job + "</job>" +
		"</quema>";

	// doPostXML returns null on any failure and has already set strError.
	String ret_data = doPostXML(getString(R.string.request_xml_cmd),URL_ACCESS_SERVER,xml);
	if(ret_data == null)	return(reg);

	String tagName;
	InputStream bais = new ByteArrayInputStream(ret_data.getBytes());
	try {
		xmlPullParser.setInput(bais, "UTF-8");
		int eventType = xmlPullParser.getEventType();
		// Handles the current event, then advances with next(), and stops once END_DOCUMENT is
		// reached; START_TAG is the only event acted on.
		do {
			switch (eventType) {
			case XmlPullParser.END_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				tagName = xmlPullParser.getName();
				// The first attribute is the result code, and only 0 counts as success.
				if (tagName.equals("quema")) {
					if ("0".equals(xmlPullParser.getAttributeValue(0))) {
						return(REGIST_OK);
					}
					return(REGIST_NG);
				}
				break;
			}
		}while(eventType != XmlPullParser.END_DOCUMENT && (eventType = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT);
	}
	catch(XmlPullParserException e) {
		e.printStackTrace();
		reg =REGIST_NG;
	}
	catch(IOException e) {
		e.printStackTrace();
		reg =REGIST_NG;
	}
	return(reg);
}

/**
 * Posts the same get_activ_code request as createActivateCodeXMLSend but to the other URL, ignores
 * the response and returns 0 in every case.
 */
public int createActivateCodeXMLSendBefore(
		String AppVer,
		String AppName,
		String OSVer,
		String Device) {
	Integer err_code = 0;
	String	xml =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<quema cmd=\"get_activ_code\" " +
		"ver=\"1.0.0\" " +
		"activation_code=\"\" " +
		"app_ver=\"" + AppVer + "\" " +
		"app_name=\"" + AppName + "\" " +
		"os_ver=\"" + OSVer + "\" " +
		"device_info=\"" + Device + "\" " +
		"developer_code=\"" + DEVELOPER_CODE + "\"/>";

	doPostXML(getString(R.string.request_xml_cmd),URL_ACCESS_SERVER_BEFORE,xml);
	return(err_code);
}

/*
 * Requests an activation code from the server.
 * Returns the activation code, or 0 on failure.
 */
public int createActivateCodeXMLSend(
		String AppVer,
		String AppName,
		String OSVer,
		String Device) {
	// Stays 0 unless the response carries result code 0, so 0 doubles as the failure value.
	Integer ac = 0;
	String	xml =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<quema cmd=\"get_activ_code\" " +
		"ver=\"1.0.0\" " +
		"activation_code=\"\" " +
		"app_ver=\"" + AppVer + "\" " +
		"app_name=\"" + AppName + "\" " +
		"os_ver=\"" + OSVer + "\" " +
		"device_info=\"" + Device + "\" " +
		"developer_code=\"" + DEVELOPER_CODE + "\"/>";

	String ret_data = doPostXML(getString(R.string.request_xml_cmd),URL_ACCESS_SERVER,xml);
	if(ret_data == null)	return 0;

	String activate_code,err,tagName;
	InputStream bais = new ByteArrayInputStream(ret_data.getBytes());
	try {
		xmlPullParser.setInput(bais, "UTF-8");
		int eventType = xmlPullParser.getEventType();
		do {
			switch (eventType) {
			case XmlPullParser.END_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				tagName = xmlPullParser.getName();
				if (tagName.equals("quema")) {
					// The attributes are read by position: the first as the result code, the
					// second as the activation code. A non-numeric value makes Integer.valueOf
					// throw NumberFormatException, which the catch blocks below do not cover, so
					// it reaches the caller.
					err = xmlPullParser.getAttributeValue(0);
					activate_code = xmlPullParser.getAttributeValue(1);
					int rt = Integer.valueOf(err);
					// A nonzero result does not return at once; scanning continues to the end and
					// the method returns 0.
					if( rt == 0)
					{
						ac = Integer.valueOf(activate_code);
						return(ac);
					}
				}
				break;
			}
		}while(eventType != XmlPullParser.END_DOCUMENT && (eventType = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT);
	}
	catch(XmlPullParserException e) {
		e.printStackTrace();
	}
	catch(IOException e) {
		e.printStackTrace();
	}

	return(ac);
}

/**
 * Posts get_linkage_info for one payload and returns REGIST_OK when the whole response parses
 * without a nonzero result code, copying the content child elements into the public fields on the
 * way; any failure sets strError to a message for the user.
 */
public String	getLinkageInfoSend(
		String Payload,
		String Date,
		String OSVer,
		String Device,
		String AppVer,
		String AppName,
		String activation_code
		) {

	String reg = REGIST_NG;
	String	xml =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<quema cmd=\"get_linkage_info\" " +
		"ver=\"1.0.0\" " +
		"activation_code=\"" + activation_code + "\" " +
		"app_ver=\"" + AppVer + "\" " +
		"app_name=\"" + AppName + "\" " +
		"os_ver=\"" + OSVer + "\" " +
		"device_info=\"" + Device + "\" " +
		"developer_code=\"" + DEVELOPER_CODE + "\" " +
		"wm_payload=\"" + Payload + "\"/>";

	String ret_data = doPostXML(getString(R.string.request_xml_cmd),URL_ACCESS_SERVER,xml);
	// Leaves the Content fields unchanged from any earlier call.
	if(ret_data == null){
		strError = getString(R.string.message_server_access_error);
		return(reg);
	}

	String err,tagName;
	InputStream bais = new ByteArrayInputStream(ret_data.getBytes());
	try {
		xmlPullParser.setInput(bais, "UTF-8");
		int eventType = xmlPullParser.getEventType();
		do {
			switch (eventType) {
			case XmlPullParser.END_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				tagName = xmlPullParser.getName();
				if (tagName.equals("quema")) {
					err = xmlPullParser.getAttributeValue(0);
					int rt = Integer.valueOf(err);
					// Maps result codes to messages: 310 is an invalid payload, 320 an expired
					// payload, 330 an app mismatch, and any other nonzero code the generic access
					// error.
					if( rt != 0)
					{
						if( rt == 310){
							strError = getString(R.string.message_server_error_invalid_payload);
							return(REGIST_NG);
						}else if( rt == 320){
							strError = getString(R.string.message_server_error_expired_payload);
							return(REGIST_NG);
						}else if( rt == 330){
							strError = getString(R.string.message_server_error_not_app);
							return(REGIST_NG);
						}else{
							strError = getString(R.string.message_server_access_error);
							return(REGIST_NG);
						}
					}
				}
				else if (tagName.equals("content_id")) {
					// nextText returns the element's text and moves the parser to its end tag, so
					// the loop's next() continues after this element.
					Content_ID = xmlPullParser.nextText();
				}
				else if (tagName.equals("content_title")) {
					Content_Title = xmlPullParser.nextText();
				}
				else if (tagName.equals("content_uri")) {
					Content_URI = xmlPullParser.nextText();
				}
				else if (tagName.equals("content_uri2")) {
					Content_URI2 = xmlPullParser.nextText();
				}
				else if (tagName.equals("show_detail")) {
					Show_Detail = xmlPullParser.nextText();
				}
				else if (tagName.equals("launch_mode")) {
					Launch_Mode = xmlPullParser.nextText();
				}
				else if (tagName.equals("use_condition")) {
					use_condition = xmlPullParser.nextText();
				}
				else if (tagName.equals("expiration_date")) {
					expiration_date = xmlPullParser.nextText();
				}
				break;
			}
		}while(eventType != XmlPullParser.END_DOCUMENT && (eventType = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT);
		// Reached when the parse finishes with no nonzero result code, which includes a response
		// with no quema element at all.
		reg = REGIST_OK;
	}
	catch(XmlPullParserException e) {
		strError = getString(R.string.message_server_access_error);
		e.printStackTrace();
		reg =REGIST_NG;
	}
	catch(IOException e) {
		strError = getString(R.string.message_server_access_error);
		e.printStackTrace();
		reg =REGIST_NG;
	}
	return(reg);
}

/**
 * Escapes the five XML special characters so a value can go inside a double-quoted attribute; null
 * becomes an empty string. The patterns contain no regex metacharacters, so replaceAll matches
 * them literally.
 */
public String getXMLHttpEntity(String src){
	String ret_str = src;
	if( ret_str == null )	return("");
	// Ampersands must be replaced first, or the & of each entity added below would be escaped
	// again. Example: "a<b&c" becomes "a&lt;b&amp;c".
	ret_str = ret_str.replaceAll("&", "&amp;");
	ret_str = ret_str.replaceAll("<", "&lt;");
	ret_str = ret_str.replaceAll(">", "&gt;");
	ret_str = ret_str.replaceAll("'", "&apos;");
	ret_str = ret_str.replaceAll("\"", "&quot;");
	return(ret_str);
}

/**
 * Posts one detect log as a single log element with id "1". Only the content id, title and both
 * URIs pass through getXMLHttpEntity. The result is the log element's second attribute when the
 * quema result code is 0, and REGIST_NG otherwise.
 */
public String	createXMLSend(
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
		String ExpirationDate
		) {
	String reg = REGIST_NG;
	String	xml =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<quema cmd=\"regist_detect_log\" " +
		"ver=\"1.0.0\" " +
		"activation_code=\"" + activation_code + "\" " +
		"app_ver=\"" + AppVer + "\" " +
		"app_name=\"" + AppName + "\" " +
		"os_ver=\"" + OSVer + "\" " +
		"device_info=\"" + Device + "\" " +
		"developer_code=\"" + DEVELOPER_CODE + "\">" +
		"<logs><log id=\"1\" " +
		"wm_payload=\"" + Payload + "\" " +
		"content_id=\"" + getXMLHttpEntity(ContentID) + "\" " +
		"content_title=\"" + getXMLHttpEntity(ContentTitle) + "\" " +
		"content_uri=\"" + getXMLHttpEntity(ContentURI) + "\" " +
		"play_date=\"" + Date + "\" " +
		"gps_latitude=\"" + Latitude + "\" " +
		"gps_longitude=\"" + Longitude + "\" " +
		"content_uri2=\"" + getXMLHttpEntity(ContentURI2) + "\" " +
		"show_detail=\"" + ShowDetail + "\" " +
		"launch_mode=\"" + LaunchMode + "\" " +
		"expiration_date=\"" + ExpirationDate + "\"" +
		"/></logs></quema>";

	String ret_data = doPostXML(getString(R.string.request_xml_cmd),URL_ACCESS_SERVER,xml);
	if(ret_data == null)	return(reg);

	String code,tagName;
	InputStream bais = new ByteArrayInputStream(ret_data.getBytes());
	try {
		xmlPullParser.setInput(bais, "UTF-8");
		int eventType = xmlPullParser.getEventType();
		do {
			switch (eventType) {
			case XmlPullParser.END_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				tagName = xmlPullParser.getName();
				if (tagName.equals("quema")) {
					code = xmlPullParser.getAttributeValue(0);
					// A nonzero result code ends the parse with REGIST_NG; a non-numeric code
					// throws NumberFormatException past the catch blocks.
					if( Integer.valueOf(code) != 0 )
					{
						return(reg);
					}
				}
				else if (tagName.equals("logs")) {
					// next() advances exactly one event, so the log element is found only when its
					// start tag directly follows the logs start tag.
					xmlPullParser.next();
					String log_info = xmlPullParser.getName();
					if( log_info.equals("log")){
						//registration result of the log entry
						return(xmlPullParser.getAttributeValue(1));
					}
				}
				break;
			}
		}while(eventType != XmlPullParser.END_DOCUMENT && (eventType = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT);
	}
	catch(XmlPullParserException e) {
		e.printStackTrace();
		reg =REGIST_NG;
	}
	catch(IOException e) {
		e.printStackTrace();
		reg =REGIST_NG;
	}

	// Reached when no log element was found or parsing failed.
	return(reg);
}

/**
 * All four listener callbacks are empty; locations are taken on demand in getLocation.
 */
@Override
public void onLocationChanged(Location location) {
	
}

@Override
public void onProviderDisabled(String provider) {

}

@Override
public void onProviderEnabled(String provider) {

}

@Override
public void onStatusChanged(String provider, int status, Bundle extras) {

}

/**
 * Returns null until some request has failed.
 */
public String getErrorRequest()
{
	return(strError);
}

/**
 * AccessHttpsClient writes the response text into sb, and that text is returned. Any Throwable,
 * including errors, gives null and sets strError, so callers test for null before parsing.
 */
public String doPostXML(String cmd, String url, String xml){
	StringBuilder sb = new StringBuilder();

	try {
		//Create AccessHttpsClient instance
		AccessHttpsClient acAccesshttps = new AccessHttpsClient(sb);
		//Connect https
		acAccesshttps.doPostXML(cmd,url,xml);
		Log.d("Main", sb.toString());
	} catch (Throwable t) {
		Log.e("Main", "testHttpClient", t);
		strError = getString(R.string.message_server_access_error);
		return null;
	}

	return sb.toString();
}

/**
 * Deletes one row: the first one the query returns among rows with del_flg "off". No order is
 * given, so the database chooses which row comes first. At least one such row must exist, because
 * reading the cursor after a failed moveToFirst throws.
 */
void delDBOldData() {
	openDB();
	String[] columns =
			{   TAG_ID_NAME, TAG_WM_PAYLOAD_NAME, TAG_PLAY_DATE_NAME, TAG_CONTENT_ID_NAME,
				TAG_CONTENT_TITLE_NAME, TAG_CONTENT_URI_NAME, TAG_SEND_FLG_NAME, TAG_DEL_FLG_NAME   };

	String where = TAG_DEL_FLG_NAME + " = ?";
	String[] where_args = {TAG_FLG_OFF};

	Cursor delCursor = db.query(
			wm_db_tablename,	//table
			columns,	//columns
			where,		//selection
			where_args,			//selecrtionArgs
			null,		//groupBy
			null,		//having
			null);		//orderBy

	delCursor.moveToFirst();
	String delId = delCursor
			.getString(delCursor.getColumnIndex(TAG_ID_NAME));

	String[] args = {
			delId,
	};
	db.delete(
			wm_db_tablename,			//table
			TAG_ID_NAME + " = ?",	//whereClause
			args	);			//whereArgs
	delCursor.close();
	db.close();
}
/**
 * Counts rows whose del_flg is "off"; the column list and descending order do not change the
 * count.
 */
int checkDBRegistCount() {
	openDB();
	String[] columns =
			{   TAG_ID_NAME, TAG_WM_PAYLOAD_NAME, TAG_PLAY_DATE_NAME, TAG_CONTENT_ID_NAME,
				TAG_CONTENT_TITLE_NAME, TAG_CONTENT_URI_NAME, TAG_SEND_FLG_NAME, TAG_DEL_FLG_NAME   };

	String where = TAG_DEL_FLG_NAME + " = ?";
	String[] where_args = {TAG_FLG_OFF};
	String orderBy = TAG_ID_NAME + " desc";

	Cursor mCursor = db.query(
			wm_db_tablename,	//table
			columns,	//columns
			where,		//selection
			where_args,			//selecrtionArgs
			null,		//groupBy
			null,		//having
			orderBy);		//orderBy
	int regist_count = mCursor.getCount();
	mCursor.close();
	db.close();
	return (regist_count);
}

/**
 * Records one detection. Linkage info is requested first; only on REGIST_OK are the content fields
 * added and the detect log sent, and the row is inserted only when localDBReg is true. The return
 * value is the linkage result, so on REGIST_NG nothing is stored and strError explains why.
 */
String	registerDetectPayload(int payload,Boolean localDBReg) {
	openDB();
	ContentValues values = new ContentValues();

	Date now = new Date();
	Location location;
	String ret_str;
	//Date of found watermark
	SimpleDateFormat now_date =
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// The pattern gives local time with four-digit year, 24-hour clock and seconds, the same
	// string sent as play_date.
	date_str = now_date.format(now);
	// The payload is stored and sent as its decimal string, for example 1234 becomes "1234".
	values.put(TAG_WM_PAYLOAD_NAME, String.valueOf(payload));
	values.put(TAG_PLAY_DATE_NAME, date_str);
	values.put(TAG_OSVER_NAME, Build.VERSION.SDK);
	values.put(TAG_DEVICE_NAME, Build.MODEL);
	values.put(TAG_APP_VER_NAME, getString(R.string.app_ver));
	values.put(TAG_APP_NAME_NAME, getString(R.string.app_name));
	values.put(TAG_DEL_FLG_NAME, TAG_FLG_OFF);	//delete_flg off
	String latitude = "";
	String longitude = "";
	// Location is off unless the preference was set; missing or unavailable coordinates are stored
	// and sent as empty strings.
	int location_flg = sp.getInt(getString(R.string.location_flg), LOCATION_OFF);
	if( location_flg == LOCATION_OFF ){
		values.put(TAG_GPS_LATITUDE_NAME, "");
		values.put(TAG_GPS_LONGITUDE_NAME, "");
	}else{
		location = getLocation();
		if (location != null) {
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			values.put(TAG_GPS_LATITUDE_NAME, latitude);
			values.put(TAG_GPS_LONGITUDE_NAME, longitude);
		} else {
			values.put(TAG_GPS_LATITUDE_NAME, "");
			values.put(TAG_GPS_LONGITUDE_NAME, "");
		}
	}
	//get wm_payload info from server
	Integer ac = sp.getInt(getString(R.string.activation_code), 0);
	// A missing activation code is sent as "0" in the linkage request.
	String activate_code = ac.toString();
	ret_str = getLinkageInfoSend(
			String.valueOf(payload),
			date_str,
			Build.VERSION.SDK,
			Build.MODEL,
			getString(R.string.app_ver),
			getString(R.string.app_name),
			activate_code
			);
	if(ret_str.equals(REGIST_OK)){
		values.put(TAG_CONTENT_ID_NAME, Content_ID);
		values.put(TAG_CONTENT_TITLE_NAME, Content_Title);
		values.put(TAG_CONTENT_URI_NAME, Content_URI);
		values.put(TAG_USE_CONDITION_NAME, use_condition);
		values.put(TAG_EXPIRATION_DATE_NAME, expiration_date);
		values.put(TAG_CONTENT_MOVIE_NAME, Content_URI2);
		values.put(TAG_RESERVE_01_NAME, Launch_Mode);
		values.put(TAG_RESERVE_02_NAME, Show_Detail);
		//send detect log to server
		try {
			// Without an activation code the log is not sent and is flagged "no", so
			// checkDetectPayload sends it once a code has been stored.
			if( ac != 0 )
			{
				String send_str = createXMLSend(
						String.valueOf(payload),
						date_str,
						Build.VERSION.SDK,
						Build.MODEL,
						getString(R.string.app_ver),
						getString(R.string.app_name),
						activate_code,
						Content_ID,
						Content_Title,
						Content_URI,
						latitude,
						longitude,
						Content_URI2,
						Show_Detail,
						Launch_Mode,
						expiration_date);
				// Holds whatever createXMLSend returned, normally "yes" or "no"; only rows flagged
				// "no" are picked up for resending.
				values.put(TAG_SEND_FLG_NAME, send_str);
			}else{
				values.put(TAG_SEND_FLG_NAME, REGIST_NG);
			}
		}
		catch (Exception e) {
			// Any exception during sending marks the row as unsent instead of losing it.
			e.printStackTrace();
			values.put(TAG_SEND_FLG_NAME, REGIST_NG);
		}
		// When false, the log has still been sent, but no row is kept, so a failed send is not
		// retried.
		if (localDBReg) {
			db.insert(wm_db_tablename, null, values);
		}
	}
	db.close();
	return(ret_str);
}

/**
 * Picks the best enabled provider for default Criteria and registers this activity for updates
 * with zero time and distance minimums; with no enabled provider, provider stays null and
 * getLocation returns null.
 */
public void initLocation(){
	//Acquisition of LocationManager object
	locationManager =
			(LocationManager)getSystemService(Context.LOCATION_SERVICE);

	//Acquisition of provider of best condition
	provider = locationManager.getBestProvider(new Criteria(), true);

	//Use Provider
	if (provider != null) {
		locationManager.requestLocationUpdates(
				provider, 0, 0, this);
	}
}

/**
 * initLocation must have run first, since locationManager is only assigned there.
 */
public void removeLocation(){
	locationManager.removeUpdates(this);
}
/**
 * Returns the provider's last known fix, which may be null or old; it is null as well when no
 * provider was chosen.
 */
private Location getLocation() {
	Location location;

	if (provider == null) {
		location = null;
	} else {
		location = locationManager.getLastKnownLocation(provider);
	}

	return(location);
}
}
