/*
 * Decrypts a payload that CryptoHelper.decode first turns into bytes laid out as a 16-byte IV
 * followed by AES/CBC/PKCS5 ciphertext under a fixed built-in key. decrypt splits these bytes and
 * cipherDecrypt does the AES step. Every failure along the way is logged through FlurryWrapper and
 * ends in a null return rather than an exception.
 */
package com.privinex.calendar.weather;

import com.cf.common.android.AppException;
import com.cf.common.android.CryptoHelper;
import com.privinex.calendar.core.FlurryWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
	public static byte[] decrypt(byte[] data) {
		// デコード
		byte[] decodedBytes = null;
		try {
			decodedBytes = CryptoHelper.decode(data);
		} catch (AppException ex) {
			FlurryWrapper.logError("AESCoder", "decrypt", ex);
			ex.printStackTrace();
			return null;
		}
		// Blockへ格納
		ByteArrayInputStream in = new ByteArrayInputStream(decodedBytes);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// While 16 or more bytes remain, ByteArrayInputStream.read fills the whole block, so the
		// first chunk is a full IV unless the input is shorter.
		byte[] block = new byte[16];
		int size;
		int index = 0;
		byte[] iv = null;
		try {
			while ((size = in.read(block)) >= 0) {
				out.write(block, 0, size);
				// Only the first chunk becomes iv, and out is then replaced so that the ciphertext
				// excludes it: 48 decoded bytes give a 16-byte IV and 32 bytes of ciphertext.
				// Empty input leaves iv null, so null is returned.
				if (index == 0) {
					// IV取得
					iv = out.toByteArray();
					index++;
					out = new ByteArrayOutputStream();
				}
			}
		} catch (IOException ex) {
			FlurryWrapper.logError("AESCoder", "decrypt", ex);
			ex.printStackTrace();
		}
		return cipherDecrypt(out.toByteArray(), iv);
	}

	private static byte[] cipherDecrypt(byte[] encrypted, byte[] iv) {
		if (iv == null) {
			return null;
		}
		if (encrypted == null) {
			return null;
		}
		// Decrypt
		byte[] decrypted = null;
		// SecretKeySpec uses the string's bytes unchanged, and AES accepts only 16, 24 or 32 of
		// them. An IV that is not 16 bytes long also fails at init, and either failure leaves
		// null.
		try {
			// AES用の鍵を生成 AES128bit
			SecretKeySpec key = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(),
					"AES");
			// IV生成
			IvParameterSpec ivspec = new IvParameterSpec(iv);
			// Cipher オブジェクトを生成して復号を実施
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// decrypt mode として使う
			cipher.init(Cipher.DECRYPT_MODE, key, ivspec);
			decrypted = cipher.doFinal(encrypted);
		} catch (NoSuchAlgorithmException e) {
			FlurryWrapper.logError("AESCoder", "cipherDecrypt", e);
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			FlurryWrapper.logError("AESCoder", "cipherDecrypt", e);
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			FlurryWrapper.logError("AESCoder", "cipherDecrypt", e);
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			FlurryWrapper.logError("AESCoder", "cipherDecrypt", e);
			e.printStackTrace();
		} catch (BadPaddingException e) {
			FlurryWrapper.logError("AESCoder", "cipherDecrypt", e);
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			FlurryWrapper.logError("AESCoder", "cipherDecrypt", e);
			e.printStackTrace();
		}
		return decrypted;
	}
}
