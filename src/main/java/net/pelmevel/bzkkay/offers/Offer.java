package net.pelmevel.bzkkay.offers;

import java.io.Serializable;

class Offer implements Serializable, Comparable {
  private String name = null;
  private String appName;
  private String title;
  private String apkUrl = null;
  private String iconUrl = null;
  private String description;

  private String status = null;
  private String reward = null;
  private String price = null;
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
  private int rank;
  private int scoreAmount;

  public int compareStatus(Offer paramOffer)
  {
    int i;
    if ("INSTALLED".equalsIgnoreCase(this.status) == "INSTALLED".equalsIgnoreCase(paramOffer.status))
      i = 0;
    else if ("INSTALLED".equalsIgnoreCase(this.status))
      i = 1;
    else
      i = -1;
    return i;
  }

  public String getDetail()
  {
    return this.detail;
  }

  public void setRank(int paramInt)
  {
    this.rank = paramInt;
  }

  public void setTimestamp(long paramLong)
  {
    this.timestamp = paramLong;
  }

  public void setDetail(String paramString)
  {
    this.detail = paramString;
  }

  public String getTrackingUrl()
  {
    return this.trackingUrl;
  }

  public void setTrackingUrl(String paramString)
  {
    this.trackingUrl = paramString;
  }

  public void setScoreAmount(int paramInt)
  {
    this.scoreAmount = paramInt;
  }

  public long getTimestamp()
  {
    return this.timestamp;
  }

  public void setSignScore(String paramString)
  {
    this.signScore = paramString;
  }

  @Override
  public int compareTo(Object paramObject)
  {
    return compareStatus((Offer)paramObject);
  }

  public int getRank()
  {
    return this.rank;
  }

  protected void setAppName(String paramString)
  {
    this.appName = paramString;
  }

  public int getScoreAmount()
  {
    return this.scoreAmount;
  }

  protected void setDescription(String paramString)
  {
    this.description = paramString;
  }

  @Override
  public boolean equals(Object paramObject)
  {
    boolean bool = false;
    if (paramObject != null)
    {
      if (this == paramObject)
      {
        bool = true;
      }
      else if ((paramObject instanceof Offer))
      {
        Offer localOffer = (Offer)paramObject;
        if (this.offerKey.equals(localOffer.offerKey))
          bool = true;
      }
    }
    return bool;
  }

  public String getSignScore()
  {
    return this.signScore;
  }

  protected void setDownloadUrl(String paramString)
  {
    this.downloadUrl = paramString;
  }

  protected String getAppName()
  {
    return this.appName;
  }

  protected void setName(String paramString)
  {
    this.name = paramString;
  }

  protected String getTitle()
  {
    return this.title;
  }

  protected void setApkUrl(String paramString)
  {
    this.apkUrl = paramString;
  }

  protected String getDescription()
  {
    return this.description;
  }

  protected void setIconUrl(String paramString)
  {
    this.iconUrl = paramString;
  }

  protected String getDownloadUrl()
  {
    return this.downloadUrl;
  }

  protected void setStatus(String paramString)
  {
    this.status = paramString;
  }

  public String getName()
  {
    return this.name;
  }

  protected void setReward(String paramString)
  {
    this.reward = paramString;
  }

  public String getApkUrl()
  {
    return this.apkUrl;
  }

  protected void setPrice(String paramString)
  {
    this.price = paramString;
  }

  public String getIconUrl()
  {
    return this.iconUrl;
  }

  protected void setOfferKey(String paramString)
  {
    this.offerKey = paramString;
  }

  public String getStatus()
  {
    return this.status;
  }

  protected void setSummary(String paramString)
  {
    this.summary = paramString;
  }

  public String getReward()
  {
    return this.reward;
  }

  protected void setPackageName(String paramString)
  {
    this.packageName = paramString;
  }

  public String getPrice()
  {
    return this.price;
  }

  protected void setOfferId(String paramString)
  {
    this.offerId = paramString;
  }

  public String getOfferKey()
  {
    return this.offerKey;
  }

  protected void setSeconds(String paramString)
  {
    this.seconds = paramString;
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
