/*
 * Turns a server coupons reply into eMMaCoupon objects: parseCouponsResponse checks the status and
 * walks the response array, handing each entry to parseCoupon, which fills a coupon from the JSON
 * fields and rejects it when its filter info fails eMMaBaseSDK.checkFilterInfo.
 */
package com.solvalio.android;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class eMMaCouponsManager {
    public static eMMaCoupon parseCoupon(Context ctx, JSONObject jsonCoupon) throws JSONException
    {
        eMMaCoupon coupon = new eMMaCoupon();

        // ID is read with getInt, so a missing or non-numeric ID throws JSONException and aborts
        // the whole response parse; the other fields use opt getters and fall back to 0 or an
        // empty string.
        coupon.setCouponId(jsonCoupon.getInt("ID"));
        coupon.setCurrentRedemms(jsonCoupon.optInt("CURRENT_REDEEMS"));

        // SimpleDateFormat reads these times in the device's default time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // A missing BEGIN gives an empty string from optString, which fails to parse, so the
            // begin date falls back to the current time; END behaves the same way.
            coupon.setDateBegin(df.parse(jsonCoupon.optString("BEGIN")));
        } catch (ParseException e) {
            coupon.setDateBegin(new Date());
        }

        try {
            coupon.setDateEnd(df.parse(jsonCoupon.optString("END")));
        } catch (ParseException e) {
            coupon.setDateEnd(new Date());
        }
        coupon.setImageUrl(jsonCoupon.optString("IMAGE_URL"));
        coupon.setDescription(jsonCoupon.optString("DESCRIPTION"));
        coupon.setTitle(jsonCoupon.optString("TITLE"));
        coupon.setMaxRedeem(jsonCoupon.optInt("MAX_REDEEM"));
        coupon.setOfferCode(jsonCoupon.optString("OFFER_CODE"));

        JSONObject filterInfo = jsonCoupon.optJSONObject("FILTER_INFO");

        // A coupon whose filter info does not pass is returned as null so the caller can drop it.
        if (!eMMaBaseSDK.checkFilterInfo(filterInfo)) coupon = null;

        return coupon;

    }
    public static List<eMMaCoupon> parseCouponsResponse(Context context, JSONObject jsonResponse) throws JSONException
    {
        List<eMMaCoupon> coupons = null;
        // Any status other than 200 yields null rather than an empty list, so callers must tell a
        // failed reply (null) from one with no coupons (empty).
        if (jsonResponse.getInt("status") == 200) {
            //Success
            JSONArray response = jsonResponse.getJSONArray("response");

            coupons = new ArrayList<eMMaCoupon>();
            for (int i = 0; i < response.length(); i++) {
                eMMaCoupon coupon = parseCoupon(context, response.getJSONObject(i));
                // Filtered-out coupons come back null and are skipped, so the list can be shorter
                // than the response array.
                if (coupon != null) coupons.add(coupon);
            }
        }

        return coupons;
    }
}
