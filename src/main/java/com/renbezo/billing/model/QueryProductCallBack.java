/*
 * Receives a product query result: each product's JSON, or a failure code and message.
 */
package com.renbezo.billing.model;

public interface QueryProductCallBack {
    void OnQueryProductSuccess(String skuJson);
    void OnQueryProductFailed(int code, String msg);
}
