// Stand-in for the xUtils library (com.lidroid.xutils): the parameters of HttpUtils.send. The app
// declares them but never adds one, so they carry none.
package com.lidroid.xutils.http;

public class RequestParams {
}
