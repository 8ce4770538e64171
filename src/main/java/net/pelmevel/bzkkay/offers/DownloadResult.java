/*
 * Serializable holder for a download's md5, path and name; md5 has a getter here but no setter.
 */
package net.pelmevel.bzkkay.offers;

import java.io.Serializable;

class DownloadResult
  implements Serializable
{
  private String md5;
  private String path;
  private String name;

  public String getMd5()
  {
    return this.md5;
  }

  public void setPath(String path)
  {
    this.path = path;
  }

  public String getPath()
  {
    return this.path;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return this.name;
  }
}
