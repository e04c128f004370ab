/*
 * Exposes watermark reading as a set of methods returning int status codes built on a Reader
 * instance and a CommonActivity helper. init must run first: it loads the default shared
 * preferences, clears the result fields and creates both objects. getActivationCode registers the
 * device once and stores the code in preferences. readWatermark then decodes a payload from an
 * image buffer, and sendPayloadToServer sends that payload and copies the returned content fields,
 * which the getters then return. sendUserInfo checks and stores survey answers and sends them with
 * the stored activation code.
 */
package jp.sydaria.mobilereader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.talbemex.reader.Reader;
import com.talbemex.reader.WatermarkReadResult;

public class MobileReader {
	/**
	 * Mobile Readerエラーコード定義
	 */
	/* エラーコード 0番 成功時の結果 */
	public static final int MR_OK = 0;
	/* エラーコード 1番 メモリ割当てエラー */
	public static final int MR_NoMemoryError = 1;
	/* エラーコード 2番 初期化失敗 */
	public static final int MR_InitializeFailed = 2;
	/* エラーコード 3番 未初期化状態 */
	public static final int MR_NotInitialized = 3;
	/* エラーコード 4番 Readerインスタンスが無効 */
	public static final int MR_InvalidHandle = 4;
	/* エラーコード 5番 引数が不正 */
	public static final int MR_InvalidParameter = 5;
	/* エラーコード 6番 引数が未サポートの値 */
	public static final int MR_UnsupportedValue = 6;
	/* エラーコード 7番 処理対象画像へのアクセス失敗 */
	public static final int MR_UnableToAccessBitmap = 7;
	/* エラーコード 10番 回線接続失敗 */
	public static final int MR_LineConnectionError = 10;
	/* エラーコード 11番 サーバアクセス失敗 */
	public static final int MR_ServerAccessError = 11;
	/* エラーコード 12番 アクティベーションコード取得エラー */
	public static final int MR_ActivationCodeError = 12;
	/* エラーコード 13番 アクティベーションコード取得済エラー */
	public static final int MR_ActivationCodeDuplicationError = 13;
	/* エラーコード 14番 開発者コードエラー */
	public static final int MR_InvalidDeveloperCode = 14;
	/* エラーコード 15番 透かし未検出エラー */
	public static final int MR_InvalidDetect = 15;
	/* エラーコード 16番 選択領域未検出エラー */
	public static final int MR_NotPayload = 16;
	/* エラーコード 17番 領域不正エラー */
	public static final int MR_InvalidPayload = 17;
	/* エラーコード 18番 有効期間外エラー */
	public static final int MR_ExpiredPayload = 18;
	/* エラーコード 19番 コンテンツなしエラー */
	public static final int MR_InvalidPayloadGroup = 19;
	/* エラーコード 20番 その他エラー */
	public static final int MR_GeneralError = 20;
	/* エラーコード 21番 ユーザ情報未取得エラー */
	public static final int MR_UserInfoError = 21;
	
	/**
	 * Mobile Readerアプリ起動パラメータ定義
	 */
	/* アプリ起動パラメータ 0番 詳細画面表示 */
	public static final int MR_LAUNCH_MODE_NONE = 0;
	/* アプリ起動パラメータ 2番 ブラウザーアプリを外部起動 */
	public static final int MR_LAUNCH_MODE_OUTBROWSE = 2;
	/* アプリ起動パラメータ 3番 動画プレーヤーを起動 */
	public static final int MR_LAUNCH_MODE_MOVIE_PLAYER = 3;
	/* アプリ起動パラメータ 8番 コンテンツをブラウザで再生 */
	public static final int MR_LAUNCH_MODE_MOVIE_TO_OUTBROWSE = 8;
	
	/**
	 * Mobile Readerアンケートパラメータ
	 */
	/* アンケートパラメータ 0番 都道府県 */
	public static final int MR_AREA_NOT_ANSWER = 0;
	/**
	 * Prefecture codes run 1 to 47, with 0 meaning not answered; sendUserInfo accepts exactly 0 to
	 * MR_AREA_OKINAWA.
	 */
	public static final int MR_AREA_HOKKAIDO = 1;
	public static final int MR_AREA_AOMORI = 2;
	public static final int MR_AREA_IWATE = 3;
	public static final int MR_AREA_MIYAGI = 4;
	public static final int MR_AREA_AKITA = 5;
	public static final int MR_AREA_YAMAGATA = 6;
	public static final int MR_AREA_FUKUSHIMA = 7;
	public static final int MR_AREA_IBARAKI = 8;
	public static final int MR_AREA_TOCHIGI = 9;
	public static final int MR_AREA_GUNMA = 10;
	public static final int MR_AREA_SAITAMA = 11;
	public static final int MR_AREA_CHIBA = 12;
	public static final int MR_AREA_TOKYO = 13;
	public static final int MR_AREA_KANAGAWA = 14;
	public static final int MR_AREA_NIGATA = 15;
	public static final int MR_AREA_TOYAMA = 16;
	public static final int MR_AREA_ISHIKAWA = 17;
	public static final int MR_AREA_FUKUI = 18;
	public static final int MR_AREA_YAMANASHI = 19;
	public static final int MR_AREA_NAGANO = 20;
	public static final int MR_AREA_GIFU = 21;
	public static final int MR_AREA_SHIZUOKA = 22;
	public static final int MR_AREA_AICHI = 23;
	public static final int MR_AREA_MIE = 24;
	public static final int MR_AREA_SHIGA = 25;
	public static final int MR_AREA_KYOTO = 26;
	public static final int MR_AREA_OSAKA = 27;
	public static final int MR_AREA_HYOGO = 28;
	public static final int MR_AREA_NARA = 29;
	public static final int MR_AREA_WAKAYAMA = 30;
	public static final int MR_AREA_TOTTORI = 31;
	public static final int MR_AREA_SHIMANE = 32;
	public static final int MR_AREA_OKAYAMA = 33;
	public static final int MR_AREA_HIROSHIMA = 34;
	public static final int MR_AREA_YAMAGUCHI = 35;
	public static final int MR_AREA_TOKUSHIMA = 36;
	public static final int MR_AREA_KAGAWA = 37;
	public static final int MR_AREA_EHIME = 38;
	public static final int MR_AREA_KOCHI = 39;
	public static final int MR_AREA_FUKUOKA = 40;
	public static final int MR_AREA_SAGA = 41;
	public static final int MR_AREA_NAGASAKI = 42;
	public static final int MR_AREA_KUMAMOTO = 43;
	public static final int MR_AREA_OITA = 44;
	public static final int MR_AREA_MIYAZAKI = 45;
	public static final int MR_AREA_KAGOSHIMA = 46;
	public static final int MR_AREA_OKINAWA = 47;
	/* アンケートパラメータ 1番 性別 */
	public static final int MR_SEX_NOT_ANSWER = 0;
	/**
	 * sendUserInfo accepts 0 to MR_SEX_FEMALE.
	 */
	public static final int MR_SEX_MALE = 1;
	public static final int MR_SEX_FEMALE =2;
	/* アンケートパラメータ 2番 年代 */
	public static final int MR_AGE_NOT_ANSWER = 0;
	/**
	 * sendUserInfo accepts 0 to MR_AGE_70.
	 */
	public static final int MR_AGE_10 = 1;
	public static final int MR_AGE_20 = 2;
	public static final int MR_AGE_30 = 3;
	public static final int MR_AGE_40 = 4;
	public static final int MR_AGE_50 = 5;
	public static final int MR_AGE_60 = 6;
	public static final int MR_AGE_70 = 7;
	/* アンケートパラメータ 3番 職業 */
	public static final int MR_WORK_NOT_ANSWER = 0;
	/**
	 * sendUserInfo accepts 0 to MR_WORK_OTHER.
	 */
	public static final int MR_WORK_COMPANY_EMPLOYEE = 1;
	public static final int MR_WORK_PUBLIC_SERVANT = 2;
	public static final int MR_WORK_SELP_EMPLOYED = 3;
	public static final int MR_WORK_STUDENT = 4;
	public static final int MR_WORK_OTHER = 5;
	
	//**********************
	//　メンバ変数
	//**********************
	private Reader mReader = null;
	/**
	 * Created with new in init and used as a helper for network checks, preference keys and server
	 * requests; the result fields are copied out of it.
	 */
	private CommonActivity common = null;
	private Context mContext;
	/**
	 * 0 means no usable payload is held; sendPayloadToServer refuses to send it and returns
	 * MR_InvalidDetect.
	 */
	private int Payload;
	private SharedPreferences sp;

	//******************************************
	// 以下はパブリックメンバ取得用の変数
	//*****************************************
	private String ContentID;
	private String ContentTitle;
	private String ContentURI;
	private String ContentURI2;	
	private boolean ShowDetail;
	private int LaunchMode;
	private String ExpirationDate;
	
	/**
	 * 初期化処理
	 * 
	 * @return:int
	 * 0 : 成功
	 * 2 : SDKの初期化に失敗
	 * 
	 */
	public int init( Context context )
	{		
			mContext = context;
			
		    sp =
					    PreferenceManager.getDefaultSharedPreferences(mContext);
			// Clears any payload and content fields left by an earlier read.
			initAllParam();
			// インスタンスの生成
			mReader = new Reader();
			common = new CommonActivity();

			// The objects were just created with new, so the null checks cannot fail and a normal
			// return is always MR_OK.
			int Return_code = MR_InitializeFailed;
			if( mReader == null ||
			   common == null ){
				Return_code = MR_InitializeFailed;
			}
			else {
				if( common != null ){

					//検出ペイロードのチェック
					common.init(context);
					common.checkDetectPayload();	
					
				}

				if( common != null ){
					//ユーザ情報のチェック
					common.init(context);
					common.checkUserInfo();	
				}
				Return_code = MR_OK;
			}
			return Return_code;
	}
	//****************************************
	// バージョン番号、ビルド番号、開発者名などを返す
	// アプリケーション名は、jniを通して取得する
	//***************************************/
	//---------------------------------------
	// バージョン番号、ビルド番号を返すメソッド
	//---------------------------------------
	public static String getVersion(){
		return "1.2.1";
	}
	public static String getBuildNumber(){
		return "20131016s";
	}
	
	public static String getDeveloperName(){
		return "SATO-SANKEI";
	}
	
	/**
	 * The name comes from a static CommonActivity method and is sent in both the activation and
	 * user-info requests.
	 */
	public static String getAppName(){
		//アプリケーション名はjniを経由して取得
		return CommonActivity.getAppNameJNI();
	}
	
/**
	 * アクティベーションコード取得処理
	 * アクティベーションコードを取得します。
	 * @param なし
	 * @return:int 成否を返す
	 * 0 : 成功
	 * 3 : 未初期化状態
	 * 10 : 回線接続失敗
	 * 11 : サーバーアクセス失敗
	 * 13 : アクティベーションコード取得済み
	 * 20 : その他のエラー
	 */
	public int getActivationCode(){
		 
		int Return_code = MR_OK;

		if (mReader != null && common != null){
			
			//すでにアクティベーションコードを取得済みか確認
			if( sp.getInt( common.ACTIVATION_CODE_TAG, 0 ) == 0 ){
				
				/*
				 *回線の接続状態チェック。未接続の場合、回線接続エラーを返す。 
				 */
				if (common.getNetworkInfo()==common.NETWORK_NOT){
					//回線接続エラー
					Return_code = MR_LineConnectionError;
					return Return_code;
				}else{
					// The server call returns the new code, or 0 on failure, so 0 maps to
					// MR_ServerAccessError and any other value is saved.
					int ret_code = 0;
					String AppVer = "";
					//アプリのバージョンを取得
					PackageManager packageManager = null;
					PackageInfo packageInfo = null;
					try {
						packageManager = mContext.getPackageManager();
							packageInfo = packageManager.getPackageInfo(
							mContext.getPackageName(),PackageManager.GET_ACTIVITIES);
							// The installed version name is sent with the SDK level and device
							// model.
							AppVer = packageInfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						Return_code = MR_GeneralError;
						return Return_code;
					}	
					
					/* 
					 *ActivationCode取得処理
					 */	
					ret_code = common.createActivateCodeXMLSend(AppVer,
							getAppName(),
							Build.VERSION.SDK,
							Build.MODEL);
					
					if(ret_code !=0){
						
						//取得したactivationCodeをshared_preferenceに保存
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt(common.ACTIVATION_CODE_TAG, ret_code);
						editor.commit();
						
					}else{
						Return_code = MR_ServerAccessError;
						return Return_code;
					}
					
					
				}
			}else{
				//アクティベーションコード取得済み 戻り値13を返す
				Return_code = MR_ActivationCodeDuplicationError;
				return Return_code;
			}	
		}else{
			 //本処理以外が未初期化の場合
			 Return_code = MR_NotInitialized ;
		}

		// MR_OK reaches here only after a code was received and committed.
		return Return_code;

	}

    /**
	 * アクティベーションコードチェック処理
	 * アクティベーションコードを取得済みかどうかをチェック
	 * @return:int 成否を返す
	 * 0 : アクティベーションコードが取得済み
	 * 3 : 未初期化状態
	 * 12 : アクティベーションコード取得未処理
	 */
	public int checkActivationCode(){
		
		int Return_code = MR_OK;
		
		if (mReader != null && common != null){
			// Only presence is checked: any nonzero stored code counts as activated.
			if( sp.getInt( common.ACTIVATION_CODE_TAG, 0 ) == 0 ){
				//アクティベーションコード取得未処理
				Return_code = MR_ActivationCodeError;
			}
			
		}else{
			//本処理以外が未初期化
			Return_code = MR_NotInitialized;
		}
		return Return_code;
		
	}
    /**
	 * 透かし読取処理
	 * 各コンテンツの画像から透かしを抽出します。
	 * 
	 * @param img_buffer:byte[]
	 *            画像処理用のバッファーです。
	 * @param width:int
	 *            画像の横サイズです。
	 * @param height:int
	 *            画像の縦サイズです。
	 * @param cm:int
	 *            画像のフォーマットです。
	 * 
	 * @return:int
     * 0 : 成功
	 * 3 : 未初期化状態
	 * 6 : 引数が未サポートの値
	 * 7 : 処理対象の画像へのアクセスが失敗
	 * 16 : 透かし未検出または領域不一致
	 * 20 : その他のエラー
	 * 
	 */
	public int readWatermark( byte[] img_buffer, int width, int height, int cm){
		int Return_code = MR_OK;
		WatermarkReadResult res = null;

		//関連するパブリック変数値をクリア
		initAllParam();
		
		if( mReader != null && common != null )
		{
			//引数チェック
			if( width <= 0 || height <= 0 ){
				Return_code = MR_UnsupportedValue;
				return Return_code;
			}
			if(img_buffer == null){				
				Return_code = MR_UnableToAccessBitmap;
				return Return_code;
			}
		
				// Up to six attempts are tried, stopping at the first decode: readMark at factors
				// 8, 4 and 2, then readMarkClassic at 2 and 4, and finally readMark at 1.
				mReader.setResolutionFactor( 8 );
				res =  mReader.readMark( img_buffer, width, height, cm );
				if(  res.watermarkDecoded( ) == false )
				{
					mReader.setResolutionFactor( 4 );
					res =  mReader.readMark( img_buffer, width, height, cm );
					if(  res.watermarkDecoded( ) == false )
					{
						mReader.setResolutionFactor( 2 );
						res =  mReader.readMark( img_buffer, width, height, cm );
						if(  res.watermarkDecoded( ) == false )
						{
							mReader.setResolutionFactor( 2 );
							res =  mReader.readMarkClassic( img_buffer, width, height, cm );
							if(  res.watermarkDecoded( ) == false )
							{
								mReader.setResolutionFactor( 4 );
								res =  mReader.readMarkClassic( img_buffer, width, height, cm  );
								if(  res.watermarkDecoded( ) == false )
								{
									mReader.setResolutionFactor( 1 );
									res =  mReader.readMark( img_buffer, width, height, cm  );
								}
							}
						}
					}
				}

				if( res.watermarkDecoded( ) )
				{
					// A decoded mark is accepted only when its region code is 2; otherwise
					// MR_NotPayload is returned and Payload stays 0.
					if( res.getRegionCode( ) != 2 )
		            {
						Return_code = MR_NotPayload;
		            }
					else
		            {
						Payload = res.getPayload( );
		            }
				} else
		        {
					// When nothing decoded, a reader error gives MR_GeneralError and a plain miss
					// gives MR_NotPayload.
					if ( res.readError( ) )
					{
						Return_code = MR_GeneralError;
					}
					else
					{
						Return_code = MR_NotPayload;
					}
				}
		}else{
			//本処理以外が未初期化の場合
			Return_code = MR_NotInitialized;
		}
		
		return Return_code;
		
	}

    /**
	 * ペイロードサーバアクセス処理
	 * readWatermarkで抽出したペイロードをサーバに送信し、
	 * ペイロードに対するコンテンツと照合された情報を取得します。
	 * 
	 * @param ペイロードはreadWatermark内で変数Payloadにフィールドとして保有
	 * @return:int
     * 0 : 成功
	 * 3 : 未初期化状態
	 * 10 : 回線接続失敗
	 * 12 : アクティベーションコード取得未処理
	 * 15 : 透かし未検出
	 * その他 : サーバ問い合わせ時のエラーコード
	 * 
	 */
	public int sendPayloadToServer(){
		// The checks run in this order: initialized, payload present, network up, activation code
		// stored; only then is the server contacted.
		int Return_code = MR_OK;
		String ret_wm = null ;

		//readWatermarkがエラーの場合、直ちにエラーを返す。
		if( mReader != null && common != null ){
			if(Payload == 0){
				Return_code = MR_InvalidDetect;
				return Return_code;
			}
		}else{
			//本処理以外が未初期化の場合
			Return_code = MR_NotInitialized;
			return Return_code;
		}

		//回線接続チェック
		if (common.getNetworkInfo()==common.NETWORK_NOT){
			//回線接続エラー
			Return_code = MR_LineConnectionError;
			return Return_code;
		}
		
		//アクティベーションコードチェック
		Return_code = checkActivationCode();
		
		/*
		 *Payloadの送信処理。成功の戻り値を受けてCommonActivityの透かし
		 *情報フィールドの値を本クラスのフィールドにコピーする
		 */
		if( Return_code == MR_OK ){
			// Passing true asks the helper to store the detection as well as look it up.
			ret_wm = common.registerDetectPayload( Payload , true);
			if(ret_wm.equals("yes")){
				//CommonActivityのフィールド値をPulic用フィールドにコピー
				Return_code = MR_OK;
				ContentID = common.Content_ID;
				ContentTitle = common.Content_Title;
				ContentURI = common.Content_URI;
				ContentURI2 = common.Content_URI2;
				ShowDetail = Boolean.valueOf(common.Show_Detail);
				if(common.Launch_Mode.length() >0){
					
					// Launch_Mode is held as a string: "3" becomes 3, an empty string becomes
					// MR_LAUNCH_MODE_NONE, and non-numeric text makes Integer.valueOf throw
					// NumberFormatException.
					LaunchMode = Integer.valueOf(common.Launch_Mode);
				}else{
					LaunchMode = MR_LAUNCH_MODE_NONE;
				}
				ExpirationDate = common.expiration_date;
			}else{
				// The helper's own error code is returned as is.
				Return_code = common.retError;
			}
		}	
		return Return_code;

	}
	
	
	/*
	 * sendPayloadToServerメソッド実行で取得した情報の
	 * uriやコンテンツタイトル変数を返すメソッド群
	 * 
	 */
	//---------------------------------------
	// ContentIDを取得
	//---------------------------------------
	public String getContentID(){
		// These getters return null, false or 0 until sendPayloadToServer succeeds, and
		// readWatermark or init resets them.
		return ContentID;
	}

	//---------------------------------------
	// コンテンツタイトルを取得
	//---------------------------------------
	public String getContentTitle(){
		return ContentTitle; 
	}

	//---------------------------------------
	// コンテンツ第1URIを取得
	//---------------------------------------
	public String getFirstContentURI(){
		return ContentURI;
	}
	
	//---------------------------------------
	// コンテンツ第2URIを取得
	//---------------------------------------
	public String getSecondContentURI(){
		return ContentURI2;
	}
	//---------------------------------------
	// 詳細表示可否を取得 bool値
	//---------------------------------------
	public boolean getShowDetail(){
		return ShowDetail;
	}

	//---------------------------------------
	//アプリ表示モードを取得 int値
	//詳細表示呼び出し＝0
	//ブラウザ外部呼び出し＝2
	//動画ファイル呼び出し＝3
	//コンテンツブラウザ再生＝8
	//---------------------------------------
	public int getLaunchMode(){
		return LaunchMode;

	}
	
	//---------------------------------------
	//有効期限を取得 String値
	//---------------------------------------
	public String getExpirationDate(){
		return ExpirationDate;
	}

	/*
	 * 全パラーレベルメンバーのクリア
	 */
	private void initAllParam(){
		
		// Payload must return to 0 here because sendPayloadToServer treats 0 as nothing read.
		Payload = 0;
		ContentID = null;
		ContentTitle = null;
		ContentURI = null;
		ContentURI2 = null;	
		ShowDetail = false;
		LaunchMode = 0;
		ExpirationDate = null;

		
	}
    /**
	 * アンケート送信拡張メソッド
	 * 
	 * @param area:int 都道府県
	 * @param sex:int  性別
	 * @param age:int　 年代
	 * @param work:int 職業
	 * 
	 * @return:int
     *  0 : 成功
     * 20 : その他
	 * 21 : 引数不正(ユーザ情報エラー)
	 * 
     * 利用するフィールド
	 * はSharedPreferences area , sex , work , age
	 * 
	 * 送信完了後、【成功】の場合
	 * 【ユーザ認証フラグ】= 成功 を設定
	 * 
	 * 失敗の場合
	 * 【ユーザ認証フラグ】= 失敗 を設定
	 * 
	 */
	public int sendUserInfo(int area ,int sex ,int age ,int work ){
		// Each answer is checked against its constant range, for example age 8 returns
		// MR_UserInfoError before anything is stored; unlike the other methods, this does not
		// check that init has run.
		int Return_code = 0;
		
		//パラメータチェック
		if ((area < MR_AREA_NOT_ANSWER) || (area > MR_AREA_OKINAWA)){
			Return_code = MR_UserInfoError ;
			return Return_code ;
		}

		if ((age < MR_AGE_NOT_ANSWER) || (age > MR_AGE_70)){
			Return_code = MR_UserInfoError ;
			return Return_code ;
		}

		if ((sex < MR_SEX_NOT_ANSWER) || (sex > MR_SEX_FEMALE)){
			Return_code = MR_UserInfoError ;
			return Return_code ;
		}
		
		if ((work < MR_WORK_NOT_ANSWER) || (work > MR_WORK_OTHER)){
			Return_code = MR_UserInfoError ;
			return Return_code ;
		}
		
		//引数に問題なし
		Return_code = MR_OK;
		
		//取得結果をsharedPreferenceに保存
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("area", area);
		editor.putInt("sex", sex);
		editor.putInt("age", age);
		editor.putInt("work", work);
		editor.commit();
		
       	//アプリのバージョンを取得
    	PackageManager packageManager = null;
    	PackageInfo packageInfo = null;
    	String AppVer = "";
    	try {
    		packageManager = mContext.getPackageManager();
    		packageInfo = packageManager.getPackageInfo(
    				mContext.getPackageName(),PackageManager.GET_ACTIVITIES);

			AppVer = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Return_code = MR_GeneralError;
			return Return_code;
		}


		// Without an activation code this sends "0".
		Integer ac = sp.getInt(common.ACTIVATION_CODE_TAG, 0);
		 
		//ユーザ情報をサーバに送信
		String ret_str = common.createUserInfoXMLSend(
    			AppVer,
    			getAppName(),
    			Build.VERSION.SDK,
    			Build.MODEL,
    			ac.toString(),
    			String.valueOf(area),
    			String.valueOf(sex),
    			String.valueOf(age),
    			String.valueOf(work)
				);			
		// The server outcome is recorded only in the registration flag; the return code stays
		// MR_OK either way.
		if(ret_str.equals("yes")){
			//サーバ側の応答がokの場合
			editor.putInt( common.USER_INFO_REGIST_FLG_TAG, common.USER_INFO_REGIST_SUCCESS);
			editor.commit();
		}else{
			//サーバ側の応答がyes以外の場合
			editor.putInt(common.USER_INFO_REGIST_FLG_TAG, common.USER_INFO_REGIST_FAILED);
			editor.commit();
		}
		
		return Return_code;	
	}
	
	
    /**
	 * 送信したユーザ情報の確認
	 * 
	 * @return area
	 */
	 public int getUserInfoArea(){
		
		// Returns what sendUserInfo last stored, or 0 (not answered) when nothing was stored.
		return sp.getInt("area" , 0);
		
	 }
    /**
	 * 送信したユーザ情報の確認
	 * 
	 * @return sex
	 */
	 public int getUserInfoSex(){	
		 
		return sp.getInt("sex" , 0);
		
	 }
    /**
	 * 送信したユーザ情報の確認
	 * 
	 *
	 * @return age
	 */
	 public int getUserInfoAge(){
		
		return sp.getInt("age" , 0);
		
	 }
    /**
	 * 送信したユーザ情報の確認
	 * 
	 * @return work
	 */
	 public int getUserInfoWork(){
		
		return sp.getInt("work" , 0);
		
	 }
	
}
