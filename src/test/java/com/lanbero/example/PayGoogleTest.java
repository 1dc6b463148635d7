/*
 * Drives the SDK's payment, store, review, translation, event and sign-in actions end to end under
 * Robolectric. Each test starts a GameHost, sends JSON action lines through it, and checks the
 * reply that comes back, the request bodies the PlatformServer recorded, or state held by
 * BillingClient and FirebaseAnalytics. BillingClient.testPaid is static and is switched on only
 * around purchases a test wants to complete. NativePlugin stands in the native receiving end so
 * tests can read what the SDK asked of native code. ownOutsideTheSdk leaves one purchase owned
 * before the SDK step under test runs.
 */
package com.lanbero.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanbero.backend.PlatformServer;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayGoogleTest {
    /**
     * Order endpoint: a show-pay-dialog that passes its checks posts the game's orderId here,
     * which the first test finds in the last recorded body.
     */
    static final String ORDER = "/comb-pay-server/api/v1/order/pay/app";
    /**
     * Goods endpoint; the currency test counts requests here to show a cached second query makes
     * no new one.
     */
    static final String GOODS = "/comb-pay-server/api/v1/goods/multi";
    /**
     * Referrer endpoint; after the first login the sign-in test expects exactly one new body here
     * carrying utm_source.
     */
    static final String REFER = "/ucenter-app-server/api/vcomb/user/install/source";
    /**
     * Visitor login with empty extras; payment actions need a logged-in user, so most tests send
     * this first.
     */
    static final String LOGIN = "{\"action\":\"user-visitorlogin\",\"extra\":{}}";

    /** Plays the native side: keeps every action the SDK hands to native under the names it is given. */
    public static class NativePlugin extends ActionResponse {
        /**
         * Every native-bound action delivered to this plugin, in arrival order and never cleared,
         * so lookups go through last() rather than by index.
         */
        final List<Action> got = new ArrayList<>();

        /**
         * ActionResponse allows one instance per class, so a second direct construction throws;
         * tests reach the instance through on().
         */
        public NativePlugin() throws SingletonException {
        }

        /**
         * Registers the shared instance under every given name, so one plugin can collect several
         * native request names in one list.
         */
        static NativePlugin on(String... names) {
            NativePlugin p = getInstance(NativePlugin.class);
            for (String name : names) {
                ActionCenter.getInstance().addAction(name, p);
            }
            return p;
        }

        /**
         * Walks from the newest entry back so repeated sends of one action yield the latest;
         * returns null when the name never arrived.
         */
        Action last(String name) {
            for (int i = got.size() - 1; i >= 0; i--) {
                if (got.get(i).action.equals(name)) {
                    return got.get(i);
                }
            }
            return null;
        }

        /**
         * Empty: names are registered by on() instead.
         */
        @Override
        public void registerAction() {
        }

        /**
         * Game-side actions are ignored; only native-bound ones are kept.
         */
        @Override
        public void onAction(Action act) {
        }

        @Override
        public void onNativeAction(Action act) {
            got.add(act);
        }
    }

    /**
     * testPaid is static and outlives a test, so it is reset here; a true value left behind would
     * complete purchases in the next test.
     */
    @After
    public void unpaid() {
        BillingClient.testPaid = false;
    }

    /**
     * extra is pasted in verbatim, so it must already be JSON object text such as "{}".
     */
    private static String pay(String action, String extra) {
        return "{\"action\":\"" + action + "\",\"extra\":" + extra + "}";
    }

    /**
     * Error code of the latest reply with that name; throws NullPointerException when no such
     * reply came back.
     */
    private static int code(GameHost host, String name) {
        return host.last(name).meta.errCode;
    }

    @Test
    public void showPayDialogOrdersThenBuysThroughBilling() {
        PlatformServer server = GameHost.server();
        GameHost host = GameHost.start();
        host.send(LOGIN);
        // testPaid is still false, so the order is posted to the server but the purchase does not
        // complete and the reply is 10131.
        host.send(pay("show-pay-dialog", "{\"orderId\":\"g-unpaid\",\"money\":600}"));
        assertTrue(server.requests(ORDER).get(server.requests(ORDER).size() - 1).contains("\"orderId\":\"g-unpaid\""));
        assertEquals(10131, code(host, "show-pay-dialog"));

        // Token count taken before the paid purchase, so the check below sees exactly one new
        // token.
        int tokens = server.purchaseTokens().size();
        BillingClient.testPaid = true;
        host.send(pay("show-pay-dialog", "{\"orderId\":\"g-paid\",\"money\":600}"));
        assertEquals(0, code(host, "show-pay-dialog"));
        assertEquals(tokens + 1, server.purchaseTokens().size());
        // After the paid flow the purchase token has reached the server and nothing remains owned
        // in BillingClient.
        assertTrue(BillingClient.owned().isEmpty());
    }

    @Test
    public void payCodesBusyNoUserBadOrderServerError() {
        GameHost host = GameHost.start();
        // Sent before LOGIN, so 10048 is the answer when no user is logged in.
        host.send(pay("show-pay-dialog", "{\"orderId\":\"g-1\",\"money\":1}"));
        assertEquals(10048, code(host, "show-pay-dialog"));
        host.send(LOGIN);
        // Missing money or missing orderId both give 10082; an orderId present but empty gives
        // 10002 instead.
        host.send(pay("show-pay-dialog", "{\"orderId\":\"g-1\"}"));
        assertEquals(10082, code(host, "show-pay-dialog"));
        host.send(pay("show-pay-dialog", "{\"money\":1}"));
        assertEquals(10082, code(host, "show-pay-dialog"));
        host.send(pay("show-pay-dialog", "{\"orderId\":\"\",\"money\":1}"));
        assertEquals(10002, code(host, "show-pay-dialog"));

        // ali-pay gets no reply yet, so while it is pending the next show-pay-dialog and
        // paypal-pay requests are refused with 10083.
        host.send(pay("ali-pay", "{\"orderId\":\"a-1\",\"money\":1}"));
        host.send(pay("show-pay-dialog", "{\"orderId\":\"g-2\",\"money\":1}"));
        assertEquals(10083, code(host, "show-pay-dialog"));
        host.send(pay("paypal-pay", "{\"orderId\":\"p-1\",\"money\":1}"));
        assertEquals(10083, code(host, "paypal-pay"));
        // The native reply ends the pending ali-pay: its result returns in the ali-pay reply and
        // show-pay-dialog is accepted again, failing at billing with 10131 since testPaid is
        // false.
        host.send("native {\"action\":\"alipay-reply\",\"extra\":{\"result\":\"9000\"}}");
        assertEquals("9000", host.last("ali-pay").extra.get("result"));
        host.send(pay("show-pay-dialog", "{\"orderId\":\"g-3\",\"money\":1}"));
        assertEquals(10131, code(host, "show-pay-dialog"));
        // an order the server made but sent without its store fields
        GameHost.answering(ORDER, "{\"meta\":{\"errCode\":0},\"data\":{\"platType\":\"googlePay\"}}",
                () -> host.send(pay("show-pay-dialog", "{\"orderId\":\"g-4\",\"money\":1}")));
        // An order reply with errCode 0 but only platType gives 10085.
        assertEquals(10085, code(host, "show-pay-dialog"));
    }

    @Test
    public void nativePayPluginsGetTheRequestAndAnswerFromTheirReplies() {
        GameHost host = GameHost.start();
        // One plugin takes all three native request names, so its list interleaves them and last()
        // picks by name.
        NativePlugin plugin = NativePlugin.on("native-alipay-req", "native-wechat-pay-req", "native-paypal-pay-req");
        // Each row: the game action, the native request it should produce, and the native reply
        // that completes it.
        String[][] pays = {{"ali-pay", "native-alipay-req", "alipay-reply"},
                {"wx-pay", "native-wechat-pay-req", "wechat-pay-reply"},
                {"paypal-pay", "native-paypal-pay-req", "paypal-pay-reply"}};
        for (String[] p : pays) {
            host.send(pay(p[0], "{\"orderId\":\"" + p[0] + "-1\",\"money\":5}"));
            assertEquals(p[0] + "-1", plugin.last(p[1]).extra.get("orderId"));
            // The "native " prefix makes the host deliver the line as coming from native code; its
            // result must come back on the original game action.
            host.send("native {\"action\":\"" + p[2] + "\",\"extra\":{\"result\":\"" + p[0] + "-done\"}}");
            assertEquals(p[0] + "-done", host.last(p[0]).extra.get("result"));
        }
    }

    @Test
    public void payCurrencyPricesGoodsFromBillingAndCaches() {
        PlatformServer server = GameHost.server();
        GameHost host = GameHost.start();
        // a product restored at login that the goods list no longer holds
        ownOutsideTheSdk(host, "10001.retired");
        host.send(LOGIN);
        // Counted after login, so the final check covers only the two currency queries.
        int asked = server.requests(GOODS).size();
        host.send(pay("sdk-get-pay-currency", "{\"isUseCache\":true}"));
        Action first = host.last("sdk-get-pay-currency");
        // Prices come back keyed by product id, formatted with the currency symbol, alongside a
        // currency field.
        assertEquals("$13.00", first.extra.get("gem300_first"));
        assertEquals("$1.60", first.extra.get("gem60"));
        assertEquals("USD", first.extra.get("currency"));
        host.send(pay("sdk-get-pay-currency", "{\"isUseCache\":true}"));
        assertEquals("$13.00", host.last("sdk-get-pay-currency").extra.get("gem300"));
        // One new goods request for two queries: the second was answered from cache.
        assertEquals(asked + 1, server.requests(GOODS).size());
    }

    @Test
    public void reviewTranslationOnceEventsAndSupport() {
        GameHost host = GameHost.start();
        NativePlugin plugin = NativePlugin.on("native-google-support-reply");
        host.send(pay("show-inapp-comment", "{}"));
        // Replies received after the first review request; the second plain request must add none.
        int replies = host.activity.received.size();
        host.send(pay("show-inapp-comment", "{}"));
        assertEquals(replies, host.activity.received.size());
        // With a state in extra the action replies again, echoing that state.
        host.send(pay("show-inapp-comment", "{\"state\":\"ask\"}"));
        assertEquals("ask", host.last("show-inapp-comment").extra.get("state"));

        host.send(pay("sdk-translation", "{\"text\":\"hello\",\"target\":\"fr\",\"token\":\"t\"}"));
        String text = (String) host.last("sdk-translation").extra.get("text");
        // Translated text returns Base64 encoded without line wraps; decoded it is the target tag
        // followed by the source text.
        assertEquals("[fr] hello", new String(Base64.decode(text, Base64.NO_WRAP)));

        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(host.activity);
        int events = fa.getLoggedEvents().size();
        String once = pay("report_af_log_post", "{\"eventName\":\"tutorial_once\",\"extra\":{\"step\":\"s3\"}}");
        host.send(once);
        host.send(once);
        host.send(pay("report_af_log_post", "{\"eventName\":\"level_up\",\"extra\":{}}"));
        host.send(pay("report_af_log_post", "{\"eventName\":\"level_up\",\"extra\":{}}"));
        // Four sends log three events, and the first event logged after the count carries the
        // nested extra's step as a parameter.
        assertEquals(events + 3, fa.getLoggedEvents().size());
        assertEquals("s3", fa.getLoggedEvents().get(events).params.getString("step"));

        // A native support request is answered on the native reply name with errCode 0.
        host.send("native {\"action\":\"google-support-req\"}");
        assertEquals(0, plugin.last("native-google-support-reply").meta.errCode);
    }

    @Test
    public void googleSignInThenLoginRestoresOwnedAndUploadsReferrerOnce() {
        PlatformServer server = GameHost.server();
        GameHost host = GameHost.start();
        NativePlugin plugin = NativePlugin.on("native-reply-google-getcode");
        // The purchase is owned before the SDK runs; its token is returned so the server records
        // can be checked.
        String token = ownOutsideTheSdk(host, "10001.monthcard");
        // Counted before login, so the upload caused by this test's login is counted exactly once.
        int refers = server.requests(REFER).size();

        host.send(pay("google-getcode", "{}"));
        Action code = plugin.last("native-reply-google-getcode");
        assertEquals("id-token-" + host.activity.getPackageName(), code.extra.get("idToken"));
        assertEquals(0, code(host, "google-getcode"));
        // By the time google-getcode has replied, the earlier purchase is no longer owned and its
        // token has reached the server.
        assertTrue(BillingClient.owned().isEmpty());
        assertTrue(server.purchaseTokens().contains(token));

        host.send(LOGIN);
        assertEquals(refers + 1, server.requests(REFER).size());
        // The body of the one new referrer request carries the install source.
        assertTrue(server.requests(REFER).get(refers).contains("utm_source=google-play"));
    }

    /** A purchase left owned by an earlier session: bought straight from the billing stand-in. */
    private static String ownOutsideTheSdk(GameHost host, String sku) {
        // Turned on only for this purchase and off again afterwards, so the SDK call under test
        // starts unpaid.
        BillingClient.testPaid = true;
        // A billing client separate from the SDK's, with a no-op listener, because the result is
        // read from owned() instead.
        BillingClient store = BillingClient.newBuilder(host.activity).setListener((r, p) -> { }).build();
        // Query and billing launch are both asynchronous; nothing is owned until settle() runs the
        // queued callbacks.
        store.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType("inapp").build())).build(),
                (r, list) -> store.launchBillingFlow(host.activity, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams
                                .newBuilder().setProductDetails(list.get(0)).build())).build()));
        host.settle();
        BillingClient.testPaid = false;
        // Exactly one owned purchase is expected, so anything left owned earlier in the test fails
        // here.
        assertEquals(1, BillingClient.owned().size());
        return BillingClient.owned().get(0).getPurchaseToken();
    }
}
