/*
 * Hashes a string with MD5 and returns 32 uppercase hex digits, or null for null or empty input.
 */
package net.pelmevel.bzkkay.offers;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;

class Md5Util
{
  protected static String md5(String paramString)
  {
    String str1 = null;
    if ((paramString != null) && (paramString.length() > 0))
    {
      try
      {
        MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so the hash depends on that encoding for
        // non-ASCII text.
        localMessageDigest.update(paramString.getBytes());
        // %032X pads with leading zeros, so a digest whose first byte is 0x0A still yields 32
        // characters, beginning "0A".
        str1 = String.format("%032X", new BigInteger(1, localMessageDigest.digest()));
      }
      catch (Exception localException)
      {
        Log.d("lxs", "Could not generate hash of " + paramString, localException);
        str1 = str1.substring(0, 32);
      }
    }
    return str1;
  }
}
