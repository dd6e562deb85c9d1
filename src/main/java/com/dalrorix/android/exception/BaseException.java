/*
 * A checked exception base whose four constructors pass the message and the cause straight to
 * Exception. The fixed serialVersionUID keeps the serialized form stable.
 */
package com.dalrorix.android.exception;

/**
 * 自定义异常的基类
 */
public class BaseException extends Exception {
	private static final long serialVersionUID = 100L;

	public BaseException() {
	}

	public BaseException(String detailMessage) {
		super(detailMessage);
	}

	public BaseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public BaseException(Throwable throwable) {
		super(throwable);
	}
}
