/*
 * Picks the billing implementation, and each call builds a new GooglePurchasePresenter bound to
 * the given activity.
 */
package com.belmemex.mobile.payment;

import com.belmemex.mobile.activity.BaseForNormalActivity;

public class BillingFactory {
  public static BillingHelper create(BaseForNormalActivity baseForNormalActivity) {
    return new GooglePurchasePresenter(baseForNormalActivity);
  }
}
