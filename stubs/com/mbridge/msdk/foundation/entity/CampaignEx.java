/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.foundation.entity;

/** One ad campaign as the ad server sends it: a text it leaves out is "", not null. */
public class CampaignEx {
    private String packageName = "";
    private String bannerUrl = "";
    private String bannerHtml = "";
    private String imageUrl = "";
    private int offerType;
    private int wtick;
    private int rtinsType;
    private boolean hasMBTplMark;
    private boolean retarget;

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getBannerUrl() { return bannerUrl; }
    public void setBannerUrl(String bannerUrl) { this.bannerUrl = bannerUrl; }
    public String getBannerHtml() { return bannerHtml; }
    public void setBannerHtml(String bannerHtml) { this.bannerHtml = bannerHtml; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getOfferType() { return offerType; }
    public void setOfferType(int offerType) { this.offerType = offerType; }
    public int getWtick() { return wtick; }
    public void setWtick(int wtick) { this.wtick = wtick; }
    public void setRtinsType(int rtinsType) { this.rtinsType = rtinsType; }
    public void setHasMBTplMark(boolean hasMBTplMark) { this.hasMBTplMark = hasMBTplMark; }
    public boolean isRetarget() { return retarget; }
    public void setRetarget(boolean retarget) { this.retarget = retarget; }
}
