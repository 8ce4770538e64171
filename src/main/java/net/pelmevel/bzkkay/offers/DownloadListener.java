package net.pelmevel.bzkkay.offers;

abstract interface DownloadListener
{
  public abstract void downLoadCompleted(String paramString, DownloadResult paramDownloadResult);

  public abstract void downLoadFalse();
}
