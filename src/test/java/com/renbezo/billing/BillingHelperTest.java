/*
 * Tests BillingHelper through the same static entry points the game calls, against
 * PlayBillingService, a store the tests bind in place of a device service. setUp clears
 * BillingHelper's static product cache and busy flags, so each test starts cold. install makes the
 * store's bind intent resolve, and init then waits for setup code 0. Messages sent to Unity are
 * read back from Unity-tagged log lines and parsed as JSON, and the store's PlayStore log is used
 * to count calls when checking caching and de-duplication. Purchase screens are answered by
 * building ProxyBillingActivity from the intent that was started and giving it a result.
 */
package com.renbezo.billing;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.PlayBillingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renbezo.billing.model.QueryProductCallBack;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    private Activity act;
    private Application app;
    private PlayBillingService store;
    /**
     * Codes from every setup callback, in arrival order. A reconnect appends a further entry.
     */
    private final List<Integer> setUps = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        app = act.getApplication();
        UnityPlayer.currentActivity = act;
        // BillingHelper keeps product details in a static map and keeps its inQuery and inPurchase
        // state in static fields. Resetting them keeps one test's cache or pending purchase from
        // changing the store calls made in the next test.
        Field cache = BillingHelper.class.getDeclaredField("skuDetailMap");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        BillingHelper.inQuery = false;
        BillingHelper.inPurchase = "";
        store = new PlayBillingService(act);
        // One consumable and one subscription. Their prices come back in the query JSON.
        store.addProduct("gem", "inapp", "$1");
        store.addProduct("vip", "subs", "$5");
    }

    private void install() {
        // Without these two registrations, setup has nothing to bind to. setUpFollowsTheStore
        // relies on calling DoInit before install to get a failed setup.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(PlayBillingService.bindIntent(), PlayBillingService.resolveInfo());
        shadowOf(app).setComponentNameAndServiceForBindService(PlayBillingService.COMPONENT, store);
    }

    private void init() {
        install();
        BillingHelper.DoInit((code, msg) -> setUps.add(code));
        waitFor(() -> setUps.size() == 1);
        // Zero is the code for a successful setup. Every test that uses init depends on this.
        assertEquals(0, (int) setUps.get(0));
    }

    private void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // The assert ends the test with "timed out" instead of letting it spin forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    private QueryProductCallBack into(List<String> out) {
        return new QueryProductCallBack() {
            public void OnQueryProductSuccess(String json) {
                out.add(json);
            }

            public void OnQueryProductFailed(int code, String msg) {
                out.add("failed " + code);
            }
        };
    }

    private String query(String sku, String type) {
        List<String> out = new CopyOnWriteArrayList<>();
        BillingHelper.DoQueryProduct(sku, type, into(out));
        // Waits for both the answer and inQuery to clear, so the next call does not find a query
        // still marked busy.
        waitFor(() -> !out.isEmpty() && !BillingHelper.inQuery);
        return out.get(0);
    }

    private List<JsonObject> bills() {
        List<JsonObject> bills = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            String msg = item.msg;
            // Unity messages have the form "NativeReceiver.OnNativeCallBack: EyuBillingMsg%json%".
            // The JSON runs from just after the first % to just before the trailing %.
            if (msg.startsWith("NativeReceiver.OnNativeCallBack: EyuBillingMsg%")) {
                bills.add(json(msg.substring(msg.indexOf('%') + 1, msg.length() - 1)));
            }
        }
        return bills;
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private JsonObject bill(int count) {
        // Waits until exactly count bill messages exist and returns the latest one. If the count
        // jumps past count, the wait times out.
        waitFor(() -> bills().size() == count);
        return bills().get(count - 1);
    }

    private void answer(Intent data) {
        // The purchase flow starts a ProxyBillingActivity. Building that screen from the started
        // intent and giving it an OK result with the store's data is how the purchase answer
        // reaches the billing client.
        Intent proxy = shadowOf(act).getNextStartedActivity();
        ProxyBillingActivity screen = Robolectric.buildActivity(ProxyBillingActivity.class, proxy).setup().get();
        shadowOf(screen).callOnActivityResult(100, Activity.RESULT_OK, data);
    }

    private long storeCalls(String call) {
        return ShadowLog.getLogsForTag("PlayStore").stream().filter(i -> i.msg.startsWith(call)).count();
    }

    @Test
    public void setUpConnectsAndReconnectsWhenLost() {
        init();
        // The store reports subscriptions as supported unless setSubscriptionsSupported(false) is
        // called.
        assertTrue(new BillingHelper().IsSubscriptionsSupported());
        // Dropping the bound connection by hand makes the helper reconnect. The reconnect delivers
        // a second setup result, expected to be 0 again.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(PlayBillingService.COMPONENT);
        waitFor(() -> setUps.size() == 2);
        assertEquals(Arrays.asList(0, 0), setUps);
        assertTrue(BillingHelper.billCenter.IsReady());
    }

    @Test
    public void setUpFollowsTheStore() {
        BillingHelper.DoInit((code, msg) -> setUps.add(code));
        // With nothing installed to bind to, setup answers at once with code 3.
        assertEquals(Arrays.asList(3), setUps);
        store.setSubscriptionsSupported(false);
        install();
        // OnResume retries setup once the store is present. Because subscriptions are switched
        // off, the support check then reports false.
        BillingHelper.OnResume();
        waitFor(() -> setUps.size() == 2);
        assertEquals(0, (int) setUps.get(1));
        assertFalse(new BillingHelper().IsSubscriptionsSupported());
    }

    @Test
    public void queryAnswersAndCaches() {
        init();
        String gem = query("gem", "inapp");
        assertEquals("$1", json(gem).get("price").getAsString());
        List<String> again = new ArrayList<>();
        BillingHelper.DoQueryProduct("gem", "inapp", into(again));
        // The second query for gem is answered from the cache before DoQueryProduct returns. That
        // is why the list can be checked straight away and the store saw only one getSkuDetails
        // call.
        assertEquals(Arrays.asList(gem), again);
        assertEquals("gem", BillingHelper.DoGetPurchasesDetails("gem", "inapp").getSku());
        assertEquals(1, storeCalls("getSkuDetails"));
        // An unknown product answers through the failure callback with code 0.
        assertEquals("failed 0", query("nope", "inapp"));
    }

    @Test
    public void paidPurchaseIsConsumedAndSent() {
        init();
        // gem is not cached yet, so the first DoPurchase sends a bill with code 3 at once. The
        // test then waits for inQuery to clear before buying again.
        BillingHelper.DoPurchase("gem");
        assertEquals(3, bill(1).get("code").getAsInt());
        waitFor(() -> !BillingHelper.inQuery);
        // Two calls while a purchase is pending still reach the store only once, as the
        // getBuyIntent count shows.
        BillingHelper.DoPurchase("gem");
        BillingHelper.DoPurchase("gem");
        assertEquals(1, storeCalls("getBuyIntent"));
        answer(store.pay());
        JsonObject sent = bill(2);
        assertEquals("gem", sent.get("sku").getAsString());
        assertEquals(0, sent.get("code").getAsInt());
        // The purchase field is itself a JSON string, so it is parsed a second time to read
        // productId.
        assertEquals("gem", json(sent.get("purchase").getAsString()).get("productId").getAsString());
        // A paid consumable is consumed after it is sent, so the store no longer lists it as
        // owned.
        waitFor(() -> store.purchase("gem") == null);
    }

    @Test
    public void subscriptionIsAcknowledgedNotConsumed() {
        init();
        // The subscription is queried first so that its details are cached before buying.
        query("vip", "subs");
        BillingHelper.DoPurchaseSubscription("vip");
        answer(store.pay());
        assertEquals(0, bill(1).get("code").getAsInt());
        waitFor(() -> json(store.purchase("vip")).get("acknowledged").getAsBoolean());
        // A subscription is acknowledged, and no consume call reaches the store.
        assertEquals(0, storeCalls("consume"));
    }

    @Test
    public void consumeAndAcknowledgeOnDemand() throws Exception {
        init();
        // store.own returns the JSON of an owned purchase, which Purchase wraps with an empty
        // signature.
        BillingHelper.DoConsume(new Purchase(store.own("gem"), ""));
        waitFor(() -> store.purchase("gem") == null);
        BillingHelper.DoAcknowledgePurchase(new Purchase(store.own("vip"), ""));
        waitFor(() -> json(store.purchase("vip")).get("acknowledged").getAsBoolean());
        // The purchase is already acknowledged, so this call makes no store call, and the
        // acknowledge count below stays at 1.
        BillingHelper.DoAcknowledgePurchase(new Purchase(store.purchase("vip"), ""));
        // The list overload consumes in the same way as the single-purchase one.
        BillingHelper.DoConsume(Arrays.asList(new Purchase(store.own("gem"), "")));
        waitFor(() -> store.purchase("gem") == null);
        assertEquals(1, storeCalls("acknowledge"));
    }

    @Test
    public void ownedPurchaseReachesUnityAtSetUp() {
        String owned = store.own("gem");
        init();
        // A purchase owned before setup reaches Unity as the first bill once setup connects.
        assertEquals(owned, bill(1).get("purchase").getAsString());
    }

    @Test
    public void resultCode3OpensPlayStore() {
        // Registers a launcher activity for the store package, so the code-3 answer has something
        // to open.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = PlayBillingService.PACKAGE;
        launcher.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PlayBillingService.PACKAGE), launcher);
        init();
        query("gem", "inapp");
        BillingHelper.DoPurchase("gem");
        // decline(3) gives result data carrying response code 3.
        answer(store.decline(3));
        assertEquals(3, bill(1).get("code").getAsInt());
        assertEquals(new ComponentName(PlayBillingService.PACKAGE, "Main"), shadowOf(app).getNextStartedActivity().getComponent());
    }
}
