package com.soldetra.jiaojiao.bean;

/**
 * A reply that carries only its code, message and a plain value: {"code":"0","msg":"...","data":"..."}.
 */
public class MsgCode extends Bean {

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
