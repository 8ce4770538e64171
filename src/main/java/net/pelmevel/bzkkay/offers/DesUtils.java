/*
 * Encrypts and decrypts strings for the server with DES/CBC/PKCS5Padding. It uses a key that
 * buildKey makes from a password and one fixed IV shared by every call. encrypt returns
 * Base64Coder text, which decryptBase64 reverses, while encryptBytes and decrypt work on raw
 * bytes.
 */
package net.pelmevel.bzkkay.offers;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.pelmevel.bzkkay.offers.drawing.StringChecker;

/**
 * @Desc 与后台对接的加密工具类
 */
class DesUtils {

	/**
	 * 构造密钥,长度不够补*,字符串过长只取前8位
	 * 
	 * @param passwd
	 * @return 8位密钥，参数为空时返回 null
	 */
	public static String buildKey(String passwd) {
		// Worked example: 'abc' becomes 'abc*****' and 'abcdefghij' becomes 'abcdefgh'. Eight
		// single-byte characters give the eight key bytes DES expects.
		String key = null;
		if (StringChecker.isNotEmpty(passwd)) {
			int keyLen = passwd.length();
			if (keyLen > 8) {
				key = passwd.substring(0, 8);
			} else {
				int len = 8 - keyLen;
				StringBuilder sb = new StringBuilder(passwd);
				for (int i = 0; i < len; i++) {
					sb.append("*");
				}
				key = sb.toString();
			}
		}

		return key;
	}

	/**
	 * Every call uses these same bytes, so a ciphertext decrypts only with this IV and the same
	 * key.
	 */
	private static byte[] iv = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 };

	 public static String encrypt(String plainText, String passwd) {
		 String result = "";
		 // An empty password returns the empty string without encrypting. A cipher failure also
		 // leaves the result empty.
		 if(StringChecker.isNotEmpty(passwd)){
		    String key = buildKey(passwd);
			IvParameterSpec zeroIv = new IvParameterSpec(iv);
			/** 指定密钥构造方法 */
			SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");
			Cipher cipher;
			try {
				cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, key2, zeroIv);
				byte[] encryptData = cipher.doFinal(plainText
						.getBytes("utf-8"));
				/** base64编码 */
				String dest = Base64Coder.encode(encryptData);
				result = dest;
			} catch (Exception e) {
			}
		 }
		 return result;
	 }

	public static String decrypt(byte[] message, String passwd) {
		/** 填充算法 */
		String key = buildKey(passwd);
		byte[] decrypted = null;
		String result = "";
		// With an empty password the key is null, so key.getBytes() throws inside this try. The
		// error is printed and the empty string is returned.
		try {
			IvParameterSpec zeroIv = new IvParameterSpec(iv);
			SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key2, zeroIv);
			decrypted = cipher.doFinal(message);
			result = new String(decrypted, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String decryptBase64(String message, String passwd) {
		/** 填充算法 */
		String key = buildKey(passwd);
		// Unlike decrypt, the key use and Base64 decoding sit outside the try. An empty password
		// throws NullPointerException to the caller, and a malformed message throws
		// RuntimeException.
		byte[] src = Base64Coder.decode(message);
		String result = "";
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key2, zeroIv);
			byte[] decrypted = cipher.doFinal(src);
			result = new String(decrypted, "utf-8");
		} catch (Exception e) {
		}

		return result;
	}

	public static byte[] encryptBytes(String plainText, String passwd) {
		String key = buildKey(passwd);
		if (StringChecker.isNotEmpty(key)) {
			IvParameterSpec zeroIv = new IvParameterSpec(iv);
			SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");
			Cipher cipher;
			try {
				cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, key2, zeroIv);
				byte[] encryptData = cipher.doFinal(plainText
						.getBytes("utf-8"));
				return encryptData;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
