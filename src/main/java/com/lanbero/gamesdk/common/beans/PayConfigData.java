package com.lanbero.gamesdk.common.beans;

import java.util.List;

/**
 * The pay config answer: data lists the pay types, such as "googlePay".
 */
public class PayConfigData extends HttpData<List<String>> {
}
