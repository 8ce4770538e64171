/*
 * Receives a loaded result. DataLoadTask passes its parsed count as errorCode and its server
 * message as desc.
 */
package net.pelmevel.bzkkay.offers;

abstract interface ResultCallback
{
  public abstract void onResult(Object result, boolean fromNetwork, int errorCode, String desc);
}
