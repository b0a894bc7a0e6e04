/*
 * Wraps HttpURLConnection for a GBK-encoded POST. openConnection picks an HTTP proxy when the
 * system reports a default proxy host and the active network is a connected mobile one. It also
 * sets a 5 s connect timeout and a 20 s read timeout, which post inherits.
 */
package com.ixvoro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public final class HttpUtil {

	/**
	 * Returns the response body for HTTP 200, with its lines joined and no line breaks, or null
	 * for any other status. I/O failures reach the caller as IOException.
	 */
	public static String post(Context context, String urlStr, String postData)
			throws IOException {
		String result = null;
		HttpURLConnection conn = openConnection(context, urlStr);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		// Both the request and the response use GBK, so non-ASCII text reads correctly only if the
		// server uses the same charset.
		byte[] data = postData.getBytes("gbk");
		Logger.logDebug("HttpTools", "sending to " + urlStr + " with data "
				+ postData);
		OutputStream writer = conn.getOutputStream();
		writer.write(data);
		writer.flush();
		writer.close();
		// getOutputStream has already opened the connection, so this call changes nothing, and
		// getResponseCode sends the request.
		conn.connect();
		int responseCode = conn.getResponseCode();

		BufferedReader br = null;
		if (responseCode == HttpURLConnection.HTTP_OK) {
			br = new BufferedReader(new InputStreamReader(conn.getInputStream(),
					"gbk"));
			// read success response
			String l = null;
			StringBuilder response = new StringBuilder();
			try {
				while ((l = br.readLine()) != null) {
					Logger.logDebug("HttpTools", "read line:" + l);
					response.append(l);
				}
			} catch (Exception ex) {
				Logger.logError("HttpTools", "read line error", ex);
				// a body cut off is no answer
				br.close();
				conn.disconnect();
				throw ex;
			}
			result = response.toString();
			Logger.logDebug("HttpTools", "success response:" + result);
		} else {
			Logger.logDebug("HttpTools", "status code error:" + responseCode);
		}
		if (br != null) {
			br.close();
		}
		conn.disconnect();
		return result;
	}

	/**
	 * A proxy is used only when android.net.Proxy has a default host and the active network is
	 * both CONNECTED and TYPE_MOBILE. With Wi-Fi, no network or any other state, the connection is
	 * direct.
	 */
	public static HttpURLConnection openConnection(Context context, String url)
			throws IOException {
		boolean useProxy = false;
		String strProxy = android.net.Proxy.getDefaultHost();
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo == null || strProxy == null) {
			useProxy = false;
		} else if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				useProxy = true;
			}
		} else {
			useProxy = false;
		}
		HttpURLConnection conn;
		if (useProxy) {
			java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
					android.net.Proxy.getDefaultHost(), android.net.Proxy
							.getDefaultPort()));
			conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			Logger.logDebug("HttpTools", "wap detected...");
		} else {
			conn = (HttpURLConnection) new URL(url).openConnection();
			Logger.logDebug("HttpTools", "net/wifi detected...");
		}
		// A connect slower than 5000 ms, or any gap of more than 20000 ms between reads, raises
		// SocketTimeoutException.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(20000);
		return conn;
	}

	/**
	 * Returns true only for an active network in the CONNECTED state, and false for a missing or
	 * still-connecting network.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null
				&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}
}
