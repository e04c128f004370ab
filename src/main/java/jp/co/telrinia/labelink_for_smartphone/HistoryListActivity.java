/*
 * Lists the playback history rows from the detectwm table and lets the user tick rows and hide
 * them. onCreate first purges rows that are flagged deleted and already sent. Each onStart reopens
 * the database, queries the rows whose del_flg is "off", newest first, and binds them to
 * CustomAdapter together with the checked list, which holds one Boolean per cursor row by
 * position. Both buttons and the adapter's checkboxes read and write that same list, so list
 * index, cursor position and ListView position must stay aligned.
 */
package jp.co.telrinia.labelink_for_smartphone;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 再生履歴一覧の表示を行う。
 *
 */
public class HistoryListActivity extends CommonActivity {

	private ListView listView = null;			// リストビュー定義
	private CustomAdapter ca = null;			// アダプタ定義
	private Cursor  mCursor;					// カーソル
	/**
	 * Shared by reference with CustomAdapter; index i holds the check state of cursor row i.
	 */
	private List<Boolean> checked = null;		// チェックボックス状態判断用
	private int row_count = 0;					// DBの行数カウント
	/**
	 * Holds the check states across a trip to the details screen: an item click fills it, and the
	 * next initChecked consumes and clears it.
	 */
	private Boolean[] checked_flg = null;		// チェックボックス状態判断用(BtnClick時に使用。)

	/**
	 * onCreate
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_view);

		// Runs before onStart counts any rows, so rows that are both hidden and sent are already
		// gone from the table when the list is built.
		delDBTable();
		// Preferenceインスタンス取得
		sp = PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * onStart
	 *
	 * @see android.app.Activity#onStart()
	 *
	 */
	@Override
	public void onStart() {

		super.onStart();
		listView = (ListView) findViewById(R.id.listview);

		openDB();
		String[] columns = new String[] { "_id", "wm_payload",
											"play_date", "content_id",
											"content_title", "content_uri", "send_flg",
											"del_flg" , "content_movie","reserve_01",
											"reserve_02","expiration_date"};

		// Rows whose del_flg is "on" were hidden by delCheckedLine and are left out here; "_id
		// desc" shows the newest rows first.
		String where = "del_flg = ?";
		String[] where_args = { "off" };

		String orderBy = "_id desc";

		mCursor = db.query("detectwm", columns, where, where_args, null, null, orderBy);

		// Must follow the query, because it sizes the checked list from this cursor's count.
		initChecked();

		if (row_count == 0) {
			TextView        no_text     = (TextView)findViewById(R.id.textView_history);
			no_text.setText(R.string.no_history);
		}

		mCursor.moveToFirst();

		//行間
		listView.setMinimumHeight(20);

		// リストの要素とデータベースのカラの関係付け
		// リストビューの各項目にデータベースの値を表示させる
		ca = new CustomAdapter(
				this,
				R.layout.list_item,
				mCursor,
				new String[] { "play_date", "content_title" },
				new int[] { R.id.date, R.id.content_name },
				checked);

		// リストビューにアダプタの登録
		listView.setAdapter(ca);

		// リストアイテム選択されたときの動作設定
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// 選択された要素の値を渡して詳細画面のアクティビティを呼ぶ
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Copies the check states so that, when this screen comes back and onStart builds
				// a new list, initChecked can restore them instead of clearing them.
				checked_flg = new Boolean[row_count];
				// チェック状態を退避
				for (int i = 0 ; i < row_count ; i ++) {
					checked_flg[i] = checked.get(i);
				}

				Intent intent = new Intent();

				mCursor.moveToFirst();
				// The cursor uses the same query order as the adapter, so the clicked position
				// selects the row that was shown.
				mCursor.moveToPosition(position);

				// コンテントＵＲＩ情報を引き渡す
				intent.putExtra("content_uri", mCursor.getString(mCursor.getColumnIndex("content_uri")));
				// 再生日時情報を引き渡す
				intent.putExtra("play_date", mCursor.getString(mCursor.getColumnIndex("play_date")));
				// コンテントタイトル情報を引き渡す
				intent.putExtra("content_title", mCursor.getString(mCursor.getColumnIndex("content_title")));
				// コンテントＵＲＩ情報２を引き渡す
				intent.putExtra("content_uri2", mCursor.getString(mCursor.getColumnIndex("content_movie")));
				// 起動モード情報を引き渡す
				int launch_mode = mCursor.getInt(mCursor.getColumnIndex("reserve_01"));
				intent.putExtra("launch_mode", launch_mode);

				// The anonymous listener sits in this activity's package, so the target resolves
				// to ContentDetailsInfoActivity in that same package.
				intent.setClassName(getPackageName(), this.getClass().getPackage().getName() + ".ContentDetailsInfoActivity");
				startActivityForResult(intent, REQUEST_CONTENTDETAILS);

			}
		});

		Button btn_01 = (Button) findViewById(R.id.HistoryList_Button01);
		btn_01.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Button01_OnClick();
			}
		});

		Button btn_02 = (Button) findViewById(R.id.HistoryList_Button02);
		btn_02.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Button02_OnClick();
			}
		});

	}

	// チェックの状態を初期化 チェックボクシ用+
	void initChecked(){
		row_count = mCursor.getCount();
		// データの数だけ要素を用意する
		checked = new ArrayList<Boolean>();
		// Example: with 3 rows and a saved array of [true,false,true], the list is rebuilt with
		// the same three values; with no saved array, all three start false.
		for (int i = 0; i < row_count; i++) {
			if (checked_flg == null) {
				checked.add(false);
			} else {
				checked.add(checked_flg[i]);
			}
		}
		// Clearing the saved array makes later onStart calls start unchecked unless another item
		// click saves the states again.
		if (checked_flg != null) {
			checked_flg = null;
		}
	}

	// 初期処理において、無効データの削除
	void delDBTable(){
		openDB();
		String[] columns = new String[] { "_id", "wm_payload",
				"play_date", "content_id",
				"content_title", "content_uri",
				"send_flg", "del_flg" };

		String where = "del_flg = ?";
		String[] where_args = { "on" };
		// Only hidden rows are read; each one with send_flg "yes" is removed for good, while
		// hidden rows not yet sent stay in the table.
		Cursor delCursor = db.query("detectwm", columns, where, where_args, null, null, null);
		delCursor.moveToFirst();

		int count = delCursor.getCount();
		int i;
		for(i = 0;i < count ; i++){
			if("yes".equals(delCursor.getString(delCursor.getColumnIndex("send_flg")))) {
				String where2 = "_id = ?";
				String[] s = {delCursor.getString(delCursor.getColumnIndex("_id"))};

				db.delete("detectwm", where2, s);
			}
			delCursor.moveToNext();
		}
		delCursor.close();
		// DBClose
		db.close();
	}

	// すべて選択ボタンを押下
	void Button01_OnClick(){
		int i;
		boolean flg = true;

		// Toggle: if any row is unchecked, all rows become checked; if every row is already
		// checked, all become unchecked. Example: [true,false,true] becomes all true, and
		// [true,true,true] becomes all false. With zero rows, flg stays true and neither loop
		// runs.
		for (i = 0 ; i < row_count ; i ++) {
			if (checked.get(i) == false) {
			//　だれかが選択されていないと
				flg = false;
				break;
			}
		}

		if (flg == false) {
		//　だれも選択されていない状態もしくは一部のデータが選択されている状態
			for (i = 0 ; i < row_count ; i ++) {
				checked.set(i, true);
			}
		}
		else {
	//　すべて選択されている状態
			for (i = 0 ; i < row_count ; i ++) {
				checked.set(i, false);
			}
		}
		// データ更新を通知
		ca.notifyDataSetChanged();
	}

	// 選択データ削除前の確認ダイヤログ
	void checkDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Information");

		//message
		alertDialogBuilder.setMessage(getString(R.string.message_init_history_del));

		//button
		alertDialogBuilder.setPositiveButton("削除",new DialogInterface.OnClickListener() {
			// delCheckedLine runs only from this positive button; the negative button and
			// cancelling leave both the checks and the table unchanged.
			public void onClick(DialogInterface dialog, int which) {
				// 選択データを削除させる
				delCheckedLine();
				// ダイアログを閉じる
				dialog.dismiss();
			}
		});

		alertDialogBuilder.setNegativeButton("中止",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// ダイアログを閉じる
				dialog.dismiss();
			}
		});

		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		// ダイアログを表示
		alertDialog.show();
	}

	// 選択データ削除ボタンを押下
	void Button02_OnClick(){
		int i;
		if (row_count != 0) {
			mCursor.moveToFirst();
			// 一つもでも選択されていたら処理を実施。
			for (i = 0 ; i < row_count ; i ++) {
				// The break opens at most one dialog however many rows are checked; with none
				// checked, nothing happens.
				if (checked.get(i) == true) {
					checkDialog();
					break;
				}
			}
		}

	}

	// 選択データ削除の確定ボタンを押下
	void delCheckedLine() {
		int i;
		// Walks the cursor one row per index so that checked.get(i) refers to the row under the
		// cursor; this pairing depends on the list and the cursor sharing one order.
		mCursor.moveToFirst();
		// すべてのデータ分文繰り返す
		for (i = 0; i < row_count ; i ++) {
			// チェックがあれば
			if (checked.get(i) == true) {
				// チェックボックスを開放
				checked.set(i, false);

				String where = "_id = ?";
				String[] s = {mCursor.getString(mCursor.getColumnIndex("_id"))};

				ContentValues value = new ContentValues();

				// The row is only marked, not removed: the onStart query filters it out, and a
				// later onCreate deletes it once its send_flg is "yes".
				value.put("del_flg", "on");
				db.update("detectwm", value, where, s);

			}
			mCursor.moveToNext();
		}

		//カーソルをリクエリー
		mCursor.requery();
		//行数を更新
		row_count = mCursor.getCount();

		// After requery the cursor excludes the marked rows, so the list redraws shorter; if none
		// remain, the no-history text is shown.
		ca.notifyDataSetChanged();
		if (row_count == 0) {
			TextView        no_text     = (TextView)findViewById(R.id.textView_history);
			no_text.setText(R.string.no_history);
		}

	}

	/**
	 * onStop
	 *
	 * @see android.app.Activity#onStop()
	 *
	 */
	@Override
	public void onStop() {
		// onStart reopens the database through openDB and queries a new cursor, so these closes
		// pair with that open and that query.
		super.onStop();
		mCursor.close();
		// DBClose
		db.close();
	}


	/**
	 * onActivityResult
	 *
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 *
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode: 5→詳細画面
		if (resultCode == RESULT_OK && requestCode == REQUEST_CONTENTDETAILS) {
			// 当画面を終了（詳細画面→TOP画面のときの処理）
			finish();
		}
	}

	/**
	 * 独自定義アダプタ
	 *
	 *
	 */
	public class CustomAdapter extends SimpleCursorAdapter {

		/**
		 * The same list object the activity owns, so checkbox changes made here are seen by the
		 * buttons, and the reverse.
		 */
		private List<Boolean> checked = null;

		private TextView date;					// 再生日時
		private TextView content_name;			// コンテンツ名
		private Cursor c;
		private CheckBox cb;

		/**
		 * コンストラクタ
		 * @param context 親Activityのコンテクスト
		 * @param layout リストビューアイテム
		 * @param c カーソル
		 * @param from カラ名
		 * @param to 対応するView
		 * @param checked チェック状態
		 */
		public CustomAdapter(Context context, int layout, Cursor c, String[] from, int[] to, List<Boolean> checked) {
			super(context, layout, c, from, to);
			this.checked = checked;
			this.c = c;
		}

		/**
		 * getView
		 * @see android.widget.SimpleCursorAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater mLayoutInflater = LayoutInflater.from(getBaseContext());
			View view = mLayoutInflater.inflate(R.layout.list_item, parent, false);

			final int p = position;
			cb = (CheckBox) view.findViewById(R.id.checkBox1);

			// The listener is set before setChecked, so setChecked fires it and writes the same
			// value back into the list at this position.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checked.set(p, isChecked);
				}
			});

			cb.setChecked(checked.get(position));

			c.moveToPosition(position);

			date = (TextView)  view.findViewById( R.id.date );
			String s = c.getString(c.getColumnIndex("play_date"));
			date.setText(s);

			content_name = (TextView) view.findViewById(R.id.content_name);
			content_name.setText(c.getString(c.getColumnIndex("content_title")));

			return view;
		}
	}
}
