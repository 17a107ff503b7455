package com.soldetra.jiaojiao.bean;

/**
 * Reply of /user/sendsms: {"code":"0"|"-1","msg":"..."}.
 */
public class SendSMS extends MsgCode {
}
