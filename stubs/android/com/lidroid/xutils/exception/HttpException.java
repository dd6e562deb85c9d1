// Stand-in for the xUtils library (com.lidroid.xutils): the failure HttpUtils.send hands to
// RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(Throwable throwable) {
		super(throwable);
	}
}
