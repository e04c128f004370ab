/*
 * Shows the bundled license page in a WebView, reusing the howto_view layout; only a default
 * locale exactly equal to Locale.JAPAN loads license_ja.html, and any other locale loads
 * license.html.
 */
package jp.co.telrinia.labelink_for_smartphone;

import android.os.Bundle;
import android.webkit.WebView;

import java.util.Locale;

public class LicenseActivity extends CommonActivity {
	private WebView mWebView;
	private String loadURL = "file:///android_asset/web/license_ja.html";

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.howto_view);
		mWebView = (WebView) findViewById(R.id.webView01);
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			loadURL = "file:///android_asset/web/license_ja.html";
		} else {
			loadURL = "file:///android_asset/web/license.html";
		}
		mWebView.loadUrl(loadURL);
	}
}
