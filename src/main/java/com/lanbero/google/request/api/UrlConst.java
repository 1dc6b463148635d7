/*
 * Holds the api paths that GetGoodsIds, UpGoogleReferenceApi and TranslationApi join to their
 * server hosts.
 */
package com.lanbero.google.request.api;

public class UrlConst {

    //获取商品id列表
    public static final String GET_GOODS_IDS =  "/comb-pay-server/api/v1/goods/multi";
    //上传归因
    public static final String UP_LOAD_REFERENCE =  "/ucenter-app-server/api/vcomb/user/install/source";

    //国际化接口
    public static final String translation_path = "/sapi/v1/translate";

    
    
    
}
