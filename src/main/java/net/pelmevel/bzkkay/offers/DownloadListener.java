/*
 * Callback for a download: success with an id and result, or failure.
 */
package net.pelmevel.bzkkay.offers;

abstract interface DownloadListener
{
  public abstract void downLoadCompleted(String id, DownloadResult result);

  public abstract void downLoadFalse();
}
