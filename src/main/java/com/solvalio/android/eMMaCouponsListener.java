/*
 * Callback for getCoupons; coupons is also null when the request or its parsing fails.
 */
package com.solvalio.android;

import java.util.List;

/**
 * Gets the app's coupons that eMMa.getCoupons asked for: null when the server gave none.
 *
 */
public interface eMMaCouponsListener {
    void onCouponsReceived(List<eMMaCoupon> coupons);
}
