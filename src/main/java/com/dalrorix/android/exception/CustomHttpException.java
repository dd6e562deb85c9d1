package com.dalrorix.android.exception;

/**
 * Checked exception for request failures. exceptionCode holds an HTTP response code only when a
 * constructor was given one.
 */
public class CustomHttpException extends Exception{
	private static final long serialVersionUID = 100L;
	/**
	 * Http请求异常信息
	 */
	private int exceptionCode;
	/**
	 * Constructs a new {@code Exception} that includes the current stack trace.
	 */
	public CustomHttpException() {
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace and the
	 * specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public CustomHttpException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace, the
	 * specified detail message and the specified cause.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param throwable
	 *            the cause of this exception.
	 */
	public CustomHttpException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * Constructs a new {@code Exception} with the specified cause and a
	 * detail message of {@code (cause==null ? null : cause.toString())}
	 * (which typically contains the class and detail message of {@code cause}).
	 * This constructor is useful for
	 * {@code Exception}s that are little more than wrappers for other throwables.
	 *
	 * @param throwable
	 *            the cause of this exception.
	 */
	public CustomHttpException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace and the
	 * specified http response code.
	 *
	 * @param httpResponseCode
	 *            the http response code.
	 */
	public CustomHttpException(int httpResponseCode){
		// Only the code is kept here. The detail message and cause stay unset.
		exceptionCode = httpResponseCode;
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace, the
	 * specified detail message and the specified http response code.
	 *
	 * @param httpResponseCode
	 *            the http response code.
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public CustomHttpException(int httpResponseCode, String detailMessage){
		super(detailMessage);
		exceptionCode = httpResponseCode;
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace, the
	 * specified detail message, the specified http response code and the
	 * specified cause.
	 *
	 * @param httpResponseCode
	 *            the http response code.
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param throwable
	 *            the cause of this exception.
	 */
	public CustomHttpException(int httpResponseCode, String detailMessage, Throwable throwable){
		super(detailMessage, throwable);
		exceptionCode = httpResponseCode;
	}

	/**
	 * Constructs a new {@code Exception} with the specified http response code and cause and a
	 * detail message of {@code (cause==null ? null : cause.toString())}
	 * (which typically contains the class and detail message of {@code cause}).
	 * This constructor is useful for
	 * {@code Exception}s that are little more than wrappers for other throwables.
	 *
	 * @param httpResponseCode
	 *            the http response code.
	 * @param throwable
	 *            the cause of this exception.
	 */
	public CustomHttpException(int httpResponseCode, Throwable throwable){
		// The detail message comes from the cause's toString, as with Exception(Throwable).
		super(throwable);
		exceptionCode = httpResponseCode;
	}

	/**
	 * Gets the exception code
	 * 
	 * @return the exception code
	 */
	public int getExceptionCode(){
		// An int field defaults to 0, so constructors without a response code give 0 here. Callers
		// can treat 0 as "no HTTP code", for example a connect or read IOException wrapped by the
		// connection classes.
		return exceptionCode;
	}
}
