package com.dalrorix.android.exception;

/**
 * Every constructor passes its arguments unchanged to the BaseException constructor with the same
 * parameters. This class adds no fields of its own.
 */
public class IDCardFormatException extends BaseException {
	/**
	 * A fixed serial version keeps serialized instances compatible across builds as long as the
	 * fields stay the same.
	 */
	private static final long serialVersionUID = 100L;
	/**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public IDCardFormatException() {
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public IDCardFormatException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable the cause of this exception.
     */
    public IDCardFormatException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code Exception} with the specified cause and a
     * detail message of {@code (cause==null ? null : cause.toString())}
     * (which typically contains the class and detail message of {@code cause}).
     * This constructor is useful for
     * {@code Exception}s that are little more than wrappers for other throwables.

     *
     * @param throwable the cause of this exception.
     */
    public IDCardFormatException(Throwable throwable) {
        super(throwable);
    }

}
