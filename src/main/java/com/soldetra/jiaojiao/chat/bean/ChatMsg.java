package com.soldetra.jiaojiao.chat.bean;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * Reply of /record/chatlist: one page of a square's history, {code, msg, data:{content:[ChatMessage]}}.
 */
public class ChatMsg extends Bean {

    private String code;
    private String msg;
    private ChatMsgData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ChatMsgData getData() {
        return data;
    }
}
