// Stand-in for the xUtils library (com.lidroid.xutils): only the request methods HttpUtils.send
// takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
