package jp.co.telrinia.labelink_for_smartphone;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.LinkageServer;

/**
 * The device's part, as the app finds it on a phone: an active network that names its type, an
 * empty detection log in the app's data folder, and the stand-in linkage server on this machine.
 */
public final class Device {

	public static final String DB = "/data/data/jp.co.telrinia.labelink_for_smartphone/wm_detect.db";

	private static LinkageServer server;

	private Device() {
	}

	/** Starts the stand-in server once, points the app at it, and gives the app a fresh device. */
	public static LinkageServer prepare() throws IOException {
		if (server == null) {
			server = new LinkageServer(0, Paths.get("stubs/contents.tsv"));
		}
		System.setProperty("linkage.server", "http://127.0.0.1:" + server.port());
		new File(DB).delete();
		network("WIFI");
		return server;
	}

	/** The app's preferences, which the app and the reader SDK share. */
	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** An activation code that the stand-in server issues, fetched and stored as the app does. */
	public static int activationCode() {
		CommonActivity common = Robolectric.buildActivity(CommonActivity.class).create().get();
		int code = common.createActivateCodeXMLSend(common.getString(R.string.app_ver),
				common.getString(R.string.app_name), Build.VERSION.SDK, Build.MODEL);
		prefs().edit().putInt("activation_code", code).commit();
		return code;
	}

	/** An active network of that type ("WIFI" or "MOBILE"), or none for null. */
	public static void network(String typeName) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (typeName != null) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", typeName);
		}
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Stores one read in the detection log, as the app's own table has it: column, value, ... */
	public static long logRow(String... columnsAndValues) {
		CommonActivity common = Robolectric.buildActivity(CommonActivity.class).create().get();
		common.openDB();
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		long id = common.db.insert(common.wm_db_tablename, null, values);
		common.db.close();
		return id;
	}

	/** Every row of the detection log, oldest first. */
	public static List<ContentValues> logRows() {
		List<ContentValues> rows = new ArrayList<>();
		if (!new File(DB).exists()) {
			return rows;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT * FROM detectwm ORDER BY _id", null)) {
			while (c.moveToNext()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, row);
				rows.add(row);
			}
		}
		db.close();
		return rows;
	}
}
