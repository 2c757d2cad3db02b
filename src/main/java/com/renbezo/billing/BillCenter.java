/*
 * Wraps a Google Play Billing client tied to one Activity. DoInit builds the client with the
 * BillingHelper as its purchase listener, DoStartConnect opens the connection, and the query,
 * purchase, consume and acknowledge calls then go through it. Purchase updates and the results of
 * consumes, acknowledgements and purchase queries arrive later at that same helper, while SKU
 * details go to the listener each caller passes in. DoInit must run first, since only IsReady,
 * DoStartConnect and DoQueryConnectState check for a missing client.
 */
package com.renbezo.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

public class BillCenter {

    private static String TAG = "BillCenter";
    private Activity mActivity;
    private Context mContext;
    private BillingClient billingClient;
    private BillingHelper billingHelper;
    public void DoInit(Context context,BillingHelper helper) {
        mContext = context;
        // The cast means DoInit needs an Activity as its context; that Activity launches the
        // billing flow and shows the toast on its UI thread.
        mActivity = (Activity) context;

        this.billingHelper = helper;
        // enablePendingPurchases lets the client report purchases that are still pending, and
        // those updates reach billingHelper as the listener.
        billingClient = BillingClient.newBuilder(context)
                .setListener(billingHelper)
                .enablePendingPurchases()
                .build();
    }
    public boolean IsReady() {
        return billingClient != null && billingClient.isReady();
    }
    public boolean IsSubscriptionsSupported() {
        BillingResult billingResult =
                billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "IsSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }
    public void DoStartConnect(BillingClientStateListener billingClientStateListener) {
        if (billingClient == null){
            return;
        }
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        int state = DoQueryConnectState();

        // Connects only from DISCONNECTED or CLOSED, so a call while connecting or already
        // connected does nothing and the given listener is never called.
        if (state == BillingClient.ConnectionState.DISCONNECTED || state == BillingClient.ConnectionState.CLOSED) {
            billingClient.startConnection(billingClientStateListener);
        }
    }
    public int DoQueryConnectState() {
        if (billingClient == null){
            // With no client built, CLOSED is reported, so callers see it the same as a closed
            // connection.
            return BillingClient.ConnectionState.CLOSED;
        }
        return billingClient.getConnectionState();
    }
    public void DoQueryProductDetails(List<String> skuList, String type, SkuDetailsResponseListener listener) {
        // When type equals the subscriptions feature constant and that feature is unsupported, the
        // user is asked to update the Play Store and the listener is never called.
        if (type.equals(BillingClient.FeatureType.SUBSCRIPTIONS) && !IsSubscriptionsSupported()) {
            Log.e(TAG, "Feature not supported ");
            mActivity.runOnUiThread(() -> Toast.makeText(mActivity, "Please Update PlayStore App", Toast.LENGTH_LONG).show());

            return;
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(type);
        // Query the SKU details async
        billingClient.querySkuDetailsAsync(params.build(),listener );
    }
    public void DoQueryProductDetails(String skuID, String type, SkuDetailsResponseListener listener) {
        // Wraps the single SKU in a one-element list so both overloads share the same query path.
        List<String> skuList = Collections.singletonList(skuID);
        DoQueryProductDetails(skuList,type,listener);
    }

    public String DoPurchase(SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(mActivity, flowParams);
        // Returns the SKU only when the flow launched, otherwise an empty string; the purchase
        // outcome itself arrives later at billingHelper.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "DoPurchase Success: launch billing flow");
            return skuDetails.getSku();
        } else {
            Log.e(TAG, "DoPurchase Failed: can not launch billing flow");
            return "";
        }
    }


    public void DoConsume(Purchase purchase){
        if (purchase == null) {
            return;
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.consumeAsync(consumeParams,billingHelper);
    }
    public void DoConsume(List<Purchase> purchaseList){
        if (purchaseList == null || purchaseList.size() <=0) {
            return;
        }
        // Starts one asynchronous consume per purchase, each reporting to billingHelper on its
        // own, and null entries are skipped by the single-purchase overload.
        for (Purchase purchase:purchaseList) {
            DoConsume(purchase);
        }

    }
    public void DoAcknowledgePurchase(Purchase purchase) {
        // Already acknowledged purchases return without a call, so billingHelper hears only about
        // purchases sent for acknowledgement here.
        if (purchase.isAcknowledged()) {
            return;
        }
        // Acknowledge the purchase if it hasn't already been acknowledged.
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingHelper);
    }
    /**
     * The purchases the user already owns of type arrive at billingHelper.onQueryPurchasesResponse.
     */
    public void DoQueryPurchases(String type) {
        billingClient.queryPurchasesAsync(type, billingHelper);
    }
    public void DoDispose() {
        billingClient.endConnection();
    }


}
