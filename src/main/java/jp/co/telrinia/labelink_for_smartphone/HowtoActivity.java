/*
 * Shows the bundled help page in a WebView: only a default locale exactly equal to Locale.JAPAN
 * (ja_JP) loads info_ja.html, and any other locale, plain ja included, loads info.html.
 */
package jp.co.telrinia.labelink_for_smartphone;

import android.os.Bundle;
import android.webkit.WebView;

import java.util.Locale;

public class HowtoActivity extends CommonActivity {
	private WebView mWebView;
	private String loadURL = "file:///android_asset/web/info_ja.html";

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.howto_view);
		mWebView = (WebView) findViewById(R.id.webView01);
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			loadURL = "file:///android_asset/web/info_ja.html";
		} else {
			loadURL = "file:///android_asset/web/info.html";
		}
		mWebView.loadUrl(loadURL);
	}
}
