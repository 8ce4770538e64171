/*
 * A callback that reports progress as a percentage.
 */
package net.pelmevel.bzkkay.offers;

public interface ProgressCallback {
	public void onProgress(int percentage);
}
