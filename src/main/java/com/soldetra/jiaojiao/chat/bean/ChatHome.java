package com.soldetra.jiaojiao.chat.bean;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /record/getSquareListByUid: the chat squares of a user, {code, total, data:[ChatHomeData]}.
 */
public class ChatHome extends Bean implements Serializable {

    private String code;
    private String msg;
    private String total;
    private List<ChatHomeData> data;

    public String getCode() {
        return code;
    }

    public String getTotal() {
        return total;
    }

    public List<ChatHomeData> getData() {
        return data;
    }
}
