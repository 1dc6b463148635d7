/*
 * Connects a game SDK's action bus to Google services: Google sign-in for an ID token, Play
 * Billing one-time purchases, the Play in-app review prompt, the Install Referrer, Firebase
 * Analytics events and a server translation request. A purchase runs as pay request,
 * product-details query, billing flow, purchases listener, server upload of the purchase token,
 * consume, then an AppsFlyer purchase event sent back as a native action. The "native-game-init"
 * action builds the sign-in options and the billing client that the later steps use, and
 * "native-user-login" reprocesses owned purchases and uploads the install referrer.
 * productDetailsMap is the shared price cache for pricing, verification and reporting, and
 * payAction ties asynchronous billing callbacks to the latest launched pay request.
 */
package com.lanbero.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanbero.gamesdk.common.ActionCallback;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.action.ActivityCallback;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.HTLog;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.request.api.PaySendConfigApi;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.google.request.api.GetGoodsIds;
import com.lanbero.google.request.api.TranslationApi;
import com.lanbero.google.request.api.UpGoogleReferenceApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as a singleton handler for nine SDK action names and as an activity callback; only
 * onActivityResult and onDestroy do work among the lifecycle hooks.
 */
public class GoogleActionResponse extends ActionResponse implements ActivityCallback {
    /**
     * Static and bound to the main looper, so it is shared by every instance; onDestroy nulls it,
     * after which scheduleReconnect can no longer post a delayed reconnect.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until "native-game-init" finds a Google client ID; sign-in requests made while it
     * is null are answered with error 10116.
     */
    private GoogleSignInOptions signInOptions = null;
    /**
     * Built in initBillingClient; until then queryProductDetails sends no query and
     * restorePurchases logs a connection error and returns.
     */
    private BillingClient billingClient = null;
    /**
     * True from the moment a reconnect is posted until the next onBillingSetupFinished, so several
     * disconnect events queue at most one reconnect.
     */
    private boolean reconnectScheduled = false;
    /**
     * Counts billing connection attempts: connectBilling adds one each time, while a successful
     * setup and each new pay request reset it to zero.
     */
    private int retryCount = 0;
    /**
     * With the check "retryCount > maxRetryCount", the initial connection plus five delayed
     * reconnects can be made (counts 1 to 6) before scheduling stops.
     */
    private final int maxRetryCount = 5;
    /**
     * The latest "native-google-getcode" request; its tag and extras are echoed in the sign-in
     * reply from onActivityResult.
     */
    private Action loginAction = null;
    /**
     * Set only after launchBillingFlow succeeds, so purchase updates, upload logs and the
     * AppsFlyer order id refer to the most recently launched pay request.
     */
    private Action payAction = null;
    /**
     * Product id to Play product details; entries are added or overwritten by each successful
     * query and never removed here, so it grows across price loads and payments.
     */
    private Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Receives every purchase update from the billing client and turns it into a
     * "native-google-pay-reply" success or failure for payAction.
     */
    private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
            try {
                // A result of OK carries the purchase list; each purchased item is acknowledged to
                // the game first and then verified with the server and consumed.
                if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        // Items that are not PURCHASED report their purchase state as the error
                        // code; a state of 2 is labelled PENDING and any other state OTHER ERROR.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            String orderId = purchase.getOrderId();
                            replyPaySuccess(payAction,orderId);
                            handlePurchase(purchase);
                        } else {
                            replyPayFailure(payAction,
                                    purchase.getPurchaseState(), payAction.tag,
                                    2 == purchase.getPurchaseState() ? "PENDING" : "OTHER ERROR"
                                    , purchase.getOrderId());
                        }
                    }
                } else if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED) {
                    // A user cancel is reported with code 10131 and the localized cancel text,
                    // with no Google order id.
                    replyPayFailure(payAction,
                            10131, payAction.tag,
                            StrUtils.getString(AppSDK.getInstance().actContext, R.string.user_cancle), "");
                } else {
                    // Any other billing code is reported as 10127 with the billing code appended
                    // to the text, e.g. "…" + 7 for ITEM_ALREADY_OWNED.
                    replyPayFailure(payAction,
                            10127, payAction.tag,
                            StrUtils.getString(AppSDK.getInstance().actContext, R.string.other_error) + billingResult.getResponseCode(), "");
                    // When the item is already owned, the owned purchases are queried so the
                    // earlier purchase can still be uploaded and consumed.
                    if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        restorePurchases();
                    }
                }
            } catch (Exception e) {
                // Exceptions thrown while replying are turned into a 10127 failure when there is a
                // pay request to answer.
                if (payAction != null) {
                    replyPayFailure(payAction,
                            10127, payAction.tag, "ErrorMessage" + e.getMessage(), "");
                }
            }
        }
    };

    public GoogleActionResponse() throws SingletonException {
        super();
    }

    /**
     * Returns the registered singleton from the base class, or null when the base lookup throws.
     */
    public static GoogleActionResponse getInstance() {
        try {
            return getInstance(GoogleActionResponse.class);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onAction(Action action) {
        // Handles the non-native actions; pricing and review are skipped, with no reply, when
        // "googlePay" is not in the configured pay list.
        switch (action.action) {
            case "sdk-get-pay-currency":
                if (AppSDK.getInstance().getPayConfig().getPayList().contains("googlePay")) {
                    loadProductPrices(action);
                }
                break;
            case "show-inapp-comment":
                if (AppSDK.getInstance().getPayConfig().getPayList().contains("googlePay")) {
                    requestInAppReview(action);
                }
                break;
            case "report_af_log_post":
                reportAfLog(action);
                break;
            case "sdk-translation":
                translation(action);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10016 is the request code passed to startActivityForResult by "native-google-getcode",
        // so only that sign-in result is processed here.
        if (requestCode == 10016) {
            HashMap<String, Object> extra = new HashMap<>();
            // The request's extras are copied into every reply so the caller gets back what it
            // sent with the sign-in request.
            if (loginAction != null && loginAction.extra != null) {
                extra.putAll(loginAction.extra);
            }
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch block.
            Task<GoogleSignInAccount> googleTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = googleTask.getResult(ApiException.class);
                // A sign-in counts as successful only with a non-empty ID token; the Google user
                // id and display name are sent alongside it.
                if (account != null && !TextUtils.isEmpty(account.getIdToken())) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("idToken", account.getIdToken());
                    map.put("googleUserId", account.getId());
                    map.put("googleUserName", account.getDisplayName());
                    map.putAll(extra);
                    // Without a stored request the reply still goes out, using tag 0.
                    if (loginAction != null) {
                        replyActionNativeSuccess("native-reply-google-getcode", loginAction.getTag(), map);
                    } else {
                        replyActionNativeSuccess("native-reply-google-getcode", 0, map);
                    }
                    // 退出登录
                    if ((AppSDK.getInstance().getActContext() != null) && (signInOptions != null)) {
                        // The local Google session is signed out once the token has been handed
                        // on.
                        GoogleSignIn.getClient(AppSDK.getInstance().getActContext(), signInOptions).signOut();
                    }
                } else {
                    // An account without an ID token gets error 10116, tagged with the request's
                    // tag or 0.
                    replyActionErrorToNative("native-reply-google-getcode", loginAction != null ? loginAction.getTag() : 0, 10116, StrUtils.getString(AppSDK.getInstance().actContext, R.string.google_login_error), extra);
                }
            } catch (ApiException e) {
                // The failure reply here is sent only when a request is stored, unlike the
                // empty-token branch above, which falls back to tag 0.
                if (loginAction != null) {
                    replyActionErrorToNative("native-reply-google-getcode", loginAction.getTag(), 10116, StrUtils.getString(AppSDK.getInstance().actContext, R.string.google_login_error) + ":" + e.getMessage(), extra);
                }
            }
        }
    }

    @Override
    public void onNativeAction(Action action) {
        switch (action.action) {
            case "native-game-init":
                // The sign-in options request an ID token for the configured client ID plus the
                // email address; without a client ID sign-in stays unavailable and error 10115 is
                // returned.
                if (AppSDK.getInstance().getAppSDKConfig().GoogleClientID != null) {
                    signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(AppSDK.getInstance().getAppSDKConfig().GoogleClientID)
                            .requestEmail()
                            .build();
                } else {
                    replyActionError(action.action, action.getTag(), 10115, StrUtils.getString(10115));
                }
                // Billing is set up whether or not a Google client ID exists.
                initBillingClient();
                break;
            case "native-user-login":
                // On login, owned but unconsumed purchases are reprocessed, and the install
                // referrer is uploaded if that has not succeeded yet.
                if (AppSDK.getInstance().getPayConfig().getPayList().contains("googlePay")) {
                    restorePurchases();
                }
                fetchInstallReferrer();
                break;
            case "native-google-getcode":
                // Stored before any check so onActivityResult and the failure reply below can use
                // its tag and extras.
                loginAction = action;
                if (signInOptions != null) {
                    GoogleSignInClient signInClient = GoogleSignIn.getClient(AppSDK.getInstance().getActContext(), signInOptions);
                    Intent signInIntent = signInClient.getSignInIntent();
                    // The result comes back through onActivityResult with request code 10016.
                    AppSDK.getInstance().getActContext().startActivityForResult(signInIntent, 10016);
                } else {
                    // Without sign-in options the request fails at once with 10116 and its own
                    // extras.
                    replyActionErrorToNative("native-reply-google-getcode", loginAction.getTag(), 10116, StrUtils.getString(AppSDK.getInstance().actContext, R.string.google_login_error), loginAction.extra);
                }
                break;
            case "native-google-pay-req":
                // Payment starts on the UI thread because the billing flow is launched from the
                // activity.
                AppSDK.getInstance().actContext.runOnUiThread(() -> {
                    startPay(action);
                });
                break;
            case "native-google-support-req":
                // Answers the support query with a plain success and tag 0.
                replyActionNativeSuccess("native-google-support-reply", 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume(Activity act) {

    }

    @Override
    public void onPause(Activity act) {

    }

    @Override
    public void onDestroy() {
        try {
            // Dropping queued callbacks cancels any pending billing reconnect; nulling the static
            // handler stops later reconnect scheduling in this process.
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }

    /**
     * Registers the same singleton instance under all nine action names that onAction and
     * onNativeAction switch on.
     */
    @Override
    public void registerAction() {
        GoogleActionResponse response = getInstance();
        ActionCenter.getInstance().addAction("native-game-init", response);
        ActionCenter.getInstance().addAction("native-google-support-req", response);
        ActionCenter.getInstance().addAction("native-google-getcode", response);
        ActionCenter.getInstance().addAction("native-user-login", response);
        ActionCenter.getInstance().addAction("native-google-pay-req", response);
        ActionCenter.getInstance().addAction("sdk-get-pay-currency", response);
        ActionCenter.getInstance().addAction("show-inapp-comment", response);
        ActionCenter.getInstance().addAction("sdk-translation", response);
        ActionCenter.getInstance().addAction("report_af_log_post", response);
    }

    /**
     * Runs the translation request on the UI thread.
     */
    public void translation(Action action) {
        AppSDK.getInstance().actContext.runOnUiThread(() -> requestTranslation(action));
    }

    private void startPay(Action action) {
        // Each pay request gets a fresh budget of billing reconnect attempts.
        retryCount = 0;
        logPayEvent(HTLogUtils.HTEventPay_Step, action, "1", "");
        // A missing goodsId becomes "", which is then queried and, with no details found, fails in
        // launchPurchaseFlow with 10128.
        String goodsId = SafeMap.transformTo(action.extra, "goodsId", "");
        List<String> products = new ArrayList<>();
        products.add(goodsId);
        // Product details are fetched again even when cached; the callback runs whatever the query
        // result, so launchPurchaseFlow decides using the map.
        queryProductDetailsOnUi(products, (result) -> launchPurchaseFlow(goodsId, action, result));

    }

    private void requestTranslation(Action act) {
        // The request body holds gameId, target, text and token; missing extras are sent as empty
        // strings.
        JSONObject paramsObj = new JSONObject();
        try {
            String wordStr = SafeMap.transformTo(act.extra, "text", "");
            String token = SafeMap.transformTo(act.extra, "token", "");
            String target = SafeMap.transformTo(act.extra, "target", "");
            paramsObj.put("gameId", AppSDK.getInstance().getAppSDKConfig().mComGameID);
            paramsObj.put("target", target);
            paramsObj.put("text", wordStr);
            paramsObj.put("token", token);
        } catch (Exception e) {
        }
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(new TranslationApi())
                .body(paramsObj.toString())
                .request(new OnHttpListener<HttpData<String>>() {

                    @Override
                    public void onSucceed(final HttpData<String> data) {
                        // Success needs non-empty data and error code 0 in the response meta.
                        if (data != null && !TextUtils.isEmpty(data.getData())
                                && data.getMeta() != null && data.getMeta().getErrCode() == 0) {
                            // The translated text replaces the caller's "text" extra in Base64
                            // form, and the same action is replied with an OK meta.
                            act.extra.put("text", Utils.encodeBase64(data.getData()));
                            act.meta = new Action.ActionMeta(0, "");
                            replyAction(act);
                        } else if (data.getMeta() != null) {
                            replyActionError(act.action, act.tag, data.getMeta().getErrCode(), data.getMeta().getMessage());
                        } else {
                            replyActionError(act.action, act.tag, -1201, "meta null");
                        }
                    }

                    @Override
                    public void onFail(final Exception e) {
                        // Transport failures are reported as -1200 with the exception text.
                        replyActionError(act.action, act.tag, -1200, e.toString());
                    }
                });
    }

    /**
     * Sends a game-supplied event to Firebase; an action without extras sends nothing.
     */
    private void reportAfLog(Action action) {
        Map<String, Object> params = action.extra;
        HTLog log = new HTLog();
        if (params != null) {
            log.eventName = SafeMap.transformTo(params, "eventName", "");
            log.extra = SafeMap.transformTo(params, "extra", new HashMap<String, Object>());
            //有些事件只能调用一次
            if (log.eventName.contains("once")) {
                // The guard key is "firebase" plus the event name, so an event named
                // "tutorial_once" is sent only while "firebasetutorial_once" is unset, and the
                // flag is set before sending.
                if (Utils.getAFBoolean("firebase" + log.eventName, false)) {
                    return;
                } else {
                    Utils.putAFBoolean("firebase" + log.eventName, true);
                }
            }
            logFirebaseEvent(log);
        }
    }

    /**
     * Wraps queryProductDetails so the billing query is started from the UI thread.
     */
    private void queryProductDetailsOnUi(List<String> products, ActionCallback actionCallback) {
        AppSDK.getInstance().actContext.runOnUiThread(() -> queryProductDetails(products, actionCallback));
    }

    private void reportAppsFlyerPurchase(Purchase purchase) {
        HTLog log = new HTLog();
        // The SDK order id comes from the latest launched pay request, or "" when none has been
        // launched yet.
        String sdkOrderId = payAction == null ? "" : SafeMap.transformTo(payAction.extra, "orderId", "");//获取游戏订单id
        log.eventName = "af_purchase";
        Map<String, Object> params = new HashMap<>();
        params.put("sdk_order_id", sdkOrderId);
        // Only the first product of the purchase is looked up; without cached details the event
        // goes out with just sdk_order_id.
        String skuId = purchase.getProducts().get(0);
        ProductDetails productDetails = productDetailsMap.get(skuId);
        if (productDetails != null) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            // Play gives prices in micros, so 4990000 becomes 4.99; 1234567 becomes 1.234567 and
            // rounds half-up to 1.23.
            double skuPrice = offerDetails.getPriceAmountMicros() / 1000000.0;
            double financialPrice = new BigDecimal(skuPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            params.put("sdk_real_price", financialPrice);
            params.put("sdk_real_currency_code", offerDetails.getPriceCurrencyCode());
            //af上需要的参数
            params.put("af_currency", offerDetails.getPriceCurrencyCode());
            params.put("af_revenue", financialPrice);
        }
        log.extra = params;
        Map<String, Object> map = new HashMap<>();
        map.put("log", log);
        // The event is not logged here but handed to the native side as "native-htlog-appsFlyer"
        // with tag 0.
        replyActionToNative("native-htlog-appsFlyer", 0, map);
    }

    private void launchPurchaseFlow(String skuId, Action action, Action purchaseQueryAction) {
        ProductDetails productDetails = productDetailsMap.get(skuId);
        // Uses the details cached by the query started in startPay; step "2" marks that the
        // product was found.
        if (productDetails != null) {
            logPayEvent(HTLogUtils.HTEventPay_Step, action, "2", "");
            launchBillingFlow(action, productDetails);
        } else {
            // An unknown product fails with 10128 and the product id appended to the text.
            replyPayFailure(action,
                    10128, action.tag, "no local message" + skuId, "");
        }

        //未就绪时重新连接billing
        if (!billingClient.isReady()) {
            // After a purchase attempt, a client that is not ready is reconnected, passing the
            // action so the setup result is logged as a pay reconnect.
            connectBilling(action);
        }
    }


    private void initBillingClient() {
        // Pending purchases are enabled and all purchase updates go to purchasesListener; the
        // first connection is made with no action, so its result is not logged.
        billingClient = BillingClient.newBuilder(AppSDK.getInstance().getActContext())
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();
        //连接billing
        connectBilling(null);
    }


    /**
     * Uploads the purchase for server verification once its product details are known, fetching
     * them first when they are not cached.
     */
    private void handlePurchase(Purchase purchase) {
        try {
            String sku = purchase.getProducts().get(0);
            // Cached details let verifyPurchase add the price and currency to the upload.
            if (productDetailsMap.containsKey(sku)) {
                verifyPurchase(purchase);
            } else {
                //仍然要尝试去获取本地化数据
                logPayEvent(HTLogUtils.HTEventPay_Step_UpLoad, null, "没有本地化数据,去请求本地化数据", purchase.getOrderId());
                List<String> products = new ArrayList<>();
                products.add(sku);
                // verifyPurchase runs after the query whether or not it found details; if it did
                // not, the upload lacks price fields.
                queryProductDetailsOnUi(products, (result) -> verifyPurchase(purchase));
            }
        } catch (Exception e) {
            logPayEvent("paysuccess", null, "异常:1" + e.toString(), "");
        }


    }


    /**
     * 通知安卓游戏后台支付成功
     */
    private void replyPaySuccess(Action act, String gOrderId) {
        // Tells the game the pay request succeeded, using its tag, then logs the Google order id.
        replyActionNativeSuccess("native-google-pay-reply", act.tag);
        logPayEvent("paysuccess", act, "支付成功", gOrderId);
    }


    /**
     * Queries one-time ("inapp") product details for the given ids, merges them into
     * productDetailsMap and then calls the callback with null.
     */
    private void queryProductDetails(List<String> productList, ActionCallback actionCallback) {
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String productId : productList) {
            list.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType("inapp")
                    .build());
        }
        logPayEvent("requestLocal", null, "第一个的商品id=" + getFirstProductId(productList), "");
        ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // check billingResult
                // process returned productDetailsList
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The map is recreated if something has set it to null.
                    if (productDetailsMap == null) {
                        productDetailsMap = new HashMap<>();
                    }
                    // An empty result keeps older cache entries and only logs the first requested
                    // id.
                    if (productDetailsList != null && productDetailsList.size() > 0) {
                        for (ProductDetails productDetails : productDetailsList) {
                            productDetailsMap.put(productDetails.getProductId(), productDetails);
                        }
                    } else {
                        logPayEvent("requestLocal", null, "请求本地化数据结果=" + getFirstProductId(productList) + "空数据", "");
                    }
                } else {
                    logPayEvent("requestLocal", null, "请求本地化" + getFirstProductId(productList) + "失败错误码是" + billingResult.getResponseCode(), "");
                }
                // The callback runs after success, empty data and errors alike, so callers check
                // productDetailsMap instead of a result value.
                if (actionCallback != null) {
                    actionCallback.onActionCallback(null);
                }
            }
        };
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(list)
                        .build();
        // Without a billing client no query is sent and the callback never runs.
        if (billingClient != null) {
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
        }


    }

    /**
     * Returns the first id for log text, or "" for a null or empty list.
     */
    private String getFirstProductId(List<String> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        return list.get(0);
    }

    /**
     * 获取当前商品价钱,并组装金额数据和货币类型
     */
    private void loadProductPrices(Action action) {
        //开关：是否使用缓存
        boolean isUseCache = SafeMap.transformTo(action.extra, "isUseCache", false);
        // With the cache switch on, the stored price map is replied directly and the network path
        // is skipped.
        if (isUseCache) {
            logPayEvent("requestLocal", null, "请求缓存的本地化数据", "");
            String localMessage = Utils.getStorePreString("localProductMessage");
            if (!TextUtils.isEmpty(localMessage)) {
                try {
                    JSONObject jsonObject = new JSONObject(localMessage);
                    Map<String, Object> tempMap = Utils.jsonObjToMap(jsonObject);
                    // The map written by the network path holds "currency" plus one entry per
                    // goods name, so a map with a single entry is not used.
                    if (tempMap != null && tempMap.size() > 1) {
                        action.meta = new Action.ActionMeta(0, "");
                        action.extra.putAll(tempMap);
                        replyAction(action);
                        Log.d("getProductMessage", "Cache");
                        return;
                    }
                } catch (Exception e) {
                }
            } else {
                Log.d("getProductMessage", "localMessage is null ");
            }
            logPayEvent("requestLocal", null, "local_empty", "");
        } else {
            Log.d("getProductMessage", "isUseCache is false ");
        }
        //重新调用接口获取新的
        logPayEvent("requestLocal", null, "local_Net", "");
        // The reply starts as just currency "USD" with an OK meta, which is what the caller gets
        // when the server or Play query yields nothing.
        action.extra = new HashMap<>();
        action.extra.put("currency", "USD");
        action.meta = new Action.ActionMeta(0, "");
        EasyHttp.get(AppSDK.getInstance().getActivityLifecycle())
                .api(new GetGoodsIds())
                .request(new OnHttpListener<HttpData<Map<String, String[]>>>() {
                    @Override
                    public void onSucceed(final HttpData<Map<String, String[]>> data) {
                        // The server maps each Play product id to the goods names that share its
                        // price.
                        if (data.getMeta().getErrCode() == 0) {
                            Map<String, String[]> validIdMap = data.getData();
                            List<String> products = new ArrayList<>();
                            // Every product id from the server is collected for one details query.
                            for (Map.Entry<String, String[]> sku : validIdMap.entrySet()) {
                                products.add(sku.getKey());
                            }
                            logPayEvent("requestLocal", null, "local_Net platform_size " + products.size(), "");
                            // Once the query finishes, prices are read from the shared cache
                            // instead of from the callback argument.
                            queryProductDetailsOnUi(products, new ActionCallback() {
                                @Override
                                public void onActionCallback(Action result) {
                                    // productDetailsMap may also hold products from earlier
                                    // queries, so it is iterated in full and those missing from
                                    // the goods list are skipped.
                                    if (productDetailsMap.size() > 0) {
                                        // The reported currency is that of the last product
                                        // handled; with no matching product it stays "USD".
                                        String currency = "USD";
                                        for (Map.Entry<String, ProductDetails> sku : productDetailsMap.entrySet()) {
                                            if (!validIdMap.containsKey(sku.getKey())) continue;
                                            ProductDetails productDetails = sku.getValue();
                                            String priceText = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                            currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                            String goodsName = sku.getKey();
                                            // 把价格写到服务器返回的该商品对应的所有名字上
                                            for (int i = 0; i < products.size(); i++) {
                                                // For {"gem_100": ["pack_a","pack_b"]} and a
                                                // formatted price "$0.99", both pack_a and pack_b
                                                // get "$0.99"; the outer loop writes the same
                                                // entries once per product in the list.
                                                String[] goodsNameArray = validIdMap.get(goodsName);
                                                for (int j = 0; j < goodsNameArray.length; j++) {
                                                    action.extra.put(goodsNameArray[j], priceText);
                                                }
                                            }
                                        }
                                        // The map is saved for later cache reads only when the
                                        // cache held at least one product, and it is saved whether
                                        // or not any product matched the server list.
                                        action.extra.put("currency", currency);
                                        //只在得到真实数据的时候进行缓存
                                        Utils.putStorePreString("localProductMessage", Utils.mapToJson(action.extra));
                                    }
                                    // Replies in every case, carrying only the default currency
                                    // when no prices were added.
                                    replyAction(action);
                                }

                            });
                        } else {
                            // A non-zero server error code replies with the default "USD"-only
                            // map, as does a transport failure.
                            replyAction(action);
                        }

                    }

                    @Override
                    public void onFail(final Exception e) {
                        replyAction(action);
                    }
                });

    }

    private void connectBilling(Action action) {
        // Every attempt counts toward the reconnect limit checked in scheduleReconnect, whether or
        // not the client exists.
        retryCount++;
        if (billingClient != null) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect while a reconnect is already posted adds nothing; otherwise one
                    // reconnect is scheduled after 2 seconds.
                    if (reconnectScheduled) return;
                    reconnectScheduled = false;
                    // 当 Google Play 服务断开连接时会触发此方法
                    // 在这里执行重新连接逻辑
                    scheduleReconnect(null);
                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // A finished setup, good or bad, clears the flag so a later disconnect can
                    // schedule again.
                    reconnectScheduled = false;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Only a successful setup restores the full reconnect budget; a failed
                        // setup does not schedule a reconnect here.
                        retryCount = 0;
                        // 当 Google Play 客户端已成功连接并就绪时会触发此方法
                        if (action != null) {
                            logPayEvent("paysuccess", null, "支付重新链接成功", "");
                        }


                    } else {
                        // 当 Google Play 服务连接失败时会触发此方法
                        if (action != null) {
                            logPayEvent("payfail", null, "支付重新链失败", "");
                        }

                    }
                }
            });
        }

    }


    /**
     * 支付的时候使用
     */
    private void launchBillingFlow(Action action, ProductDetails productDetail) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetail)
                        .build()
        );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(SafeMap.transformTo(action.extra, "attach", ""))
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(AppSDK.getInstance().actContext, billingFlowParams);

        // If the flow cannot start, the billing code itself becomes the error code and payAction
        // is left unchanged.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            replyPayFailure(action, billingResult.getResponseCode(), action.tag,
                    "launchBillingFlowCode:" + billingResult.getResponseCode() + " ErrorMessage:" + billingResult.getDebugMessage(), "");
            return;
        }
        logPayEvent(HTLogUtils.HTEventPay_Step, action, "3", "");
        // Stored only after launch so the purchases listener answers this request.
        payAction = action;
    }


    /**
     * Posts one connectBilling after 2000 ms unless a reconnect is already posted, the limit is
     * passed or the handler was cleared by onDestroy.
     */
    private synchronized void scheduleReconnect(Action action) {
        // 设置一个标志表示是否已经安排了重连
        if (reconnectScheduled || retryCount > maxRetryCount) return;
        // Set before the handler check, so when the handler is gone the flag stays true and later
        // disconnects do not schedule until a setup finishes.
        reconnectScheduled = true;
        Handler handler = mainHandler;
        if (handler == null) return;
        // 延迟 2 秒后再次尝试连接
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectBilling(action);
            }
        }, 2000);
    }

    /**
     * Consumes the purchase token so the same item can be bought again and no longer shows up in
     * restorePurchases.
     */
    private void consumePurchase(Purchase purchase, boolean needTry) {
        //提交消耗订单
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // A successful consume is the point where the AppsFlyer purchase event is sent.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    logPayEvent("paysuccess", null, "消耗成功", purchase.getOrderId());
                    reportAppsFlyerPurchase(purchase);
                } else {
                    // A failed first consume is retried once through confirmPurchase with needTry
                    // false, so a second failure ends the chain without logging.
                    if (needTry) {
                        logPayEvent("paysuccess", null, "消耗失败", "");
                        confirmPurchase(purchase, false);
                    }
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Logs the start of consumption and runs the consume call on the UI thread.
     */
    private void confirmPurchase(Purchase purchase, boolean needTry) {
        logPayEvent("paysuccess", null, "开始消耗订单", (purchase != null) ? purchase.getOrderId() : "");
        AppSDK.getInstance().actContext.runOnUiThread(() -> consumePurchase(purchase, needTry));

    }

    private void verifyPurchase(Purchase purchase) {
        // Only PURCHASED purchases are uploaded; null or other states are logged as empty order
        // data.
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            JSONObject result = null;
            try {
                // The body is {"message":{"data":Base64(JSON)}}, where the JSON holds packageName
                // and oneTimeProductNotification with purchaseToken and sku.
                JSONObject messageObject = new JSONObject();
                JSONObject oneTimeProductNotification = new JSONObject();
                String sku = purchase.getProducts().get(0);
                oneTimeProductNotification.put("purchaseToken", purchase.getPurchaseToken());
                oneTimeProductNotification.put("sku", sku);
                messageObject.put("oneTimeProductNotification", oneTimeProductNotification);
                messageObject.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
                JSONObject data = new JSONObject();
                data.put("data", Utils.encodeBase64(messageObject.toString()));
                result = new JSONObject();
                result.put("message", data);
                // With cached details the body also carries currencyPrice, rounded as in the
                // AppsFlyer report, and the currency code under the key countryCode.
                ProductDetails productDetails = productDetailsMap.get(sku);
                if (productDetails != null) {
                    double skuPrice = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0;
                    double financialPrice = new BigDecimal(skuPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    result.put("currencyPrice", financialPrice);
                    result.put("countryCode", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
                logPayEvent(HTLogUtils.HTEventPay_Step_UpLoad, null, "拼接数据异常" + e.toString(), "");
            }
            // A JSON error before result was built skips the upload and logs the parse failure
            // instead.
            if (result != null) {
                logPayEvent(HTLogUtils.HTEventPay_Step_UpLoad, null, "start_upload_order", purchase.getOrderId());
                JSONObject finalResult = result;
                AppSDK.getInstance().actContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                                .api(new PaySendConfigApi())
                                .body(finalResult.toString())
                                .request(new OnHttpListener<HttpData<String>>() {

                                    @Override
                                    public void onSucceed(final HttpData<String> data) {
                                        if (data != null && data.getMeta() != null) {
                                            // Server error code 0 is the only case that leads to
                                            // consuming the purchase; other outcomes leave it
                                            // owned, so the next restorePurchases finds it again.
                                            if (data.getMeta().getErrCode() == 0) {
                                                logPayEvent(HTLogUtils.HTEventPay_Step_UpLoad, payAction, "uploadSuccess", purchase.getOrderId());
                                                confirmPurchase(purchase, true);
                                            } else {
                                                logPayEvent(HTLogUtils.HTEventPay_Step_UpLoad, payAction, "uploadError" + data.getMeta().getErrCode(), purchase.getOrderId());
                                            }
                                        } else {
                                            logPayEvent(HTLogUtils.HTEventPay_Step_UpLoad, payAction, "uploadError2", purchase.getOrderId());
                                        }
                                    }

                                    @Override
                                    public void onFail(final Exception e) {
                                        // A failed request is only logged, so the purchase also
                                        // stays owned.
                                        logPayEvent(HTLogUtils.HTEventPay_Step_UpLoad, payAction, "接口请求失败" + e.toString(), "");
                                    }
                                });
                    }
                });
            } else {
                logPayEvent(HTLogUtils.HTEventPay_Step_UpLoad, null, "上传数据解析异常", purchase.getOrderId());
            }
        } else {
            logPayEvent(HTLogUtils.HTEventPay_Step_UpLoad, null, "订单数据为空", "");
        }

    }

    /**
     * Builds one "sdk_c_pay" event: state and pay type always, order id and amount when the action
     * has extras, Google id and callback text only when non-empty.
     */
    private void logPayEvent(String payState, Action action, String callback, String googleId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pay_state", payState);
        // Amount and order id come from the action's "money" and "orderId" extras, defaulting to 0
        // and "".
        if (action != null && action.extra != null) {
            String orderId = SafeMap.transformTo(action.extra, "orderId", "");
            int money = SafeMap.transformTo(action.extra, "money", 0);
            map.put("order_id", orderId);
            map.put("pay_amount", money);
        }
        map.put("pay_type", "googlePay");
        if (!TextUtils.isEmpty(googleId)) {
            map.put("google_id", googleId);
        }
        if (!TextUtils.isEmpty(callback)) {
            map.put("pay_callback", callback);
        }
        HTLogUtils.htLogEvent("sdk_c_pay", map, null);
    }

    /**
     * 通知游戏后台支付失败
     */
    private void replyPayFailure(Action act, int resultCode, int tag, String resultMsg, String googleId) {
        // Replies the failure to the game under the given tag, then logs it with state "payfail"
        // and the message as callback text.
        replyActionErrorToNative("native-google-pay-reply", tag, resultCode, resultMsg);
        logPayEvent("payfail", act, resultMsg, googleId);
    }

    /**
     * Runs the referrer upload on the UI thread.
     */
    private void uploadReferrerOnUi(String referrer) {
        AppSDK.getInstance().actContext.runOnUiThread(() -> uploadReferrer(referrer));
    }

    private void uploadReferrer(String referrer) {
        // The body holds the raw referrer string, the stored unique id and the configured GameID.
        CombSdkInfo sdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("data", referrer);
            paramsObj.put("uniqueId", sdkInfo.getUniqueId());
            paramsObj.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        } catch (Exception e) {
        }
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(new UpGoogleReferenceApi())
                .body(paramsObj.toString())
                .request(new OnHttpListener<HttpData<String>>() {

                    @Override
                    public void onSucceed(final HttpData<String> data) {
                        // Only error code 0 sets "uploadRe", which makes fetchInstallReferrer skip
                        // later uploads; other results leave it unset, so the upload is retried on
                        // the next login.
                        if (data.getMeta().getErrCode() == 0) {
                            Utils.putPreBoolean("uploadRe", true);

                        }
                    }

                    @Override
                    public void onFail(final Exception e) {

                    }
                });
    }

    /**
     * 请求内购评论
     */
    private void requestInAppReview(Action action) {
        // The prompt is requested when the caller sends a non-empty "state" or when no prompt time
        // is stored yet (0); otherwise the action returns with no reply.
        Map<String, Object> extra = action.extra;
        if ((extra != null && !TextUtils.isEmpty(SafeMap.transformTo(extra, "state", "")))
                || Utils.getPreLong(Utils.COMMENT_KEY) == 0L) {
            // The current time is recorded before the flow starts, so a later request without
            // "state" is skipped.
            Utils.putPreLong(Utils.COMMENT_KEY, System.currentTimeMillis());
        } else {
            return;
        }
        ReviewManager manager = ReviewManagerFactory.create(AppSDK.getInstance().getActContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // Play's review flow is requested asynchronously and its result handled in
        // onReviewFlowResult.
        request.addOnCompleteListener(task -> {
            onReviewFlowResult(manager, action, task);
        });
    }

    private void onReviewFlowResult(ReviewManager manager, Action action, Task<ReviewInfo> task) {
        // The review sheet is shown only when the flow request succeeded.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            Task<Void> flow = manager.launchReviewFlow(AppSDK.getInstance().getActContext(), reviewInfo);
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    // The action is replied once the launched flow completes; the Play review API
                    // does not say whether a review was left.
                    replyAction(action);
                }
            });
        } else {
            // A failed flow request still replies so the caller is not left waiting.
            replyAction(action);
        }
    }

    private void fetchInstallReferrer() {
        // Once the referrer has been accepted by the server nothing more is done.
        boolean isUploadRefer = Utils.getPreBoolean("uploadRe", false);
        if (isUploadRefer) {
            return;
        }
        // A referrer stored by an earlier connection is uploaded again without reconnecting to the
        // referrer service.
        String refer = Utils.getPreString("refer");
        if (!TextUtils.isEmpty(refer)) {
            uploadReferrerOnUi(refer);
            return;
        }
        // The referrer string is read once, cached under "refer" and then uploaded.
        InstallReferrerClient referrerClient =
                InstallReferrerClient.newBuilder(AppSDK.getInstance().getActContext()).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only an OK response reads the referrer; other response codes fall through and
                // just close the connection.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            Utils.putPreString("refer", referrerUrl);
                            uploadReferrerOnUi(referrerUrl);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // The connection is ended after any response code.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });
    }

    private void restorePurchases() {
        // Needs the activity context and a built billing client; otherwise the attempt is only
        // logged.
        if (AppSDK.getInstance().actContext == null || billingClient == null) {
            logPayEvent("requestOwn", null, "sever connect error", "");
            return;
        }
        PurchasesResponseListener listener =
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                        // An empty list logs the billing code and debug message instead.
                        if (list != null && list.size() > 0) {
                            logPayEvent("requestOwn", null, "查询到" + list.size() + "笔订单", "");
                            for (Purchase purchase : list) {
                                // Each purchased item goes through handlePurchase, that is, server
                                // upload and consume; pending or other states are only logged.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    logPayEvent("requestOwn", null, "查询到" + purchase.getProducts().get(0), purchase.getOrderId());
                                    handlePurchase(purchase);
                                } else {
                                    logPayEvent("requestOwn", null, "查询到订单" + purchase.getOrderId() + "但是订单状态是" + purchase.getPurchaseState(), purchase.getOrderId());
                                }
                            }
                        } else {
                            logPayEvent("requestOwn", null, "own" + billingResult.getResponseCode() + ":" + billingResult.getDebugMessage(), "");
                        }

                    }
                };

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), listener
        );
    }

    private void logFirebaseEvent(HTLog log) {
        // Events without a name are dropped.
        if (log == null || TextUtils.isEmpty(log.eventName)) {
            return;
        }
        if (log.extra == null) {
            log.extra = new HashMap<>();
        }
        // The stored unique id is added when available and the game id every time.
        CombSdkInfo sdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        if (sdkInfo != null) {
            log.extra.put("sdk_unique_id", sdkInfo.getUniqueId());
        }
        log.extra.put("sdk_com_gameId", AppSDK.getInstance().getAppSDKConfig().mComGameID);
        Bundle params = new Bundle();
        // Only Integer, Float, Double, Long and String values reach the Bundle; values of any
        // other type, such as booleans or nested maps, are left out.
        for (Map.Entry<String, Object> entry : log.extra.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                params.putInt(entry.getKey(), (Integer) entry.getValue());
            } else if (value instanceof Float) {
                params.putFloat(entry.getKey(), (Float) entry.getValue());
            } else if (value instanceof Double) {
                params.putDouble(entry.getKey(), (Double) entry.getValue());
            } else if (value instanceof Long) {
                params.putLong(entry.getKey(), (Long) entry.getValue());
            } else if (value instanceof String) {
                params.putString(entry.getKey(), (String) entry.getValue());
            }


        }
        // Sends the event through Firebase Analytics with the activity as context.
        FirebaseAnalytics.getInstance(AppSDK.getInstance().actContext).logEvent(log.eventName, params);
    }
}
