package com.soldetra.jiaojiao.bean;

/**
 * A reply with code -1 (OkHttpUtil hands it on as message 299), or one whose data is a number.
 */
public class MsgCodeData extends Bean {

    private String code;
    private String msg;
    private String data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
