/*
 * Serializable holder for one offer from the server, with accessors for its display text, URLs,
 * reward, price, status and tracking values. Equality depends on offerKey alone, so two offers
 * with the same key are equal even if every other field differs. Ordering depends on install
 * status only: sorting puts offers not marked INSTALLED before installed ones. The stable
 * Collections.sort keeps the original order within each group. rank and score fields are read by
 * ScoreRequestThread when it builds score requests.
 */
package net.pelmevel.bzkkay.offers;

import java.io.Serializable;

class Offer implements Serializable, Comparable {
  private String name = null;
  private String appName;
  private String title;
  private String apkUrl = null;
  private String iconUrl = null;
  private String description;

  /**
   * Compared case-insensitively with INSTALLED when sorting; null counts as not installed.
   */
  private String status = null;
  private String reward = null;
  private String price = null;
  /**
   * Starts as an empty string because equals calls offerKey.equals, which needs a non-null key.
   */
  private String offerKey = "";
  private String offerId;
  private String summary = null;
  private String packageName = null;

  private String downloadUrl;
  private String detail;
  private String seconds;
  private String signScore;
  private String trackingUrl;
  private long timestamp;
  /**
   * ScoreRequestThread sends rank + 1 with score-award requests, so a rank of 0 is reported as 1.
   */
  private int rank;
  private int scoreAmount;

  /**
   * Returns 0 when both or neither status is INSTALLED, 1 when only this offer is installed, and
   * -1 when only the other is.
   */
  public int compareStatus(Offer other)
  {
    int result;
    // Compares the two booleans directly, so matching install states tie whatever their other
    // fields hold.
    if ("INSTALLED".equalsIgnoreCase(this.status) == "INSTALLED".equalsIgnoreCase(other.status))
      result = 0;
    else if ("INSTALLED".equalsIgnoreCase(this.status))
      result = 1;
    else
      result = -1;
    return result;
  }

  public String getDetail()
  {
    return this.detail;
  }

  public void setRank(int rank)
  {
    this.rank = rank;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  public void setDetail(String detail)
  {
    this.detail = detail;
  }

  public String getTrackingUrl()
  {
    return this.trackingUrl;
  }

  public void setTrackingUrl(String trackingUrl)
  {
    this.trackingUrl = trackingUrl;
  }

  public void setScoreAmount(int scoreAmount)
  {
    this.scoreAmount = scoreAmount;
  }

  public long getTimestamp()
  {
    return this.timestamp;
  }

  public void setSignScore(String signScore)
  {
    this.signScore = signScore;
  }

  @Override
  public int compareTo(Object other)
  {
    // Throws ClassCastException when compared with anything that is not an Offer.
    return compareStatus((Offer)other);
  }

  public int getRank()
  {
    return this.rank;
  }

  protected void setAppName(String appName)
  {
    this.appName = appName;
  }

  public int getScoreAmount()
  {
    return this.scoreAmount;
  }

  protected void setDescription(String description)
  {
    this.description = description;
  }

  @Override
  public boolean equals(Object obj)
  {
    boolean result = false;
    if (obj != null)
    {
      if (this == obj)
      {
        result = true;
      }
      else if ((obj instanceof Offer))
      {
        Offer offer = (Offer)obj;
        // Keys are matched exactly, so keys differing only in case count as different offers.
        if (this.offerKey.equals(offer.offerKey))
          result = true;
      }
    }
    return result;
  }

  public String getSignScore()
  {
    return this.signScore;
  }

  protected void setDownloadUrl(String downloadUrl)
  {
    this.downloadUrl = downloadUrl;
  }

  protected String getAppName()
  {
    return this.appName;
  }

  protected void setName(String name)
  {
    this.name = name;
  }

  protected String getTitle()
  {
    return this.title;
  }

  protected void setApkUrl(String apkUrl)
  {
    this.apkUrl = apkUrl;
  }

  protected String getDescription()
  {
    return this.description;
  }

  protected void setIconUrl(String iconUrl)
  {
    this.iconUrl = iconUrl;
  }

  protected String getDownloadUrl()
  {
    return this.downloadUrl;
  }

  protected void setStatus(String status)
  {
    this.status = status;
  }

  public String getName()
  {
    return this.name;
  }

  protected void setReward(String reward)
  {
    this.reward = reward;
  }

  public String getApkUrl()
  {
    return this.apkUrl;
  }

  protected void setPrice(String price)
  {
    this.price = price;
  }

  public String getIconUrl()
  {
    return this.iconUrl;
  }

  protected void setOfferKey(String offerKey)
  {
    this.offerKey = offerKey;
  }

  public String getStatus()
  {
    return this.status;
  }

  protected void setSummary(String summary)
  {
    this.summary = summary;
  }

  public String getReward()
  {
    return this.reward;
  }

  protected void setPackageName(String packageName)
  {
    this.packageName = packageName;
  }

  public String getPrice()
  {
    return this.price;
  }

  protected void setOfferId(String offerId)
  {
    this.offerId = offerId;
  }

  public String getOfferKey()
  {
    return this.offerKey;
  }

  protected void setSeconds(String seconds)
  {
    this.seconds = seconds;
  }

  public String getSummary()
  {
    return this.summary;
  }

  public String getPackageName()
  {
    return this.packageName;
  }

  public String getOfferId()
  {
    return this.offerId;
  }

  public String getSeconds()
  {
    return this.seconds;
  }
}
