/*
 * A mutable holder whose public content field carries a request's text.
 */
package com.dalrorix.android.network.control;

/**
 * 请求结果
 */
public class ResultData {
	/**
	 * 返回的文本内容
	 */
	public String content;

	public ResultData() {
	}
}
