/*
 * Tests LoginMgr's Facebook, Google and Twitter sign-in under Robolectric. DoLogin starts one of
 * the FacebookLoginMgr, GoogleLoginMgr or TwitterLoginMgr activities, login builds that activity
 * from the started intent, and answer feeds the provider screen's result back into it. Results are
 * read from the last Unity-tagged log line with the EyuLoginMsg wrapper removed. setUp resets the
 * statics that the SDKs and LoginMgr keep, then initialises again, so a sign-in from one test
 * cannot carry into the next.
 */
package com.renbezo.login;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.twitter.sdk.android.core.identity.TwitterAuthClient.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.renbezo.login.constant.LoginTypeEnum;
import com.renbezo.login.entity.FacebookLoginMgr;
import com.renbezo.login.entity.GoogleLoginMgr;
import com.renbezo.login.entity.LoginMgr;
import com.renbezo.login.entity.TwitterLoginMgr;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterCore;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final LoginMgr M = LoginMgr.INSTANCE;
    /**
     * The extra key under which the Facebook login screen returns its result.
     */
    static final String FB_RESULT = "com.facebook.LoginFragment:Result";
    /**
     * Compared as a whole string, so both field order and field presence are part of the expected
     * message.
     */
    static final String FB = "{\"state\":true,\"token\":\"fbtok\",\"type\":\"FACEBOOK\",\"errorCode\":0}";
    static final Intent GOOGLE = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("7", "gtok",
            "a@b.c", "Gee", null, null, Uri.parse("http://p/g"), Long.MAX_VALUE, "7", Collections.emptySet()));
    static final Intent TWITTER = new Intent().putExtra(EXTRA_TOKEN, "ttok").putExtra(EXTRA_TOKEN_SECRET, "s")
            .putExtra(EXTRA_USER_ID, 9L).putExtra(EXTRA_SCREEN_NAME, "tw").putExtra(EXTRA_PROFILE_IMAGE, "http://p/t");
    Activity unity;

    @Before
    public void setUp() {
        // The no-op executor discards the SDK's background tasks. Explicit-only flushing stops app
        // events from being sent on their own.
        FacebookSdk.setExecutor(r -> { });
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        // Clears the cached Google user, the Twitter config, and LoginMgr's init flag and manager
        // map, so DoInit below registers everything anew.
        setStaticField(GoogleLoginMgr.class, "currentUser", null);
        setStaticField(Twitter.class, "config", null);
        setStaticField(LoginMgr.class, "hadInit", false);
        ((Map<?, ?>) getStaticField(LoginMgr.class, "mgrList")).clear();
        UnityPlayer.currentActivity = unity = Robolectric.buildActivity(Activity.class).setup().get();
        // Lists 0 and 7 alongside 1 to 3. initRegistersListedProvidersOnce expects three managers,
        // so 0 and 7 add none.
        M.DoInit("{\"loginTypeList\":[1,2,3,0,7]}");
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
    }

    static String sent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Keeps only the JSON between "EyuLoginMsg%" and the final %. A line in any other shape is
        // returned whole, and an empty log gives null.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg.replaceFirst("^NativeReceiver\\.OnNativeCallBack: EyuLoginMsg%(.*)%$", "$1");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads and consumes the next started activity and checks its class. If no activity was
     * started, the null intent throws.
     */
    Intent next(Class<?> c) {
        Intent i = shadowOf(unity).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    ActivityController<? extends Activity> login(int type, Class<? extends Activity> c) {
        M.DoLogin(type);
        Intent i = next(c);
        // Drops any other queued starts, so a later next call sees only what the login screen
        // itself starts.
        shadowOf(unity).clearNextStartedActivities();
        // The activity is only created. Each test decides whether to answer it, destroy it, or
        // both.
        return Robolectric.buildActivity(c, i).create();
    }

    static void answer(Activity a, int code, Intent data) {
        // Answers the last startActivityForResult made by a, then idles so that callbacks posted
        // to the looper run.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, code, data);
        idle();
    }

    void answersAtOnce(int type, String msg) {
        // The log is reset first, so sent can only see a message from this call. A started
        // activity here would mean the provider asked to sign in again.
        ShadowLog.reset();
        M.DoLogin(type);
        assertEquals(msg, sent());
        assertNull(shadowOf(unity).getNextStartedActivity());
    }

    static AccessToken fbToken() {
        // The user id 42 is what GetUserId(1) returns and what the Facebook photo URL is built
        // from.
        return new AccessToken("fbtok", FacebookSdk.getApplicationId(), "42",
                Collections.singletonList("public_profile"), null, null, null, null, null, null);
    }

    static Profile profile() {
        return new Profile("42", "F", null, "B", "F B", null);
    }

    @Test
    public void initRegistersListedProvidersOnce() {
        Map<?, ?> mgrs = getStaticField(LoginMgr.class, "mgrList");
        Object fb = mgrs.get(LoginTypeEnum.FACEBOOK);
        GoogleSignInClient g = getStaticField(GoogleLoginMgr.class, "mGoogleSignInClient");
        // The Google client's server client id comes from the app's string resource.
        assertEquals(unity.getString(com.braledor.sniper3d.resources.R.string.server_client_id),
                g.getApiOptions().getServerClientId());
        assertEquals("placeholder-twitter-api-key", TwitterCore.getInstance().getAuthConfig().getConsumerKey());
        // A second DoInit leaves the map untouched: still three managers, with the same Facebook
        // instance.
        M.DoInit("{\"loginTypeList\":[1]}");
        assertEquals(3, mgrs.size());
        assertSame(fb, mgrs.get(LoginTypeEnum.FACEBOOK));
    }

    @Test
    public void facebookSignsInThenAnswersAtOnce() {
        ActivityController<? extends Activity> c = login(1, FacebookLoginMgr.class);
        LoginClient.Request r = next(FacebookActivity.class).getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        answer(c.get(), RESULT_OK, new Intent().putExtra(FB_RESULT,
                LoginClient.Result.createTokenResult(r, fbToken())));
        Profile.setCurrentProfile(profile());
        idle();
        // Even after the token result and the profile arrive, nothing is sent. The Facebook
        // message goes out only when the login activity is destroyed.
        assertNull(sent());
        c.destroy();
        assertEquals(FB, sent());
        // Once signed in, DoLogin answers at once with the same message and starts no screen.
        answersAtOnce(1, FB);
    }

    @Test
    public void googleSignsInThenAnswersAtOnce() {
        Activity g = login(2, GoogleLoginMgr.class).get();
        next(SignInHubActivity.class);
        answer(g, RESULT_OK, GOOGLE);
        String ok = "{\"state\":true,\"token\":\"gtok\",\"type\":\"GOOGLE\",\"errorCode\":0}";
        assertEquals(ok, sent());
        // The Google login activity finishes itself after sending its answer.
        assertTrue(g.isFinishing());
        answersAtOnce(2, ok);
    }

    @Test
    public void twitterAuthorisesVerifiesThenSkipsAuthorise() {
        answer(login(3, TwitterLoginMgr.class).get(), RESULT_OK, TWITTER);
        String ok = "{\"state\":true,\"token\":\"ttok\",\"type\":\"TWITTER\",\"errorCode\":0}";
        assertEquals(ok, sent());
        ShadowLog.reset();
        // The second Twitter login starts no screen, but its answer arrives only after the looper
        // idles.
        login(3, TwitterLoginMgr.class);
        assertNull(shadowOf(unity).getNextStartedActivity());
        idle();
        assertEquals(ok, sent());
    }

    @Test
    public void lookupsGiveSignedInValuesAndDefaults() {
        // Facebook counts as signed in from the current token and profile alone, without going
        // through its login screen.
        AccessToken.setCurrentAccessToken(fbToken());
        Profile.setCurrentProfile(profile());
        answer(login(2, GoogleLoginMgr.class).get(), RESULT_OK, GOOGLE);
        answer(login(3, TwitterLoginMgr.class).get(), RESULT_OK, TWITTER);
        assertTrue(M.IsLogin(1) && M.IsLogin(2) && M.IsLogin(3));
        assertEquals("fbtok gtok ttok", M.GetAssetToken(1) + " " + M.GetAssetToken(2) + " " + M.GetAssetToken(3));
        assertEquals("42 7 9", M.GetUserId(1) + " " + M.GetUserId(2) + " " + M.GetUserId(3));
        assertEquals("F B Gee tw", M.GetUserName(1) + " " + M.GetUserName(2) + " " + M.GetUserName(3));
        // The Facebook photo URL is built from user id 42.
        assertTrue(M.GetPhotoUrl(1).contains("42/picture"));
        assertEquals("http://p/g http://p/t", M.GetPhotoUrl(2) + " " + M.GetPhotoUrl(3));
        assertEquals(-1, M.GetGender(1));
        ShadowLog.reset();
        // Type 0 has no registered manager. DoLogin sends nothing, and each lookup returns an
        // empty string or -1, as type 4 does for the token.
        M.DoLogin(0);
        assertNull(sent());
        assertFalse(M.IsLogin(0));
        assertEquals("", M.GetAssetToken(4) + M.GetUserId(0) + M.GetUserName(0) + M.GetPhotoUrl(0));
        assertEquals(-1, M.GetGender(0));
    }

    @Test
    public void logoutSignsOutEveryProvider() {
        AccessToken.setCurrentAccessToken(fbToken());
        answer(login(2, GoogleLoginMgr.class).get(), RESULT_OK, GOOGLE);
        answer(login(3, TwitterLoginMgr.class).get(), RESULT_OK, TWITTER);
        // The loop covers type 0, which has no manager, so logging out an unknown type must not
        // throw.
        for (int type = 0; type < 4; type++) M.DoLogout(type);
        assertFalse(M.IsLogin(1) || M.IsLogin(2) || M.IsLogin(3));
        // After logout, Twitter lookups all return empty strings.
        assertEquals("", M.GetAssetToken(3) + M.GetUserId(3) + M.GetUserName(3) + M.GetPhotoUrl(3));
    }

    @Test
    public void cancelAndErrorAnswerStateFalse() {
        // With no stored result, destroying the screen still sends state false with no errorMsg.
        FacebookLoginMgr.callBackMsg = null;
        login(1, FacebookLoginMgr.class).destroy();
        assertEquals("{\"state\":false,\"type\":\"FACEBOOK\",\"errorCode\":0}", sent());
        ActivityController<? extends Activity> c = login(1, FacebookLoginMgr.class);
        // A cancelled Facebook screen adds errorMsg "cancel". An error result below passes its own
        // message, "denied", through.
        answer(c.get(), RESULT_CANCELED, null);
        c.destroy();
        assertEquals("{\"state\":false,\"type\":\"FACEBOOK\",\"errorMsg\":\"cancel\",\"errorCode\":0}", sent());
        c = login(1, FacebookLoginMgr.class);
        answer(c.get(), RESULT_OK, new Intent().putExtra(FB_RESULT,
                LoginClient.Result.createErrorResult(null, "denied", null)));
        c.destroy();
        assertEquals("{\"state\":false,\"type\":\"FACEBOOK\",\"errorMsg\":\"denied\",\"errorCode\":0}", sent());
        answer(login(2, GoogleLoginMgr.class).get(), RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        // The Google status code 12501 appears both as errorCode and as the "12501: " prefix of
        // errorMsg.
        assertEquals("{\"state\":false,\"type\":\"GOOGLE\",\"errorMsg\":\"12501: \",\"errorCode\":12501}", sent());
        answer(login(3, TwitterLoginMgr.class).get(), RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, "denied"));
        // A Twitter error carries its message, and errorCode stays 0.
        assertEquals("{\"state\":false,\"type\":\"TWITTER\",\"errorMsg\":\"denied\",\"errorCode\":0}", sent());
    }
}
