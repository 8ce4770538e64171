/*
 * DownloadListener whose callbacks do nothing, so success and failure are both ignored; it stores
 * the UpdateClickListener but does not read it.
 */
package net.pelmevel.bzkkay.offers;

class EmptyDownloadCallback
  implements DownloadListener
{
  final UpdateClickListener updateClickListener;

  EmptyDownloadCallback(UpdateClickListener updateClickListener)
  {
    this.updateClickListener = updateClickListener;
  }

  @Override
  public void downLoadCompleted(String id, DownloadResult result)
  {
  }

  @Override
  public void downLoadFalse()
  {
  }
}
