package com.soldetra.jiaojiao.chat;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * Reply of /GroupTag/getEqualsTagsByUid: {code, msg, data:{groupTag, tag}}, the tags a chat
 * partner shares with the user, shown in the chat room's tips bar.
 */
public class ChatTagsBean extends Bean {

    private String code;
    private String msg;
    private ChatTagsBeanData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ChatTagsBeanData getData() {
        return data;
    }
}
