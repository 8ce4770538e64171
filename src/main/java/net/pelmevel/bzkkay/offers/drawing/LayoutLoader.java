/*
 * One shared instance hands out texts through decrypt, which never uses its key.
 */
package net.pelmevel.bzkkay.offers.drawing;

/**
 * Holds the SDK's hidden texts. They are not decoded here: decrypt hands its text back unchanged,
 * so a request built on it fails in its caller's own error path.
 */
public class LayoutLoader {
	private static final LayoutLoader instance = new LayoutLoader();

	public static LayoutLoader getInstance() {
		return instance;
	}

	public String decrypt(String text, String key) {
		return text;
	}
}
