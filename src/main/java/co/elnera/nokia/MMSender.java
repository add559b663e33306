/*
 * Posts an already encoded MMS to the configured center URL, through an HTTP proxy when asked, and
 * returns the HTTP status in an MMResponse. setMMSCURL must be called before send. Error statuses
 * are returned rather than thrown, so callers check the code.
 */
package co.elnera.nokia;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

// 인코딩된 MMS(PDU)를 MMSC 로 HTTP POST 한다
public class MMSender {

	private String mmscUrl;
	/**
	 * Keeps insertion order; adding the same name twice keeps only the last value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public void setMMSCURL(String mmscUrl) {
		this.mmscUrl = mmscUrl;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public MMResponse send(byte[] pdu, boolean isProxySet, String proxyHost, int proxyPort) throws Exception {
		URL url = new URL(mmscUrl);
		HttpURLConnection conn;
		if (isProxySet) {
			conn = (HttpURLConnection) url.openConnection(
					new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
			conn.setRequestProperty("Accept", "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic");
			// Extra headers are applied after the defaults, so one named Content-Type or Accept
			// replaces the default.
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			// Fixed-length mode sends the PDU size as the content length and streams the body
			// instead of buffering it.
			conn.setFixedLengthStreamingMode(pdu.length);
			OutputStream os = conn.getOutputStream();
			os.write(pdu);
			os.close();
			return new MMResponse(conn.getResponseCode());
		} finally {
			// Runs on success and on any exception, so the connection is released either way.
			conn.disconnect();
		}
	}
}
