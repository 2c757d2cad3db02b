/*
 * Receives the response code and debug message when billing setup finishes, on success or failure.
 */
package com.renbezo.billing.model;

public interface SetUpCallBack {
    void OnSetUpResult(int code, String msg);
}
