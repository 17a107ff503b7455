package com.soldetra.jiaojiao.chat.bean;

import com.soldetra.jiaojiao.bean.Bean;

import java.util.List;

/**
 * The data of a ChatMsg reply: the messages of one history page.
 */
public class ChatMsgData extends Bean {

    private List<ChatMessage> content;

    public List<ChatMessage> getContent() {
        return content;
    }
}
