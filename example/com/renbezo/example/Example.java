/*
 * Runs the game's native side once on a Robolectric device, in the order the game's scripts use:
 * sign-in, store setup and product query, device facts, then a banner load. Each asynchronous step
 * sets the shared done flag from its callback, and waitFor runs the main looper until that flag
 * flips. Before printing its own line, print echoes every NativeReceiver line logged under the
 * Unity tag since the last print. The output therefore interleaves what the game received with
 * each step.
 */
package com.renbezo.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.facebook.internal.FacebookInitProvider;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.renbezo.billing.BillingHelper;
import com.renbezo.billing.model.QueryProductCallBack;
import com.renbezo.billing.model.SetUpCallBack;
import com.renbezo.login.entity.LoginMgr;
import com.renbezo.unitool.NativeToolMgr;
import com.renbezo.unitool.utils.DeviceUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the Unity game's part once on a Robolectric device, calling each part's entry
 * points as the game's scripts do, and prints what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Number of Unity-tagged log lines already echoed by print. It starts at zero, so the first
     * print shows everything logged up to that point.
     */
    private int shown;

    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The native managers find the game's activity through this static field, so it has to be
        // set before any DoInit call.
        UnityPlayer.currentActivity = activity;

        // Android starts the manifest's FacebookInitProvider at app start; Robolectric does not.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // Registers sign-in types 1, 2 and 3 from the JSON config, which has to happen before any
        // login call.
        LoginMgr.INSTANCE.DoInit("{\"loginTypeList\":[1,2,3]}");
        LoginMgr.INSTANCE.DoLogin(2);
        // DoLogin starts a sign-in activity instead of answering at once, so the started intent is
        // read from the activity's shadow. A null intent means no screen was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        print("DoLogin(2) started " + (started == null ? "nothing" : started.getComponent().getClassName())
                + ", IsLogin(2) = " + LoginMgr.INSTANCE.IsLogin(2)
                + "; the game receives EyuLoginMsg when the sign-in screen answers");

        // The device's Play Store, with one product in its catalogue; nothing is paid here.
        PlayBillingService store = new PlayBillingService(activity);
        // The product id and type given here must match the DoQueryProduct call below, or the
        // query fails.
        store.addProduct("coins_100", "inapp", "$0.99");
        // Both registrations are needed for the billing client to bind. The bind intent must
        // resolve, and binding must hand back this store instead of a real service.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(PlayBillingService.bindIntent(), PlayBillingService.resolveInfo());
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(PlayBillingService.COMPONENT, store);

        // A one-element array lets the anonymous callbacks set a flag this method reads. It is
        // reused for each asynchronous step and reset to false before the next one.
        final boolean[] done = {false};
        BillingHelper.DoInit(new SetUpCallBack() {
            @Override
            public void OnSetUpResult(int code, String msg) {
                print("OnSetUpResult " + code + " " + msg);
                done[0] = true;
            }
        });
        // Setup answers on the paused main looper, so that looper has to be run. Sleeping alone
        // would never deliver the callback.
        waitFor(() -> done[0]);
        done[0] = false;
        // Both the success and the failure callback end the wait, so a failed query still lets the
        // run go on to the next step.
        BillingHelper.DoQueryProduct("coins_100", "inapp", new QueryProductCallBack() {
            @Override
            public void OnQueryProductSuccess(String skuJson) {
                print("OnQueryProductSuccess " + skuJson);
                done[0] = true;
            }

            @Override
            public void OnQueryProductFailed(int code, String msg) {
                print("OnQueryProductFailed " + code + " " + msg);
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);

        // These lookups return synchronously, so no waiting is needed here.
        print("IsNotchScreen = " + NativeToolMgr.INSTANCE.IsNotchScreen()
                + ", GetDevicesId = " + NativeToolMgr.INSTANCE.GetDevicesId());
        print("device model = " + DeviceUtils.getDeviceModel() + ", version = " + DeviceUtils.getVersionName()
                + " (" + DeviceUtils.getVersionCode() + "), APN type = " + DeviceUtils.getAPNType());

        // The ad SDK's banner controller: the ad server has one HTML campaign for the unit.
        CampaignEx ad = new CampaignEx();
        ad.setBannerHtml("<p>Banner</p>");
        // The campaign list is wrapped in an ArrayList, which gives a modifiable list instead of
        // the fixed one List.of returns.
        com.mbridge.msdk.mbbanner.common.e.a_2.serve("unit1", new CampaignUnit("session1", new ArrayList<>(List.of(ad))));
        done[0] = false;
        // The last argument is called with the unit id when the load ends, on failure as well as
        // success, and that ends the wait below.
        new com.mbridge.msdk.mbbanner.common.c.b(activity, new com.mbridge.msdk.mbbanner.common.a.c(10),
                new com.mbridge.msdk.mbbanner.common.b.b(), new com.mbridge.msdk.mbbanner.common.util.a_2())
                .a("placement1", "unit1", new com.mbridge.msdk.mbbanner.common.a.b(null), unitId -> done[0] = true);
        waitFor(() -> done[0]);
        // The outcome of the load is logged under the BannerReport tag, for example a load success
        // line naming the unit.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BannerReport")) {
            print("banner report: " + item.msg);
        }
        // After a successful load the campaign's banner HTML field holds the path of a cached file
        // instead of the markup it was given.
        print("banner template cached at " + ad.getBannerHtml());
    }

    /** Prints the line, after what the game received since the last print. */
    private void print(String line) {
        // Read fresh on every call, because the billing and login callbacks keep adding lines.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Only entries from index shown onward are new. The sublist is empty when nothing was
        // logged since the last print.
        for (ShadowLog.LogItem item : logs.subList(shown, logs.size())) {
            // Other lines under the Unity tag are skipped, so only messages the game receives are
            // echoed.
            if (item.msg.startsWith("NativeReceiver.")) {
                System.out.println("game receives " + item.msg);
            }
        }
        // Set from the list read above, so a line logged after that read appears on the next
        // print.
        shown = logs.size();
        System.out.println(line);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    private void waitFor(BooleanSupplier condition) {
        // The ten-second deadline stops a callback that never fires from hanging the run. On
        // timeout the loop simply returns and the run continues.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // idle runs every task queued on the paused main looper. yield gives background
            // threads a chance to progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
