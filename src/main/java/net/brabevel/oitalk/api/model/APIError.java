/*
 * Error result holding a status code and message; it carries no data payload.
 */
package net.brabevel.oitalk.api.model;

public class APIError extends Result {

	private int statusCode;

	private String message;

	@Override
	protected Object getData() {
		return null;
	}

	public String message() {
		return message;
	}

	public int status() {
		return statusCode;
	}

}
