/*
 * Converts bytes to and from standard Base64 text. encode packs each three bytes into four
 * alphabet characters, pads a short tail with '=', and adds a space after every fifteen groups.
 * decodeInto skips characters at or below a space before each group, so decode accepts encode's
 * output back.
 */
package net.pelmevel.bzkkay.offers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Coder {

	// Mapping table from 6-bit nibbles to Base64 characters.
	private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	// 将Base64字符映射为6位值
	private static int decodeChar(char ch) {
		// Letters map to 0–25 and 26–51 and digits to 52–61. '=' yields 0 so that a padded group
		// still combines into bits.
		if ((ch >= 'A') && (ch <= 'Z'))
			return ch - 'A';
		if ((ch >= 'a') && (ch <= 'z'))
			return ch - 'a' + 26;
		if ((ch >= '0') && (ch <= '9'))
			return ch - '0' + 26 + 26;
		switch (ch) {
		case '+':
			return 62;
		case '/':
			return 63;
		case '=':
			return 0;
		default:
			throw new RuntimeException("unexpected code: " + ch);
		}
	}

	// Base64 解码
	public static byte[] decode(String s) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			decodeInto(s, bos);
		} catch (IOException e) {
			throw new RuntimeException();
		}
		byte[] decodedBytes = bos.toByteArray();
		try {
			bos.close();
			bos = null;
		} catch (IOException ex) {
			System.err.println("Error while decoding BASE64: " + ex.toString());
		}
		return decodedBytes;
	}

	private static void decodeInto(String base64, OutputStream out)
			throws IOException {
		int len = base64.length();
		int i = 0;

		while (true) {
			while (i < len && base64.charAt(i) <= ' ') { // skip over non-code
				i++;
			}
			if (i == len) {
				return;
			}

			// Whitespace is skipped only between whole groups, so each group must supply four
			// characters. Input whose non-space length is not a multiple of four ends in
			// StringIndexOutOfBoundsException.
			int nibble1 = decodeChar(base64.charAt(i + 0));
			int nibble2 = decodeChar(base64.charAt(i + 1));
			int nibble3 = decodeChar(base64.charAt(i + 2));
			int nibble4 = decodeChar(base64.charAt(i + 3));

			int bits = (nibble1 << 18) + (nibble2 << 12) + (nibble3 << 6)
					+ nibble4;

			int byte0 = (bits >> 16) & 0xff;

			out.write(byte0);

			// Padding ends decoding. 'TWE=' gives bits 0x4D6100, so bytes 0x4D and 0x61 are
			// written and the method returns before a third byte. Anything after a padded group is
			// ignored.
			if (base64.charAt(i + 2) == '=') {
				return;
			}

			int byte1 = (bits >> 8) & 0xff;

			out.write(byte1);

			if (base64.charAt(i + 3) == '=') {
				return;
			}

			int byte2 = bits & 0xff;

			out.write(byte2);

			i += 4;
		}
	}

	// Base64 编码，每输出15组字符后插入一个空格
	public static String encode(byte[] bytes) {

		int len = bytes.length;// 字节数组长度

		// This is only the initial capacity; the buffer grows if the output plus spaces exceeds
		// it.
		StringBuffer base64 = new StringBuffer((len * 3) / 2);// 近似编码实际长度的空间

		int max = len - 3;

		int i = 0;
		int z = 0;// 已输出的组数，用于插入空格
		// 每三个字节编码为4个字符
		while (i <= max) {

			int bits = ((bytes[i] & 0xff) << 16)
					| ((bytes[i + 1] & 0xff) << 8) | (bytes[i + 2] & 0xff);
			base64.append(alphabet[(bits >> 18) & 0x3f]);
			base64.append(alphabet[(bits >> 12) & 0x3f]);
			base64.append(alphabet[(bits >> 6) & 0x3f]);
			base64.append(alphabet[bits & 0x3f]);

			i += 3;// 每3个字节编码进4位，计数+3
			// z counts groups since the last space. The test passes on the fifteenth group, so
			// every 60 output characters (45 input bytes) are followed by a space.
			if (z++ >= 14) {
				z = 0;
				base64.append(' ');
			}
		}

		// After the loop zero, one or two bytes remain. Two bytes give three characters and one
		// '=', and one byte gives two characters and '=='.
		if (i == len - 2) {// 剩余两个字节

			int bits = ((bytes[i] & 0xff) << 16) | ((bytes[i + 1] & 0xff) << 8);
			base64.append(alphabet[(bits >> 18) & 0x3f]);
			base64.append(alphabet[(bits >> 12) & 0x3f]);
			base64.append(alphabet[(bits >> 6) & 0x3f]);
			base64.append('=');

		} else if (i == len - 1) {// 剩余一个字节

			int bits = (bytes[i] & 0xff) << 16;

			base64.append(alphabet[(bits >> 18) & 0x3f]);
			base64.append(alphabet[(bits >> 12) & 0x3f]);
			base64.append("==");
		}
		return base64.toString();
	}
}
