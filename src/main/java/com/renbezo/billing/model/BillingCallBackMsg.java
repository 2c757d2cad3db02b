/*
 * Plain data holder for one billing result sent to Unity as JSON.
 */
package com.renbezo.billing.model;

public class BillingCallBackMsg {
    public String msg;
    public int code;
    public String purchase;
    public String sku;
}
