/*
 * Checked exception for application errors, optionally carrying a message.
 */
package com.cf.common.android;

public class AppException extends Exception {
	
	public AppException() {
	}
	
	public AppException(String eMessage) {
		super(eMessage);
	}
}
