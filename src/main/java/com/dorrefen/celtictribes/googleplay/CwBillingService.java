/*
 * Supplies a concrete billing service type by inheriting BkBillingService unchanged.
 */
package com.dorrefen.celtictribes.googleplay;

import com.dorrefen.bk.billing.BkBillingService;

public class CwBillingService extends BkBillingService {
}
