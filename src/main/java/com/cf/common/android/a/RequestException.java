/*
 * Carries a request failure message as a Throwable. The three-argument constructor also stores a
 * description and a numeric code.
 */
package com.cf.common.android.a;

public class RequestException extends Throwable {

	private int code = 0;
	private String description;

	public RequestException(String reason) {
		super(reason);
	}

	public RequestException(String reason, String description, int code) {
		super(reason);

		this.description = description;
		this.code = code;
	}

}
