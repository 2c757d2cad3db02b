/*
 * Bridges a Unity game to Google Play Billing through a shared BillCenter, with one static
 * instance receiving all of its listener callbacks. DoInit connects using Unity's current
 * activity, and after a successful setup, unfinished in-app and subscription purchases go through
 * the same path as new ones. Product details are cached per ID when a query returns them, and
 * purchases start only from that cache. The inQuery and inPurchase flags block new purchases while
 * a query or purchase is in flight, and each purchase result reaches Unity as JSON posted to the
 * main thread.
 */
package com.renbezo.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;
import com.renbezo.billing.model.BillingCallBackMsg;
import com.renbezo.billing.model.QueryProductCallBack;
import com.renbezo.billing.model.SetUpCallBack;
import com.renbezo.unitool.NativeToolMgr;
import com.renbezo.unitool.UniToolMgr;
import com.renbezo.unitool.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements BillListener, so INSTANCE can be passed wherever a SkuDetailsResponseListener is
 * expected, as in the two-argument DoGetPurchasesDetails.
 */
public class BillingHelper implements BillListener {
    private static final String TAG = "BillingHelper";
    /**
     * The listener instance handed to BillCenter; its overridden callbacks update the static cache
     * and flags.
     */
    private static final BillingHelper INSTANCE = new BillingHelper();
    public static final BillCenter billCenter = new BillCenter();
    private static Activity sActivity;
    /**
     * Cache keyed by product ID. Entries are added once and never replaced or removed here, so
     * later queries do not refresh details that are already cached.
     */
    private static Map<String, SkuDetails> skuDetailMap = new HashMap<>();
    /**
     * Replaced on each DoInit call. It is notified after every setup attempt, including reconnects
     * started by onBillingServiceDisconnected.
     */
    private static SetUpCallBack setUpCallBack = null;
    /**
     * Set when a detail query starts and cleared only in onSkuDetailsResponse. Because it is a
     * single flag, the first response clears it even if other queries are still running.
     */
    public static boolean inQuery = false;
    /**
     * Holds the value returned by BillCenter.DoPurchase while a purchase flow is open. It is
     * reported as the sku of the next purchase result and then reset to empty.
     */
    public static String inPurchase = "";

    public static void DoInit(SetUpCallBack callBack) {
        setUpCallBack = callBack;
        // If Unity has no current activity, the callback is stored but no connection is made, so
        // this call does not lead to OnSetUpResult.
        sActivity = UnityPlayer.currentActivity;
        if (sActivity != null) {
            // 初始化支付中心
            billCenter.DoInit(sActivity, INSTANCE);
            // Connects right after BillCenter is initialized with the activity;
            // onBillingSetupFinished reports the outcome later.
            OnResume();
        }
    }

    /**
     * Check GooglePay support subscriptions
     *
     * @return support or not
     */
    public boolean IsSubscriptionsSupported() {
        return billCenter.IsSubscriptionsSupported();
    }

    /**
     * 获取内购商品信息，没有缓存时发起查询
     *
     * @param productId    商品ID
     * @param productTypes 商品类型 "inapp" 或 "subs"
     * @return 缓存的详细，没有缓存时为 null
     */
    public static SkuDetails DoGetPurchasesDetails(String productId, String productTypes) {
        Log.d(TAG, "DoGetPurchasesDetails:" + productId);
        SkuDetails skuDetails = DoGetPurchasesDetails(productId);
        if (skuDetails != null)
            return skuDetails;
        // On a cache miss the query is only started and null is returned at once. The details
        // exist only after onSkuDetailsResponse caches them, so callers must retry later.
        DoQueryProductDetail(productId, productTypes, INSTANCE);
        return null;
    }

    /**
     * 商品查询
     *
     * @param sku      商品id
     * @param skuType 商品类型
     * @param cb    回调
     */
    public static void DoQueryProduct(String sku, String skuType, QueryProductCallBack cb) {
        SkuDetails details = DoGetPurchasesDetails(sku);
        if (details != null) {
            cb.OnQueryProductSuccess(details.getOriginalJson());
        } else {
            // On a cache miss, results go to cb and then to INSTANCE, which caches them and clears
            // inQuery. cb gets one success call for each returned product.
            DoQueryProductDetail(sku, skuType, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    int responseCode = billingResult.getResponseCode();
                    // An OK response with no products is reported to cb as a failure that carries
                    // the OK code.
                    if (responseCode == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                        for (SkuDetails skuDetails : list) {
                            cb.OnQueryProductSuccess(skuDetails.getOriginalJson());
                        }
                    } else {
                        cb.OnQueryProductFailed(responseCode, billingResult.getDebugMessage());
                    }
                    // Without this forward, inQuery would stay set and DoCheckInFlow would reject
                    // every later purchase.
                    INSTANCE.onSkuDetailsResponse(billingResult, list);
                }
            });
        }
    }

    /**
     * 商品查询
     *
     * @param productId    商品ID
     * @param productTypes 商品类型 "inapp" 或 "subs"
     * @param callBack     回调
     */
    public static void DoQueryProductDetail(String productId, String productTypes, SkuDetailsResponseListener callBack) {
        Log.d(TAG, "DoQueryProductDetails:" + productId);
        // Set before the request so that purchases started during the query are rejected by
        // DoCheckInFlow.
        inQuery = true;
        billCenter.DoQueryProductDetails(productId, productTypes, callBack);
    }

    /**
     * 获取缓存内购详细
     *
     * @param productId 商品ID
     * @return 详细
     */
    public static SkuDetails DoGetPurchasesDetails(String productId) {
        if (!skuDetailMap.containsKey(productId)) {
            return null;  //没有缓存的商品
        }
        return skuDetailMap.get(productId);
    }

    /**
     * 设置内购详细
     *
     * @param skuDetailsList 列表
     */
    public static void DoSetPurchasesDetails(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (SkuDetails details : skuDetailsList) {
                // Each product is keyed by its own getSku(), not by the ID that was queried.
                DoSetPurchasesDetails(details.getSku(), details);
            }
        } else {
            Log.e(TAG, "\u6ca1\u6709\u67e5\u8be2\u5230\u76f8\u5173\u4ea7\u54c1~~~~");
        }
    }

    /**
     * 设置内购详细
     *
     * @param productId 商品ID
     * @param details   详细
     */
    public static void DoSetPurchasesDetails(String productId, SkuDetails details) {
        // First write wins: a product that is already cached keeps its earlier details.
        if (skuDetailMap.containsKey(productId)) {
            return;  //已经缓存了，不处理
        }
        skuDetailMap.put(productId, details);
    }

    /**
     * 连接支付服务
     */
    public static void OnResume() {
        Log.d(TAG, "OnResume...");
        // Also called on disconnect, so each lost connection triggers a new connect attempt with
        // the same listener.
        billCenter.DoStartConnect(INSTANCE);
    }

    /**
     * 释放支付服务
     */
    public static void OnDestroy() {
        Log.d(TAG, "OnDestroy...");
        billCenter.DoDispose();
    }

    /**
     * 自动消耗：订阅商品确认，其他商品消耗
     *
     * @param purchase 购买记录
     */
    private void DoAutoConsume(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        // Only the purchase's first sku is looked up. If no details are cached for it, the
        // purchase is neither acknowledged nor consumed here.
        SkuDetails skuDetails = DoGetPurchasesDetails(purchase.getSkus().get(0));
        if (skuDetails == null) {
            return;
        }
        // Subscriptions are acknowledged; any other type, such as inapp, is consumed so the
        // product can be bought again.
        if (skuDetails.getType().equals(BillingClient.SkuType.SUBS)) {
            DoAcknowledgePurchase(purchase);
        } else {
            DoConsume(purchase);
        }
    }

    /**
     * 消耗商品
     *
     * @param purchase 购买记录
     */
    public static void DoConsume(Purchase purchase) {
        billCenter.DoConsume(purchase);
    }

    /**
     * 消耗列表
     *
     * @param purchases 购买记录
     */
    public static void DoConsume(List<Purchase> purchases) {
        billCenter.DoConsume(purchases);
    }

    /**
     * 1. consumeAsync 接口用于消耗可消耗资源型商品、允许已购买的用户多次购买的一次性商品也需要使用 consumeAsync 消耗
     * 2. acknowledgePurchase 接口则用于确认非消耗型商品
     *
     * @param purchase 购买记录
     */
    //确认购买商品信息
    public static void DoAcknowledgePurchase(Purchase purchase) {
        billCenter.DoAcknowledgePurchase(purchase);
    }

    /**
     * 一次性商品
     *
     * @param productId 商品id
     */
    public static void DoPurchase(String productId) {
        Log.d(TAG, "DoPurchase sku = " + productId);
        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        if (DoCheckInFlow()) {
            Log.d(TAG, "DoPurchaseSubscription Failed = " + productId + ", App In Purchase Flow Now!");
            return;
        }
        // Example: the first DoPurchase for an uncached ID gets null here, starts a query, sends
        // the failure message and returns. Calls made before the query completes are rejected
        // because inQuery is set. A call after onSkuDetailsResponse has cached the details opens
        // the purchase flow.
        SkuDetails skuDetails = DoGetPurchasesDetails(productId, BillingClient.SkuType.INAPP);
        if (skuDetails == null) {
            Log.e(TAG, "DoPurchase error: can not found this sku" + productId);
            OnPurchaseFailed(productId);
            return;
        }
        // The returned value becomes the sku reported in the coming purchase result.
        inPurchase = billCenter.DoPurchase(skuDetails);
    }

    /**
     * Sends Unity a failure message with the fixed code 3 for a product missing from the cache. It
     * bypasses OnPurchaseResult, so inPurchase is left untouched.
     */
    private static void OnPurchaseFailed(String sku) {
        BillingCallBackMsg msg = new BillingCallBackMsg();
        msg.sku = sku;
        msg.msg = "\u6ca1\u6709\u7f13\u5b58\u7684\u5546\u54c1";
        msg.code = 3;
        DoInMainThread(() -> {
            UniToolMgr.SendMessageToUnity(UniToolMgr.BillingMsgTypeConstant, JsonUtil.toJson(msg));
        });
    }

    /**
     * 订阅商品
     */
    public static void DoPurchaseSubscription(String productId) {
        Log.d(TAG, "purchaseSubscription sku = " + productId);
        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        if (DoCheckInFlow()) {
            Log.d(TAG, "DoPurchaseSubscription Failed = " + productId + ", App In Purchase Flow Now!");
            return;
        }
        // Unlike DoPurchase, a cache miss here only logs and starts the query; Unity receives no
        // message.
        SkuDetails skuDetails = DoGetPurchasesDetails(productId, BillingClient.SkuType.SUBS);
        if (skuDetails == null) {
            Log.e(TAG, "DoPurchaseSubscription error: can not found this sku" + productId);
            return;
        }
        inPurchase = billCenter.DoPurchase(skuDetails);
    }

    /**
     * 商品查询结果
     * 在 querySkuDetails 完成后就会进入这里，是querySkuDetails 最后调用的结果
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        // Cleared first, whatever the outcome, so a failed query does not leave purchases blocked.
        inQuery = false;
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
            Log.d(TAG, "\u67e5\u8be2\u5546\u54c1\u6210\u529f");
            DoSetPurchasesDetails(list);
        } else {
            String debugMessage = billingResult.getDebugMessage();
            Log.e(TAG, "\u67e5\u8be2\u5546\u54c1\u5931\u8d25 code = " + responseCode + ", msg = " + debugMessage);
            // OnFail only logs; callers learn of the failure only through their own listener.
            OnFail(debugMessage);
        }
    }

    /**
     * 与googlePay断开链接, 这里重试链接
     */
    @Override
    public void onBillingServiceDisconnected() {
        // 建议重试
        Log.e(TAG, "\u8fde\u63a5\u5230GooglePay\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
        OnResume();
    }

    /**
     * 连接结果
     *
     * @param billingResult 结果
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Pending purchases are queried only after a successful connection, but the setup callback
        // below is notified in both cases with the same code.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "onBillingSetupFinished Failed: " + billingResult.getDebugMessage());
        } else {
            billCenter.DoQueryPurchases(BillingClient.SkuType.INAPP);
            billCenter.DoQueryPurchases(BillingClient.SkuType.SUBS);
        }
        if (setUpCallBack != null) {
            setUpCallBack.OnSetUpResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    /**
     * 哪些商品已经购买了
     *
     * @param billingResult 结果
     * @param purchases     没有确认的交易
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Query Purchases was failed: result code (" + billingResult.getResponseCode() + ") was bad - quitting");
            return;
        } else {
            Log.d(TAG, "Query Purchases was successful.");
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Owned purchases are routed through onPurchasesUpdated, so purchases left unfinished
            // earlier are consumed or acknowledged and reported to Unity like new ones.
            onPurchasesUpdated(billingResult, purchases);
        }
    }

    /**
     * 网上支付通知
     *
     * @param billingResult 结果
     * @param purchases     没有确认的交易
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Purchase item 时会掉这个
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            // Each purchase is auto-consumed and reported separately. Because OnHandlePurchase
            // clears inPurchase, only the first purchase in a list carries the pending sku, and an
            // OK result with an empty list sends nothing to Unity.
            for (Purchase purchase : purchases) {
                OnHandlePurchase(billingResult, purchase);
            }
        } else {
            // 失败或没有交易时走这里
            OnHandlePurchase(billingResult, null);
        }
    }

    /**
     * 消耗结果
     *
     * @param billingResult 结果
     * @param purchaseToken 购买token
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onConsumeResponse results: " + billingResult + " ,s: " + purchaseToken);
        } else {
            Log.e(TAG,   "onConsumeResponse results: " + billingResult + " ,s: " + purchaseToken);
        }
    }

    /**
     * 确认结果
     *
     * @param billingResult 结果
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onAcknowledgePurchaseResponse results: " + billingResult);
        } else {
            Log.e(TAG,   "onAcknowledgePurchaseResponse results: " + billingResult);
        }
    }

    /**
     * 处理结果
     *
     * @param billingResult 结果
     * @param purchase      购买记录
     */
    private void OnHandlePurchase(BillingResult billingResult, Purchase purchase) {
        // 自动consume 或 acknowledgePurchase
        DoAutoConsume(purchase);
        // Must run before inPurchase is cleared, because OnPurchaseResult reads it as the reported
        // sku.
        OnPurchaseResult(billingResult.getResponseCode(), billingResult.getDebugMessage(), purchase);
        inPurchase = "";
    }

    /**
     * 采购结果
     *
     * @param code     返回结果
     * @param msg      消息
     * @param purchase 购买记录
     */
    public static void OnPurchaseResult(int code, String msg, Purchase purchase) {
        Log.d(TAG, "OnPurchaseResult code: " + code);
        Log.d(TAG, "OnPurchaseResult msg: " + msg);
        Log.d(TAG, "OnPurchaseResult purchase: " + purchase);
        BillingCallBackMsg callBackMsg = new BillingCallBackMsg();
        // Read synchronously, before the post, so the reset that follows in OnHandlePurchase does
        // not affect this message.
        callBackMsg.sku = inPurchase;
        callBackMsg.msg = msg;
        callBackMsg.code = code;
        if (purchase != null) {
            callBackMsg.purchase = purchase.getOriginalJson();
        }
        Log.d(TAG, "OnPurchaseResult purchase json: " + callBackMsg.purchase);
        // Unity is messaged from the main thread through a new Handler on the main Looper,
        // whichever thread delivered the billing callback.
        DoInMainThread(() -> {
            UniToolMgr.SendMessageToUnity(UniToolMgr.BillingMsgTypeConstant, JsonUtil.toJson(callBackMsg));
        });

        // 结果码为 3 时打开googlePay
        if (code == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            NativeToolMgr.DoOpenGooglePlay();
        }
    }

    /**
     * 失败时的处理
     *
     * @param message 错误信息
     */
    private static void OnFail(String message) {
        Log.e(TAG, "InAppPurchase onFail: " + message);
    }

    /**
     * 检查流
     *
     * @return true if a purchase is pending (inPurchase not empty) or a query is running
     */
    private static boolean DoCheckInFlow() {
        // A null inPurchase counts as idle. The purchase check runs before the query check, which
        // only changes which line is logged.
        if (inPurchase != null && !inPurchase.isEmpty()) {
            Log.d(TAG, "App In Purchase Flow Now!");
            return true;
        }
        if (inQuery) {
            Log.d(TAG, "App In Query, Try Later");
            return true;
        }
        return false;
    }

    private static void DoInMainThread(Runnable runnable) {
        if (runnable == null)
            return;
        // Posting means the runnable runs later, even when the caller is already on the main
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

}
