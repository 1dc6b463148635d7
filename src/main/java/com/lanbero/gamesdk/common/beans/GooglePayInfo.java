package com.lanbero.gamesdk.common.beans;

/**
 * What a Play Billing purchase of an order needs: the product id, its type and the order's tag.
 */
public class GooglePayInfo {

    private String goodsID;
    private String goodsType;
    private String attach;

    public String getGoodsID() {
        return goodsID;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getAttach() {
        return attach;
    }
}
