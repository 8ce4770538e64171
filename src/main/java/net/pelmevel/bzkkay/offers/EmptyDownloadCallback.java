package net.pelmevel.bzkkay.offers;

class EmptyDownloadCallback
  implements DownloadListener
{
  final UpdateClickListener updateClickListener;

  EmptyDownloadCallback(UpdateClickListener paramUpdateClickListener)
  {
    this.updateClickListener = paramUpdateClickListener;
  }

  @Override
  public void downLoadCompleted(String paramString, DownloadResult paramDownloadResult)
  {
  }

  @Override
  public void downLoadFalse()
  {
  }
}
