/*
 * Hashes request text for signing. It takes the SHA-1 of the text's UTF-8 bytes and writes it as
 * lowercase hex, or returns an empty string if hashing throws.
 */
package cn.talrozo;

import java.security.MessageDigest;

class TalrozoCryptoUtil {

	// 请求签名：SHA-1 十六进制
	static String SHA1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
				// Formatter treats a negative Byte as unsigned, so every byte gives exactly two
				// digits, 40 in all for SHA-1's 20 bytes.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
