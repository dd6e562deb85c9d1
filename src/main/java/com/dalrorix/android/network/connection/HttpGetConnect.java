/*
 * Sends a GET request through HttpURLConnection. The query string is built from params, headers
 * and 15-second timeouts are applied, and the response stream is returned only for status 200. Any
 * other status throws CustomHttpException carrying that status. The connection and stream stay in
 * fields so disConnect can release them later.
 */
package com.dalrorix.android.network.connection;

import android.util.Log;

import com.dalrorix.android.exception.CustomHttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class HttpGetConnect extends BaseConnect {

	public URL connect_url = null;
	public HttpURLConnection connect = null;
	public InputStream instream = null;
	public HttpGetConnect() {
	}
	/**
	 * Keys and values are joined without URL encoding in HashMap iteration order, and the trailing
	 * "&" is removed. For example {a=1, b=2} gives "url?a=1&b=2". An empty map still yields
	 * "url?".
	 */
	public String getUrl(String url, HashMap<String, String> params) {
		StringBuffer buf = new StringBuffer();

		for (String key : params.keySet()) {
			buf.append(key + "=" + params.get(key) + "&");
		}
		if (buf.length() != 0) {
			buf.deleteCharAt(buf.length() - 1);
		}
		return url + "?" + buf.toString().trim();
	}

	public InputStream requestData(String url, HashMap<String, String> head,HashMap<String, String> params) throws CustomHttpException {
		// Only spaces in the base url are escaped. Parameters are appended afterwards, so their
		// spaces are left as they are.
		url = url.replace(" ", "%20");
		Log.v("txl", "HttpGetConnet....requestData() begin url=" + url);
		try {
			connect_url = new URL(getUrl(url, params));
			Log.v("txl", "■■■HttpGetConnet....requestData() begin connect_url=" + connect_url);
			connect = (HttpURLConnection) connect_url.openConnection();
			connect.setRequestMethod("GET");
			if (head != null) {
				// setHead writes onto connect, so it has to run after openConnection and before
				// connect().
				setHead(head);
			}
			connect.setConnectTimeout(15000);
			connect.setReadTimeout(15000);
			connect.connect();
			if (connect.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.v("txl", "HttpGetConnet....requestData()-->connect OK");
				instream = connect.getInputStream();
			} else {
				Log.v("txl", "HttpGetConnet....requestData()-->connect NOT OK");
				// The HTTP status becomes the exception code, and getExceptionCode returns it.
				throw new CustomHttpException(connect.getResponseCode(), new IOException());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// MalformedURLException is a subtype of IOException and is matched first. Both
			// branches wrap without a status, so getExceptionCode returns 0 for them.
			throw new CustomHttpException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new CustomHttpException(e);
		}
		return instream;
	}
	public void disConnect() {
		if (instream != null) {
			try {
				instream.close();
				instream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		if (connect != null) {
			connect.disconnect();
			connect = null;
			System.gc();
		}

	}
	@Override
	public void setHead(HashMap<String, String> head) {
		// Keys and values are trimmed before they are set.
		for(String key : head.keySet()){
			connect.setRequestProperty(key.trim(), head.get(key).trim());
		}
		
	}

}
