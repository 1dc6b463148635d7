/*
 * Checks user actions end to end: visitor, token and third-party logins, code errors, binding,
 * user info and logout, and the login dialog's fallbacks. Tests send action lines through GameHost
 * and read the reply, the PlatformServer's records, or what Utils cached under userinfo and
 * sdk_info. reply() clears the activity's received list first, so a null result means the line
 * produced no reply. Cache entries are edited directly between sends to force each fallback, and
 * LoginManager2's static dialog fields show whether the dialog opened.
 */
package com.lanbero.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.alipay.login.LoginManager2;
import com.lanbero.backend.PlatformServer;
import com.lanbero.gamesdk.common.R;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.user.dialog.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Login, codes, bind, user info and logout, and LoginManager2's fallbacks to the dialog. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {
    /**
     * Every completed login posts here; tests compare counts to show no login was sent.
     */
    private static final String LOGIN = "/comb-login-server/api/v1/login";
    /**
     * Cached sessions are checked here before the dialog is skipped.
     */
    private static final String CHECK = "/comb-login-server/api/v1/login/check";

    /**
     * Clearing first means last() sees only replies to this line, or null if there were none.
     */
    private static Action reply(GameHost host, String line, String name) {
        host.activity.received.clear();
        host.send(line);
        return host.last(name);
    }

    private static Object uid(Action act) {
        // Fails the test unless the reply succeeded, so the id returned is always from a
        // successful login.
        assertEquals(0, act.meta.errCode);
        return act.extra.get("uniqueId");
    }

    @Test
    public void visitorLoginRepliesUserAfterAgeRecord() {
        GameHost host = GameHost.start();
        PlatformServer server = GameHost.server();
        Action act = reply(host, "{\"action\":\"user-visitorlogin\",\"extra\":{\"age\":20}}", "user-visitorlogin");
        Object uid = uid(act);
        // The id is the server's record for this device under app-visitor, and age 20 from extra
        // is stored for it.
        assertEquals(server.uniqueIdOf(Utils.getDeviceID(), "app-visitor"), uid);
        assertEquals(Integer.valueOf(20), server.ageOf((String) uid));
        assertEquals(uid, host.last("sdk-get-userId").extra.get("userId"));
        // The same id is sent as sdk-get-userId and cached under userinfo.
        assertEquals(uid, Utils.getObjectByKey("userinfo", Map.class).get("uniqueId"));
    }

    @Test
    public void tokenLoginFromCacheElseErrors() {
        GameHost host = GameHost.start();
        String token = "{\"action\":\"user-tokenlogin\",\"extra\":{}}";
        // Nothing cached yet, so token login answers 10018.
        assertEquals(10018, reply(host, token, "user-tokenlogin").meta.errCode);
        Object uid = uid(reply(host, "{\"action\":\"user-visitorlogin\",\"extra\":{}}", "user-visitorlogin"));
        assertEquals(uid, uid(reply(host, token, "user-tokenlogin")));
        // Copied while the session is valid, to build an outdated userinfo below.
        Map<String, Object> stale = new HashMap<>(host.last("user-tokenlogin").extra);
        Utils.removeObjectByKey("sdk_info");
        // With sdk_info removed, token login answers 10018 again.
        assertEquals(10018, reply(host, token, "user-tokenlogin").meta.errCode);
        // a cached session older than the server's: the check says no
        stale.put("timestamp", 1);
        Utils.setObjectByKey("userinfo", stale);
        // With timestamp 1 stored as userinfo, token login answers 10100.
        assertEquals(10100, reply(host, token, "user-tokenlogin").meta.errCode);
    }

    @Test
    public void dialogVisitorButtonLogsInAndCloses() {
        GameHost host = GameHost.start();
        String show = "{\"action\":\"user_login_show_dialog\",\"extra\":{\"isHiddenClose\":true,\"showOtherLogin\":false}}";
        host.send(show);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog && dialog.isShowing());
        // The extras hide both the close button and the other-login options.
        assertEquals(View.GONE, dialog.findViewById(R.id.login_close).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.login_others).getVisibility());
        dialog.findViewById(R.id.login_visitor).performClick();
        host.settle();
        Object uid = uid(host.last("user-visitorlogin"));
        // Clicking the visitor button logs in with the UDID as device id, then closes the dialog.
        assertEquals(GameHost.server().uniqueIdOf(Utils.getUDID(), "app-visitor"), uid);
        assertFalse(dialog.isShowing());
        // the next time the cached user logs in without a dialog
        int shown = ShadowDialog.getShownDialogs().size();
        assertEquals(uid, uid(reply(host, show, "user_login_show_dialog")));
        // With the user cached, the show action logs in without adding a shown dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void thirdPartyCodesLogInByType() {
        GameHost host = GameHost.start();
        PlatformServer server = GameHost.server();
        Object google = uid(reply(host, "{\"action\":\"user-google-login\",\"extra\":{}}", "user-google-login"));
        assertEquals(server.uniqueIdOf(Utils.getDeviceID(), "app-google"), google);
        List<String> logins = server.requests(LOGIN);
        // The last login body carries the idToken fetched for the account.
        assertTrue(logins.get(logins.size() - 1).contains("\"idToken\":\"id-token-"));
        // no native Facebook plugin here: the host answers as one would
        host.send("{\"action\":\"facebook-getcode\",\"extra\":{}}");
        // get_code_from names the action that asked for the code, and the login result is reported
        // under that action.
        Object fb = uid(reply(host, "native {\"action\":\"reply-facebook-getcode\",\"extra\":"
                + "{\"get_code_from\":\"facebook-getcode\",\"token\":\"fb\"}}", "facebook-getcode"));
        assertEquals(server.uniqueIdOf(Utils.getDeviceID(), "app-facebook"), fb);
    }

    @Test
    public void codeErrorsGoToCallerOrToast() {
        GameHost host = GameHost.start();
        int logins = GameHost.server().requests(LOGIN).size();
        String error = "native {\"action\":\"reply-twitter-getcode\",\"meta\":{\"errCode\":10120,\"errMsg\":\"cancelled\"},"
                + "\"extra\":{\"get_code_from\":\"%s\"}}";
        // An error reply routed to twitter-getcode returns there with its errCode.
        assertEquals(10120, reply(host, String.format(error, "twitter-getcode"), "twitter-getcode").meta.errCode);
        host.send(String.format(error, "user_login_show_dialog"));
        assertNull(host.last("user_login_show_dialog"));
        // Routed to the dialog action instead, nothing is replied and errMsg appears as a toast;
        // neither case posts a login.
        assertEquals("cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(logins, GameHost.server().requests(LOGIN).size());
    }

    @Test
    public void bindPlatformRepliesLoginParams() {
        GameHost host = GameHost.start();
        int logins = GameHost.server().requests(LOGIN).size();
        // Without bindType the reply is -100.
        assertEquals(-100, reply(host, "{\"action\":\"user-bind-platform\",\"extra\":{}}", "user-bind-platform").meta.errCode);
        Action act = reply(host, "{\"action\":\"user-bind-platform\",\"extra\":{\"bindType\":\"app-google\"}}", "user-bind-platform");
        String params = new String(Base64.getDecoder().decode((String) act.extra.get("extra")), StandardCharsets.UTF_8);
        // The extra field is Base64 JSON of login params with the bind type as tp and an idToken;
        // no login is posted.
        assertTrue(params, params.contains("\"tp\":\"app-google\"") && params.contains("\"idToken\":\"id-token-"));
        assertEquals(logins, GameHost.server().requests(LOGIN).size());
    }

    @Test
    public void userInfoUntilLogout() {
        GameHost host = GameHost.start();
        String info = "{\"action\":\"user-getuserinfo\",\"extra\":{}}";
        // Before login user info answers 10048, and again after logout, which also clears
        // sdk_info.
        assertEquals(10048, reply(host, info, "user-getuserinfo").meta.errCode);
        Object uid = uid(reply(host, "{\"action\":\"user-visitorlogin\",\"extra\":{}}", "user-visitorlogin"));
        assertEquals(uid, uid(reply(host, info, "user-getuserinfo")));
        assertEquals(0, reply(host, "{\"action\":\"user-logout\",\"extra\":{}}", "user-logout").meta.errCode);
        assertEquals(10048, reply(host, info, "user-getuserinfo").meta.errCode);
        assertNull(Utils.getObjectByKey("sdk_info", Map.class));
    }

    /** loginWithCache/tryLogin: no cache, a stale session, no sdk_info, a server error: each opens the dialog. */
    @Test
    public void tryLoginFallsBackToDialog() {
        GameHost host = GameHost.start();
        String show = "{\"action\":\"user_login_show_dialog\",\"extra\":{}}";
        int checks = GameHost.server().requests(CHECK).size();
        host.send(show);
        // With nothing cached the dialog opens without a check request.
        assertEquals(checks, GameHost.server().requests(CHECK).size());
        assertDialogOnly(host, null);
        String visitor = "{\"action\":\"user-visitorlogin\",\"extra\":{}}";
        host.send(visitor);
        Map<String, Object> stale = new HashMap<>(host.last("user-visitorlogin").extra);
        // A session timestamp of 1 makes the check fail, so the dialog opens.
        stale.put("timestamp", 1);
        Utils.setObjectByKey("userinfo", stale);
        assertDialogOnly(host, show);
        host.send(visitor);
        // A fresh visitor login restores the cache before sdk_info is removed, so only its absence
        // triggers the dialog.
        Utils.removeObjectByKey("sdk_info");
        assertDialogOnly(host, show);
        host.send(visitor);
        // While CHECK answers with errCode 10500 the dialog opens again.
        GameHost.answering(CHECK, "{\"meta\":{\"errCode\":10500,\"message\":\"busy\"}}", () -> assertDialogOnly(host, show));
    }

    private static void assertDialogOnly(GameHost host, String line) {
        if (line != null) {
            // Dismissed first, so a showing dialog afterwards was opened by this line, which must
            // send no reply.
            LoginManager2.loginDialog.dismiss();
            assertNull(reply(host, line, "user_login_show_dialog"));
        }
        assertTrue(LoginManager2.dialogShowing && LoginManager2.loginDialog.isShowing());
    }
}
