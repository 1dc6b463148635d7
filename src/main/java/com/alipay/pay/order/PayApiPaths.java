/*
 * Constant server paths for the payment endpoints; the order and status paths sit under different
 * server prefixes.
 */
package com.alipay.pay.order;

public class PayApiPaths {
    public static final String payOrderPath = "/comb-pay-server/api/v1/order/pay/app";
    public static final String orderStatusPath = "/pay-app-server/api/v1/order/status";
}
