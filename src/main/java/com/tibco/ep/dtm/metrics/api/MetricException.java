package com.tibco.ep.dtm.metrics.api;

/**
 * A checked exception raised when a metric can not be read or a timed event fails.
 */
public class MetricException extends Exception {
	private static final long serialVersionUID = 2843960572143376571L;

	/**
	 * Constructor with a message.
	 *
	 * @param message the detail message
	 */
	public MetricException(final String message) {
		super(message);
	}

	/**
	 * Constructor with a message and a cause.
	 *
	 * @param message the detail message
	 * @param cause   the exception that caused this one
	 */
	public MetricException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
