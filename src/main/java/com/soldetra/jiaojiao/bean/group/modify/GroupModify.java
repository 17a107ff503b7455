package com.soldetra.jiaojiao.bean.group.modify;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * Reply of changing a circle's notice: {code, msg}.
 */
public class GroupModify extends Bean {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
