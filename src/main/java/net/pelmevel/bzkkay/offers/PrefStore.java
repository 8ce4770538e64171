/*
 * Encrypts and decrypts strings under a password-derived AES key, carrying ciphertext as uppercase
 * hex. encrypt hashes the password into a 16-byte key, encrypts the text's bytes and hex-encodes
 * them. decrypt undoes those steps in reverse. The class keeps no state beyond its lazily created
 * single instance.
 */
package net.pelmevel.bzkkay.offers;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class PrefStore {
	private static PrefStore instance;

	private PrefStore() {

	}

	/**
	 * Synchronized so two threads that both see null cannot each create an instance.
	 */
	public static synchronized PrefStore getInstance() {
		if (instance == null) {
			instance = new PrefStore();
		}
		return instance;
	}
	
	public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    private final static String HEX = "0123456789ABCDEF";
    private static void appendHex(StringBuffer sb, byte b) {
        // The 0x0f mask clears sign bits copied in by >>, so byte -1 gives "FF" rather than a
        // negative index.
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));    
    }
 
    public static byte[] fromHex(String hexString) {
        // An odd-length string drops its last digit.
        byte[] encrypted = new byte[hexString.length()/2];
        for (int i = 0; i < encrypted.length; i++) {
            // Each pair parses to 0..255, and byteValue wraps values above 127, so "FF" becomes
            // -1.
            encrypted[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        }
        return encrypted;
    }
	private static byte[] encryptAes(byte[] keyBytes, byte[] content)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
		// With no mode or padding named, the provider's AES default applies, and both sides must
		// share it.
		Cipher cipher = Cipher.getInstance("AES");// 创建密码器
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);// 初始化
		return cipher.doFinal(content);// 加密
	}
	
	private static byte[] generateAesKey(byte[] seed) throws NoSuchAlgorithmException {
		// The first 128 bits of the seed's SHA-256, the same key on every call and platform.
		byte[] key = new byte[16];
		System.arraycopy(MessageDigest.getInstance("SHA-256").digest(seed), 0, key, 0, 16);
		return key;
	}
	
	private static byte[] decryptAes(byte[] encodeRules, byte[] content)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec secretKeySpec = new SecretKeySpec(encodeRules, "AES");
		Cipher cipher = Cipher.getInstance("AES");// 创建密码器
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);// 初始化
		return cipher.doFinal(content);// 解密
	}

	public String encrypt(String key, String text) {
		// Empty input returns null at once; a null key or text throws inside the try, which also
		// ends in null.
		if("".equals(key) || "".equals(text)) return null;
		try {
			// getBytes uses the platform charset, so text round-trips only where both sides share
			// it.
			return toHex(encryptAes(generateAesKey(key.getBytes()), text.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String decrypt(String key, String text) {
		if("".equals(key) || "".equals(text)) return null;
		try {
			byte[] ret = decryptAes(generateAesKey(key.getBytes()), fromHex(text));
			return new String(ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
}
