/*
 * Null-and-blank checks for text.
 */
package net.pelmevel.bzkkay.offers.drawing;

public class StringChecker {
	public static boolean isEmpty(String text) {
		// Whitespace-only text counts as empty, so "  " is empty.
		return text == null || text.trim().length() == 0;
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/** Text that holds a value: not empty and not the word "null". */
	public static boolean isValid(String text) {
		// Example: " NULL " is not valid, because the trimmed text is compared without regard to
		// case.
		return isNotEmpty(text) && !"null".equalsIgnoreCase(text.trim());
	}
}
