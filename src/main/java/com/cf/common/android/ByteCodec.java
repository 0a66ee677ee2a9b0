package com.cf.common.android;

/**
 * Bytes as a hex string (two lower-case digits a byte) and back.
 */
public class ByteCodec {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String encode(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
			out[i * 2 + 1] = DIGITS[data[i] & 0x0f];
		}
		return new String(out);
	}

	/**
	 * Throws AppException for null, an odd length or a non-hex character.
	 */
	public static byte[] decode(String text) throws AppException {
		if (text == null || text.length() % 2 != 0) {
			throw new AppException("invalid hex length");
		}
		byte[] out = new byte[text.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int high = Character.digit(text.charAt(i * 2), 16);
			int low = Character.digit(text.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				throw new AppException("invalid hex digit");
			}
			out[i] = (byte) ((high << 4) | low);
		}
		return out;
	}
}
