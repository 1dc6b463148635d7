/*
 * Keeps the payment methods the game may offer by combining local per-method switches with a list
 * fetched from the server. Callers register switches with addSupport, start requestPayConfig, and
 * later read getPayList, which keeps only listed methods whose switch is true. Until a request
 * succeeds the list holds just googlePay, and a failed or empty response leaves that default in
 * place.
 */
package com.lanbero.gamesdk.common.config;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.PayConfigData;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.request.api.PayConfigApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 支付对外配置类
 */
public class PayConfig {

    private static final String TAG = "PayConfig";

    /**
     * Switches keyed by pay-type name; a name never added counts as unsupported in getPayList.
     */
    private final HashMap<String, Boolean> isSupport = new HashMap<>();

    public static final String PAY_TYPE_ALIPAY = "aliPay";
    public static final String PAY_TYPE_GOOGLE = "googlePay";
    public static final String PAY_TYPE_WECHAT = "wxPay";
    public static final String PAY_TYPE_PAYPAL = "paypal";

    public static final String PAY_TYPE_ONE_STORE = "oneStorePay";


    private List<String> payList = new ArrayList<>();

    /**
     * 每个渠道单独开关配置，使用的时候去支持的列表pay查询是否支持
     *
     * @param channelName 渠道名
     * @param isSupport   是否支持
     */
    public void addSupport(String channelName, boolean isSupport) {
        this.isSupport.put(channelName, isSupport);
    }

    /**
     * Returns null when no switch was added or the list is empty; otherwise a new filtered list in
     * the list's order. Example: list [aliPay, googlePay] with googlePay=true and aliPay=false
     * gives [googlePay].
     */
    public ArrayList<String> getPayList() {
        if (isSupport.size() > 0 && payList != null && payList.size() > 0) {
            ArrayList<String> supported = new ArrayList<>();
            for (String pay : payList) {
                Boolean support = isSupport.get(pay);
                if (support != null && support) {
                    supported.add(pay);
                }
            }
            return supported;
        }
        return null;
    }

    public void requestPayConfig() {

        // 在未返回情况下默认先给googlePay支持
        payList.add(PAY_TYPE_GOOGLE);

        EasyHttp.get(AppSDK.getInstance().getActivityLifecycle())
                .api(new PayConfigApi())
                .request(new OnHttpListener<PayConfigData>() {
                    @Override
                    public void onStart(Call call) {
                        OnHttpListener.super.onStart(call);

                    }

                    @Override
                    public void onSucceed(PayConfigData payConfigData) {

                        if (payConfigData != null && payConfigData.getData() != null && payConfigData.getData().size() > 0) {

                            payList.clear();
                            // The field now refers to the list object from the response, so the
                            // later clear and add change that object rather than a copy made here.
                            payList = payConfigData.getData();

                            // 如果后台返回集合的时候使用了oneStore且在我们全局配置了oneStore的时候，只保留这个包的oneStore
                            if (payList != null && payList.contains(PAY_TYPE_ONE_STORE)) {
                                // Any recorded oneStore switch, true or false, narrows the list to
                                // oneStore alone; if that switch is false, getPayList then returns
                                // an empty list.
                                if (isSupport.get(PAY_TYPE_ONE_STORE) != null) {
                                    payList.clear();
                                    payList.add(PAY_TYPE_ONE_STORE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Failure only logs, and the googlePay default stays.
                        Log.d(TAG, "Error=" + e.getMessage());
                    }

                    @Override
                    public void onEnd(Call call) {
                        OnHttpListener.super.onEnd(call);
                    }
                });
    }


}
