package net.pelmevel.bzkkay.offers;

abstract interface ResultCallback
{
  public abstract void onResult(Object paramObject, boolean paramBoolean, int paramInt, String paramString);
}
