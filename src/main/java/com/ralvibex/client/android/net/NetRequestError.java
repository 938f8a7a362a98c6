/*
 * Holds a short error label with the exception behind a failed request.
 */
package com.ralvibex.client.android.net;

public class NetRequestError {
	public String type;
	public Exception exception;

	public NetRequestError(String type, Exception exception) {
		this.type = type;
		this.exception = exception;
	}
}
