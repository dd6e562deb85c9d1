// Stand-in for the xUtils library (com.lidroid.xutils): the answer HttpUtils.send hands to
// RequestCallBack.onSuccess; result is the body text.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
