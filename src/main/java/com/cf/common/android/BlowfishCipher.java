/*
 * Encrypts a string into Blowfish ciphertext bytes and decrypts those bytes back into a string,
 * keyed directly by the bytes of a secret string.
 */
package com.cf.common.android;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class BlowfishCipher {
	public static byte[] encrypt(String secretKey, String s) 
			throws InvalidKeyException, NoSuchAlgorithmException, 
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// Key bytes come from the platform default charset, so encrypt and decrypt must run under
		// the same charset for one secret to give the same key.
		final SecretKeySpec sKey = new SecretKeySpec(secretKey.getBytes(), "Blowfish");
		// Only the algorithm is named, so mode and padding are the provider's defaults, and both
		// methods must resolve them the same way.
		final Cipher cipher = Cipher.getInstance("Blowfish");
		cipher.init(Cipher.ENCRYPT_MODE, sKey);
		byte[] inputBytes = s.getBytes();

		return cipher.doFinal(inputBytes);
	}

	public static String decrypt(String secretKey, byte[] input) 
			throws InvalidKeyException, NoSuchAlgorithmException, 
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		final SecretKeySpec sKey = new SecretKeySpec(secretKey.getBytes(), "Blowfish");
		final Cipher cipher = Cipher.getInstance("Blowfish");
		cipher.init(Cipher.DECRYPT_MODE, sKey);

		// The plaintext is rebuilt with the default charset, mirroring getBytes in encrypt.
		return new String(cipher.doFinal(input));
	}
}
