package com.soldetra.jiaojiao.bean;

/**
 * A reply read for its code and message alone: {"code":"0","msg":"..."}; its data, of any shape, is not read.
 */
public class MsgCode extends Bean {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
