/*
 * Generic envelope parsed from platform answers; T picks the type of data.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The platform's answer: {"meta":{"errCode":0,"message":"ok"},"data":...}. errCode 0 is success.
 */
public class HttpData<T> {

    /**
     * Left null when an answer has no meta, so check it before reading errCode.
     */
    private Meta meta;
    private T data;

    public Meta getMeta() {
        return meta;
    }

    public T getData() {
        return data;
    }

    public static class Meta {

        private int errCode;
        private String message;

        public int getErrCode() {
            return errCode;
        }

        public String getMessage() {
            return message;
        }
    }
}
