package jp.sydaria.mobilereader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts one XML request to the linkage server as the value of a form field and appends the
 * server's answer to the caller's buffer. Any failure throws, and the callers then report no
 * answer. When the system property "linkage.server" is set (e.g. http://127.0.0.1:8080), it
 * replaces the scheme, host and port of every URL, and the path is kept.
 */
public class AccessHttpsClient {

	private final StringBuilder sb;

	public AccessHttpsClient(StringBuilder sb) {
		this.sb = sb;
	}

	public void doPostXML(String cmd, String url, String xml) throws IOException {
		URL target = new URL(url);
		String server = System.getProperty("linkage.server");
		if (server != null) {
			target = new URL(server + target.getFile());
		}
		HttpURLConnection con = (HttpURLConnection) target.openConnection();
		try {
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write((cmd + "=" + URLEncoder.encode(xml, "UTF-8")).getBytes("UTF-8"));
			out.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + con.getResponseCode() + " from " + target);
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				body.write(buf, 0, n);
			}
			in.close();
			sb.append(body.toString("UTF-8"));
		} finally {
			con.disconnect();
		}
	}
}
