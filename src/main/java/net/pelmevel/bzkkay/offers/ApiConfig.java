/*
 * Holds the server base URL, decoded once at class load by LayoutLoader; ScoreRequestThread
 * appends request paths directly to it.
 */
package net.pelmevel.bzkkay.offers;

import net.pelmevel.bzkkay.offers.drawing.LayoutLoader;

class ApiConfig
{
  public static final String baseUrl = LayoutLoader.getInstance().decrypt("qQGniBfFN9+kb9sZkZxoqH1ypgol31iCY3jtwKvNkvE=", "requstadurlledia");
}
