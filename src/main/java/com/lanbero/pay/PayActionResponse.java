/*
 * Handles the game's payment requests and sends each one to the right native payment path. Only
 * one request may be in flight, and it is held in pendingAction. show-pay-dialog checks the stored
 * user, validates the order data and creates a server order by HTTP. It then forwards a native
 * Google or One Store request built from the server's reply. ali-pay, wx-pay and paypal-pay are
 * renamed and sent straight to native handlers. Native replies come back through onNativeAction,
 * which restores the original request name and tag, dismisses any dialog and clears pendingAction.
 * Every outcome logs an sdk_c_pay analytics event.
 */
package com.lanbero.pay;

import android.app.Dialog;
import android.text.TextUtils;

import com.alipay.pay.order.PayOrderRequest;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.GooglePayInfo;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.OneStorePayInfo;
import com.lanbero.gamesdk.common.beans.PayOrderData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The shared instance is bound to its action names in registerAction, and ActionCenter delivers
 * both game-side requests and native replies to it.
 */
public class PayActionResponse extends ActionResponse {
    private static final String TAG = "PayActionResponse";
    /**
     * This holds the single request in flight; while it is non-null, new pay requests are rejected
     * with code 10083. It is cleared when a native reply is handled or when validation fails, and
     * volatile makes each write visible to threads that read it later.
     */
    private volatile Action pendingAction = null;
    /**
     * When set, this dialog is dismissed by most native reply cases and by native-pay-finish.
     */
    private Dialog payDialog = null;
    /**
     * This is read through getPayType for the pay_type field of order events, and logPayEvent
     * omits that field when the value is empty.
     */
    private String payType = "";

    /**
     * The constructor is declared to throw SingletonException; other code reaches the instance
     * through getInstance.
     */
    public PayActionResponse() throws ActionResponse.SingletonException {}

    /**
     * Any exception from the base-class lookup is swallowed and turns into a null return, so
     * callers such as registerAction can receive null.
     */
    public static PayActionResponse getInstance() {
        try {
            return ActionResponse.getInstance(PayActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onAction(Action act) {
        switch (act.action) {
            case "show-pay-dialog":
                if (pendingAction != null) {
                    replyActionError("show-pay-dialog", act.getTag(), 10083, StrUtils.getString(10083));
                    logPayResult("sdkfail", act,StrUtils.getString(10083));
                    return;
                }
                pendingAction = act;
                // Unlike the direct pay kinds, show-pay-dialog goes through the user check and
                // server order creation instead of being dispatched to native at once.
                checkUserAndStartPay(act);

                break;
            case "ali-pay":
                if (pendingAction != null) {
                    replyActionError("ali-pay", act.getTag(), 10083, StrUtils.getString(10083));
                    logPayFailure("aliPay",act);
                    return;
                }
                pendingAction = act;
                // A renamed copy goes native, so pendingAction.action stays "ali-pay" for reply
                // routing.
                ActionCenter.getInstance().dispatchActionToNatvieResponses(new Action("native-alipay-req", act.tag, act.extra));
                break;
            case "wx-pay":
                if (pendingAction != null) {
                    replyActionError("wx-pay", act.getTag(), 10083, StrUtils.getString(10083));
                    logPayFailure("wxPay",act);
                    return;
                }
                pendingAction = act;
                // The native handler answers with native-wechat-pay-reply, and that case copies
                // pendingAction's name and tag back onto the reply.
                ActionCenter.getInstance().dispatchActionToNatvieResponses(new Action("native-wechat-pay-req", act.tag, act.extra));
                break;
            case "paypal-pay":
                if (pendingAction != null) {
                    replyActionError("paypal-pay", act.getTag(), 10083, StrUtils.getString(10083));
                    logPayFailure("paypal", act);
                    return;
                }
                pendingAction = act;
                ActionCenter.getInstance().dispatchActionToNatvieResponses(new Action("native-paypal-pay-req", act.tag, act.extra));
                break;
            default:
                break;
        }
    }

    @Override
    public void onNativeAction(Action act) {
        Log.d(TAG, "NativeActionResult=" + Utils.objectToJson(act));
        switch (act.action) {
            case "native-pay-finish":
                // native-pay-finish only closes the dialog and leaves pendingAction as it is.
                if (payDialog != null) {
                    payDialog.dismiss();
                }
                break;
            case "native-alipay-reply":
                if (pendingAction != null) {
                    // For show-pay-dialog the native act is replied with only its name changed, so
                    // its tag and meta come from the native side. For ali-pay and wx-pay a new
                    // reply is built from the pending tag and the native extra. Any other pending
                    // name gets no reply but is still cleared below.
                    if (pendingAction.action.equals("show-pay-dialog")) {
                        act.action = "show-pay-dialog";
                        replyAction(act);
                    } else if (pendingAction.action.equals("ali-pay")) {
                        replyAction("ali-pay", pendingAction.getTag(), act.extra);
                    } else if (pendingAction.action.equals("wx-pay")) {
                        replyAction("wx-pay", pendingAction.getTag(), act.extra);
                    }
                }
                if (payDialog != null) {
                    payDialog.dismiss();
                }
                // This runs even when no branch replied, so a stale request never blocks later
                // ones.
                pendingAction = null;
                break;
            case "native-wechat-pay-reply":
                if (pendingAction != null) {
                    // The WeChat reply takes the pending name as it is, whichever request started
                    // it.
                    act.action = pendingAction.action;
                    act.tag = pendingAction.getTag();
                    replyAction(act);
                }
                if (payDialog != null) {
                    payDialog.dismiss();
                }
                pendingAction = null;
                break;
            case "native-paypal-pay-reply":
                if (pendingAction != null) {
                    if (pendingAction.action.equals("show-pay-dialog")) {
                        act.action = "show-pay-dialog";
                        replyAction(act);
                    } else if (pendingAction.action.equals("paypal-pay")) {
                        replyAction("paypal-pay", pendingAction.getTag(), act.extra);
                    }
                }
                if (payDialog != null) {
                    payDialog.dismiss();
                }
                pendingAction = null;
                break;
            case "native-pay-real-auth-reply":
                if (pendingAction != null) {
                    // The real-auth reply always goes out as show-pay-dialog, with tag 0 when
                    // nothing is pending. This case does not dismiss the dialog.
                    act.action = "show-pay-dialog";
                    act.tag = pendingAction.getTag();
                    replyAction(act);
                } else {
                    act.action = "show-pay-dialog";
                    act.tag = 0;
                    replyAction(act);
                }
                pendingAction = null;
                break;
            case "native-create-pay-reply":
                if (pendingAction != null) {
                    // Replies built by requestPayOrder already carry the pending tag, so the
                    // show-pay-dialog branch only renames them. Other pending kinds get both name
                    // and tag restored.
                    if (pendingAction.action.equals("show-pay-dialog")) {
                        act.action = "show-pay-dialog";
                        replyAction(act);
                    } else {
                        act.action = pendingAction.action;
                        act.tag = pendingAction.getTag();
                        replyAction(act);
                    }
                }
                if (payDialog != null) {
                    payDialog.dismiss();
                }
                pendingAction = null;
                break;
            case "native-google-pay-reply":
            case "native-one-store-pay-reply":
                // Google and One Store replies share one branch. A pending google-pay or
                // one-store-pay gets a new reply from the pending tag and the native extra.
                if (pendingAction != null) {
                    if (pendingAction.action.equals("show-pay-dialog")) {
                        act.action = "show-pay-dialog";
                        replyAction(act);
                    } else if (pendingAction.action.equals("google-pay") || pendingAction.action.equals("one-store-pay")){
                        replyAction(pendingAction.action, pendingAction.getTag(), act.extra);
                    }
                }
                if (payDialog != null) {
                    payDialog.dismiss();
                }
                pendingAction = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void registerAction() {
        PayActionResponse i = PayActionResponse.getInstance();
        ActionCenter.getInstance().addAction("wx-pay", i);
        ActionCenter.getInstance().addAction("ali-pay", i);
        ActionCenter.getInstance().addAction("show-pay-dialog", i);
        ActionCenter.getInstance().addAction("paypal-pay", i);
        ActionCenter.getInstance().addAction("oppo-pay", i);
        ActionCenter.getInstance().addAction("vivo-pay", i);
        ActionCenter.getInstance().addAction("xiaomi-pay", i);
        ActionCenter.getInstance().addAction("native-wechat-pay-reply", i);
        ActionCenter.getInstance().addAction("native-pay-finish", i);
        ActionCenter.getInstance().addAction("native-alipay-reply", i);
        ActionCenter.getInstance().addAction("native-pay-real-auth-reply", i);
        ActionCenter.getInstance().addAction("native-paypal-pay-req", i);
        ActionCenter.getInstance().addAction("native-paypal-pay-reply", i);
        ActionCenter.getInstance().addAction("native-create-pay-reply", i);
        ActionCenter.getInstance().addAction("native-oppo-pay-reply", i);
        ActionCenter.getInstance().addAction("native-vivo-pay-reply", i);
        ActionCenter.getInstance().addAction("native-xiaomi-pay-reply", i);

        ActionCenter.getInstance().addAction("native-google-pay-reply", i);
        ActionCenter.getInstance().addAction("one-store", i);
        ActionCenter.getInstance().addAction("native-one-store-pay-reply", i);


    }


    /**
     * Builds one sdk_c_pay event; a null orderId becomes "", and type or callBack are left out
     * when null or empty. For example, ("orderfail", "", null, 600, "err") logs {pay_state:
     * orderfail, order_id: "", pay_amount: 600, pay_callback: err}.
     */
    private void logPayEvent(String state, String type, String orderId, int money, String callBack){
        HashMap<String, Object> args = new HashMap<>();
        args.put("pay_state", state);
        args.put("order_id", orderId == null ? "" : orderId);
        args.put("pay_amount", money);
        if (!TextUtils.isEmpty(type)) {
            args.put("pay_type", type);
        }
        if (!TextUtils.isEmpty(callBack)) {
            args.put("pay_callback", callBack);
        }
        HTLogUtils.htLogEvent("sdk_c_pay", args, null);
    }
    /**
     * This static bridge lets the anonymous HTTP listener in requestPayOrder log through this
     * instance.
     */
    public static void reportPayEvent(PayActionResponse payActionResponse, String state, String type, String orderId, int money, String callBack){
        payActionResponse.logPayEvent(state, type, orderId, money, callBack);
    }

    /**
     * The stored "userinfo" object must exist before an order is created. Without it the request
     * is rejected with 10048, and pendingAction is cleared so later requests are not blocked.
     */
    private void checkUserAndStartPay(Action action) {
        UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        if (userInfo == null) {
            replyActionError("show-pay-dialog", action.getTag(), 10048, StrUtils.getString(10048));
            logPayResult("sdkfail", action,StrUtils.getString(10048));
            pendingAction = null;
        } else {
            createOrder(action);
        }
    }

    private void createOrder(final Action action) {
        // The copy lets the native request name change while pendingAction keeps
        // "show-pay-dialog". extra is the same map, not a copy, so keys that requestPayOrder adds
        // to an existing map also appear on the pending action.
        Action actionClone = new Action();
        actionClone.extra = action.extra;
        actionClone.tag = action.tag;
        actionClone.action = action.action;

        Map<String, Object> action_extra = action.extra;
        // A missing orderId defaults to null and a missing money to 0, and either one fails the
        // check below.
        final String orderId = SafeMap.transformTo(action_extra, "orderId", null);
        // money is read as an int.
        final int money = SafeMap.transformTo(action_extra, "money", 0);
        if (orderId != null && money != 0) {
            //支付信息有效
            logPayResult("sdksuccess", action, null);
            // The order goes ahead only when the pay list has exactly one entry and it is
            // googlePay or oneStorePay. ["googlePay"] becomes native-google-pay-req.
            // ["googlePay","oneStorePay"] has size 2 and ["alipay"] fails the support check, so
            // both fall through to error 10082.
            List<String> preferLevel = AppSDK.getInstance().getPayConfig().getPayList();
            if (preferLevel != null && preferLevel.size() == 1 && isStorePaySupported(preferLevel)) {
                String pay = preferLevel.get(0);
                switch (pay) {
                    case "oneStorePay":
                        actionClone.action = "native-one-store-pay-req";
                        break;

                    case "googlePay":
                        actionClone.action = "native-google-pay-req";
                        break;
                    default:
                        break;
                }
                // The platform name ("googlePay" or "oneStorePay") is sent to the server, while
                // actionClone carries the native request name.
                requestPayOrder(pay, actionClone);
                return;
            }

        }
        //支付信息无效或无可用支付方式
        replyActionError(action.action, action.getTag(), 10082, StrUtils.getString(10082));
        pendingAction = null;
        logPayResult("sdkfail", action, StrUtils.getString(10082));
    }

    /**
     * Logs like logPayEvent but without pay_type. The order id defaults to "" and the amount to 0,
     * and pay_callback is added only when callBack is non-empty.
     */
    private void logPayResult(String state, Action action, String callBack) {
        Map<String, Object> action_extra = action.extra;
        String orderId = SafeMap.transformTo(action_extra, "orderId", "");
        int money = SafeMap.transformTo(action_extra, "money", 0);
        HashMap<String, Object> args = new HashMap<>();
        args.put("pay_amount", money);
        args.put("order_id", orderId == null ? "" : orderId);
        args.put("pay_state", state);
        if (!TextUtils.isEmpty(callBack)) {
            args.put("pay_callback", callBack);
        }
        HTLogUtils.htLogEvent("sdk_c_pay", args, null);
    }


    /**
     * Used when a direct pay request is rejected because another is pending. pay_state is always
     * payfail with the 10083 message, and amount and order id are added only when extra is
     * non-null.
     */
    private void logPayFailure(String payType,Action action) {
        HashMap<String, Object> args = new HashMap<>();
        Map<String, Object> extra = action.extra;
        if (extra != null) {
            String orderId = SafeMap.transformTo(extra, "orderId", "");
            int money = SafeMap.transformTo(extra, "money", 0);
            args.put("pay_amount", money);
            args.put("order_id", orderId == null ? "" : orderId);
        }
        args.put("pay_type", payType);
        args.put("pay_state", "payfail");
        args.put("pay_callback", StrUtils.getString(10083));
        HTLogUtils.htLogEvent("sdk_c_pay", args, null);
    }

    /**
     * These static accessors read instance state for the HTTP listener.
     */
    public static String getPayType(PayActionResponse payActionResponse) {
        return payActionResponse.payType;
    }

    public static Action getPendingAction(PayActionResponse payActionResponse) {
        return payActionResponse.pendingAction;
    }

    /**
     * Posts the order-creation request and turns its outcome into either a native pay request or a
     * native-create-pay-reply error. From createOrder, platType is always googlePay or
     * oneStorePay; an empty value returns without sending or replying.
     */
    private void requestPayOrder(final String platType, final Action actionClone) {
        final String orderId = SafeMap.transformTo(actionClone.extra, "orderId", null);
        final int money = SafeMap.transformTo(actionClone.extra, "money", 0);

        if (TextUtils.isEmpty(platType)) {
            return;
        }
        // uniqueId is sent only when an sdk_info object is stored, and orderId only when it is
        // non-null.
        CombSdkInfo sdk_info = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        HashMap<String, Object> args = new HashMap();
        args.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        args.put("gameTp", AppSDK.getInstance().getAppSDKConfig().GameTp);
        args.put("system", "android");
        if (sdk_info != null) {
            args.put("uniqueId", sdk_info.getUniqueId());
        }
        if (orderId != null) {
            args.put("orderId", orderId);
        }
        args.put("platType", platType);
        args.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        String params = Utils.mapToJson(args);
        Log.d(TAG, "StartPay=" + params);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new PayOrderRequest()).json(params).request(new OnHttpListener<HttpData<PayOrderData>>() {
            @Override
            public void onSucceed(HttpData<PayOrderData> result) {
                if (result != null) {
                    // A result without meta returns with no reply and no event.
                    if (result.getMeta() == null) {
                        return;
                    }
                    int errCode = result.getMeta().getErrCode();
                    // On error code 0 it logs ordersuccess, copies the server's store fields into
                    // actionClone.extra and forwards actionClone to native. A platType other than
                    // the two cases forwards nothing.
                    if (errCode == 0) {
                        try {
                            reportPayEvent(PayActionResponse.this, "ordersuccess", getPayType(PayActionResponse.this), orderId, money, null);
                            switch (result.getData().getPlatType()){
                                case "googlePay":
                                    GooglePayInfo googlePayInfo=result.getData().getGooglePayInfo();
                                    // The map is created when the request had no extra, so the put
                                    // calls below have a target.
                                    if (actionClone.extra == null) {
                                        actionClone.extra = new HashMap();
                                    }
                                    // googlePayInfo is not checked for null here, so a null value
                                    // throws. The catch below turns that into a 10085 reply.
                                    actionClone.extra.put("goodsId", googlePayInfo.getGoodsID());
                                    actionClone.extra.put("goodsType", googlePayInfo.getGoodsType());
                                    actionClone.extra.put("attach", googlePayInfo.getAttach());
                                    replyActionToNative(actionClone);
                                    break;
                                case "oneStorePay":
                                    OneStorePayInfo oneStorePayInfo=result.getData().getOneStorePayInfo();
                                    if (actionClone.extra == null) {
                                        actionClone.extra = new HashMap();
                                    }
                                    if(null!=oneStorePayInfo){
                                        actionClone.extra.put("productId", oneStorePayInfo.getProductId());
                                        actionClone.extra.put("developLoader", oneStorePayInfo.getDevelopLoader());
                                        actionClone.extra.put("productName", oneStorePayInfo.getProductName());
                                        actionClone.extra.put("userId", oneStorePayInfo.getUserId());
                                    }
                                    replyActionToNative(actionClone);
                                    break;
                            }

                        } catch (Exception e) {
                            String errMsg = e.toString();
                            reportPayEvent(PayActionResponse.this, "orderfail", getPayType(PayActionResponse.this), orderId, money, errMsg);
                            // Any exception in the success path becomes an orderfail event
                            // carrying the exception text. It also produces a
                            // native-create-pay-reply with code 10085 and the pending tag, the
                            // name that onNativeAction's create-pay case maps back to the pending
                            // request.
                            Action action = new Action("native-create-pay-reply", getPendingAction(PayActionResponse.this).getTag());
                            // The server reported success, but the order could not be used.
                            action.meta = new Action.ActionMeta(10085, errMsg);
                            PayActionResponse.getInstance().replyActionToNative(action);
                        }
                    } else {
                        String errMsg = result.getMeta().getMessage();
                        reportPayEvent(PayActionResponse.this, "orderfail", getPayType(PayActionResponse.this), orderId, money, errMsg);
                        Action action = new Action("native-create-pay-reply", getPendingAction(PayActionResponse.this).getTag());
                        // The server's own error code and message are passed through as the reply
                        // meta.
                        action.meta = new Action.ActionMeta(result.getMeta().getErrCode(), errMsg);
                        PayActionResponse.getInstance().replyActionToNative(action);
                    }
                } else {
                    // A null result is reported with code 10085.
                    Action action = new Action("native-create-pay-reply", getPendingAction(PayActionResponse.this).getTag());
                    action.meta = new Action.ActionMeta(10085, StrUtils.getString(10085));
                    PayActionResponse.getInstance().replyActionToNative(action);
                    reportPayEvent(PayActionResponse.this, "orderfail", getPayType(PayActionResponse.this), orderId, money, StrUtils.getString(10085));
                }
            }

            @Override
            public void onFail(Exception e) {
                // A transport failure is reported with code 10081 under the pending request's tag.
                Action action = new Action("native-create-pay-reply", getPendingAction(PayActionResponse.this).getTag());
                action.meta = new Action.ActionMeta(10081, StrUtils.getString(10081));
                PayActionResponse.getInstance().replyActionToNative(action);
                reportPayEvent(PayActionResponse.this, "orderfail", getPayType(PayActionResponse.this), orderId, money, StrUtils.getString(10081));
            }

            @Override
            public void onEnd(Call call) {
                // This and onStart add nothing beyond the interface defaults.
                OnHttpListener.super.onEnd(call);
            }

            @Override
            public void onStart(Call call) {
                OnHttpListener.super.onStart(call);
            }
        });
    }

    /**
     * Returns true if either store name appears anywhere in the list; createOrder adds the size-1
     * condition.
     */
    private boolean isStorePaySupported(List<String> preferLevel) {
        return preferLevel.contains("googlePay")
                || preferLevel.contains("oneStorePay");
    }

    private void replyPendingError() {
        // Sends error 10092 under the pending request's name and tag.
        if(pendingAction!=null) {
            replyActionError(pendingAction.action, pendingAction.getTag(), 10092, StrUtils.getString(10092));
        }else{
            replyActionError(pendingAction.action, 0, 10092, StrUtils.getString(10092));
        }
    }

}
