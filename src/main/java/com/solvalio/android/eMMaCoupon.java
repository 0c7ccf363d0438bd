/*
 * A plain holder for one coupon; every setter takes any value without checks, null dates included.
 * eMMaCouponsManager fills it from the server reply, and the getCoupons listener reads it.
 */
package com.solvalio.android;

import java.util.Date;

/**
 * A coupon of the app, as the server sends it.
 *
 */
public class eMMaCoupon
{
    /**
     * Comes from the reply's ID field; eMMaTest expects a coupon without ID to make the whole
     * getCoupons result null.
     */
    private int couponId;
    private int currentRedemms;
    /**
     * Both dates come from BEGIN and END in yyyy-MM-dd HH:mm:ss form; eMMaTest expects an END that
     * doesn't parse to become the moment of parsing.
     */
    private Date dateBegin;
    private Date dateEnd;
    private String imageUrl;
    private String description;
    private String title;
    private int maxRedeem;
    private String offerCode;

    public int getCouponId()
    {
        return couponId;
    }

    public void setCouponId(int couponId)
    {
        this.couponId = couponId;
    }

    public int getCurrentRedemms()
    {
        return currentRedemms;
    }

    public void setCurrentRedemms(int currentRedemms)
    {
        this.currentRedemms = currentRedemms;
    }

    public Date getDateBegin()
    {
        return dateBegin;
    }

    public void setDateBegin(Date dateBegin)
    {
        this.dateBegin = dateBegin;
    }

    public Date getDateEnd()
    {
        return dateEnd;
    }

    public void setDateEnd(Date dateEnd)
    {
        this.dateEnd = dateEnd;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getMaxRedeem()
    {
        return maxRedeem;
    }

    public void setMaxRedeem(int maxRedeem)
    {
        this.maxRedeem = maxRedeem;
    }

    public String getOfferCode()
    {
        return offerCode;
    }

    public void setOfferCode(String offerCode)
    {
        this.offerCode = offerCode;
    }
}
