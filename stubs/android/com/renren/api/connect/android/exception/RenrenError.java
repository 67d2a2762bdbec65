/*
 * Stand-in for the Renren Connect Android SDK's RenrenError: an error answered by the API.
 */
package com.renren.api.connect.android.exception;

public class RenrenError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RenrenError(String message) {
		super(message);
	}
}
