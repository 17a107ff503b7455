package com.soldetra.jiaojiao.bean.group.add;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * Reply of creating a circle: {code, msg, data:{number}}; number is the new circle's account.
 */
public class GroupCreate extends Bean {

    private String code;
    private String msg;
    private GroupCreateData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public GroupCreateData getData() {
        return data;
    }

    public static class GroupCreateData extends Bean {

        private String number;

        public String getNumber() {
            return number;
        }
    }
}
