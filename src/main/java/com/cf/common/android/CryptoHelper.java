package com.cf.common.android;

import android.util.Base64;

/**
 * Decodes downloaded encrypted data from its Base64 text form to the raw bytes (IV followed by
 * ciphertext) before decryption.
 */
public class CryptoHelper {

	public static byte[] decode(byte[] data) throws AppException {
		if (data == null) {
			throw new AppException("no data");
		}
		try {
			return Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new AppException(e.getMessage());
		}
	}
}
