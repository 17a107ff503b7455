package com.soldetra.jiaojiao.bean;

/**
 * Reply of /user/sendsms: {"code":"0"|"-1","msg":"..."}.
 */
public class SendSMS extends Bean {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
