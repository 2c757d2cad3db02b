/*
 * Stand-in for the Play Store's billing service (app store, not served): the Binder that the Play
 * Billing Library 4.0.0 binds to, answering its calls for the descriptor
 * com.android.vending.billing.IInAppBillingService. The catalogue holds what the caller adds. It
 * answers unpaid: a purchase exists only once the caller pays the open buy (pay) or gives the user
 * a product bought elsewhere (own). Each call it answers is logged under the tag "PlayStore".
 *
 * Putting it on a Robolectric device is the caller's part:
 *   shadowOf(app.getPackageManager()).addResolveInfoForIntent(PlayBillingService.bindIntent(), PlayBillingService.resolveInfo());
 *   shadowOf(app).setComponentNameAndServiceForBindService(PlayBillingService.COMPONENT, service);
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayBillingService extends Binder {
    public static final String PACKAGE = "com.android.vending";
    public static final ComponentName COMPONENT = new ComponentName(PACKAGE, PlayBillingService.class.getName());
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final String TAG = "PlayStore";

    // The transactions the library sends, and the billing API versions this store speaks.
    private static final int IS_BILLING_SUPPORTED = 1, GET_BUY_INTENT = 8, GET_PURCHASES = 11,
            CONSUME = 12, GET_SKU_DETAILS = 901, ACKNOWLEDGE = 902;
    private static final int MIN_API = 3, MAX_API = 16;
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** Purchases the user owns, by purchase token; a consumed one leaves. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private final KeyPair keys;
    private boolean subscriptions = true;
    private String openBuy;
    private int orders;

    /** context: where the buy intents are made. */
    public PlayBillingService(Context context) {
        this.context = context;
        try {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent the library binds with. */
    public static Intent bindIntent() {
        return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(PACKAGE);
    }

    /** The package manager's entry for this service. */
    public static ResolveInfo resolveInfo() {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PACKAGE;
        info.serviceInfo.name = COMPONENT.getClassName();
        return info;
    }

    /** Adds a product to the catalogue; type is "inapp" or "subs". */
    public synchronized void addProduct(String productId, String type, String price) {
        try {
            catalogue.put(productId, new JSONObject().put("productId", productId).put("type", type)
                    .put("title", productId).put("price", price));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Whether this store sells subscriptions (it does unless told otherwise). */
    public synchronized void setSubscriptionsSupported(boolean supported) {
        subscriptions = supported;
    }

    /** The user pays the open buy: the purchase screen's answer, for ProxyBillingActivity. */
    public synchronized Intent pay() {
        if (openBuy == null) {
            throw new IllegalStateException("no buy is open");
        }
        String json = own(openBuy);
        openBuy = null;
        return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", sign(json));
    }

    /** The purchase screen ends the open buy unpaid with responseCode. */
    public synchronized Intent decline(int responseCode) {
        openBuy = null;
        return new Intent().putExtra("RESPONSE_CODE", responseCode);
    }

    /** The user owns productId, bought elsewhere; answers the purchase JSON. */
    public synchronized String own(String productId) {
        if (!catalogue.containsKey(productId)) {
            throw new IllegalArgumentException("not in the catalogue: " + productId);
        }
        String token = UUID.randomUUID().toString();
        try {
            JSONObject purchase = new JSONObject().put("orderId", "GPA." + ++orders)
                    .put("packageName", context.getPackageName()).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", token).put("acknowledged", false);
            owned.put(token, purchase);
            return purchase.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSON of the user's purchase of productId as the store holds it now, or null. */
    public synchronized String purchase(String productId) {
        for (JSONObject purchase : owned.values()) {
            if (productId.equals(purchase.optString("productId"))) {
                return purchase.toString();
            }
        }
        return null;
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case IS_BILLING_SUPPORTED: case GET_BUY_INTENT: case GET_PURCHASES: case CONSUME:
            case GET_SKU_DETAILS: case ACKNOWLEDGE:
                break;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        // Each request: interface token, API version, package name, then the call's own values.
        data.enforceInterface(DESCRIPTOR);
        int api = data.readInt();
        data.readString();
        String arg = data.readString();
        reply.writeNoException();
        if (code == IS_BILLING_SUPPORTED) {
            int answer = api >= MIN_API && api <= MAX_API && ("inapp".equals(arg) || "subs".equals(arg) && subscriptions)
                    ? OK : BILLING_UNAVAILABLE;
            Log.i(TAG, "isBillingSupported " + api + " " + arg + ": " + answer);
            reply.writeInt(answer);
            return true;
        }
        String call;
        Bundle answer;
        if (code == GET_SKU_DETAILS) {
            call = "getSkuDetails";
            answer = skuDetails(arg, data.readTypedObject(Bundle.CREATOR).getStringArrayList("ITEM_ID_LIST"));
        } else if (code == GET_BUY_INTENT) {
            call = "getBuyIntent";
            answer = buyIntent(arg, data.readString());
        } else if (code == GET_PURCHASES) {
            call = "getPurchases";
            answer = purchases(arg);
        } else {
            call = code == CONSUME ? "consume" : "acknowledge";
            answer = use(code == CONSUME, arg);
        }
        Log.i(TAG, call + " " + arg + ": " + answer.getInt("RESPONSE_CODE"));
        reply.writeTypedObject(answer, 0);
        return true;
    }

    private Bundle skuDetails(String type, ArrayList<String> productIds) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : productIds) {
            JSONObject product = catalogue.get(productId);
            if (product != null && type.equals(product.optString("type"))) {
                details.add(product.toString());
            }
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    private Bundle buyIntent(String productId, String type) {
        JSONObject product = catalogue.get(productId);
        if (product == null || !type.equals(product.optString("type"))) {
            return response(ITEM_UNAVAILABLE);
        }
        if (purchase(productId) != null) {
            return response(ITEM_ALREADY_OWNED);
        }
        openBuy = productId;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE)
                .putExtra("productId", productId);
        Bundle answer = response(OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    private Bundle purchases(String type) {
        if ("subs".equals(type) && !subscriptions) {
            return response(BILLING_UNAVAILABLE);
        }
        ArrayList<String> items = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            String productId = purchase.optString("productId");
            if (type.equals(catalogue.get(productId).optString("type"))) {
                items.add(productId);
                data.add(purchase.toString());
                signatures.add(sign(purchase.toString()));
            }
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** Consumes (a product bought once) or acknowledges the purchase with token. */
    private Bundle use(boolean consume, String token) {
        JSONObject purchase = owned.get(token);
        if (purchase == null || consume && !"inapp".equals(catalogue.get(purchase.optString("productId")).optString("type"))) {
            return response(ITEM_NOT_OWNED);
        }
        if (consume) {
            owned.remove(token);
        } else {
            try {
                purchase.put("acknowledged", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return response(OK);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private String sign(String json) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
