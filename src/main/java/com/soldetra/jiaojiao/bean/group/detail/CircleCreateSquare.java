package com.soldetra.jiaojiao.bean.group.detail;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * Reply of sending a circle broadcast: {code, msg}.
 */
public class CircleCreateSquare extends Bean {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
