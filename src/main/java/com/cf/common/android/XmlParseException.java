/*
 * Checked exception thrown by XmlResult parsers, carrying a numeric error code and a message.
 */
package com.cf.common.android;

public class XmlParseException extends Exception {

	private int errorCode = 0;
	private String errorMessage = "";
	
	public XmlParseException(int code, String message) {
		super(message);
		errorCode = code;
		errorMessage = message;
	}	
}
