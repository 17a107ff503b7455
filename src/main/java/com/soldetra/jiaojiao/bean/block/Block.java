package com.soldetra.jiaojiao.bean.block;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * Reply of /blackList/saveBlackListByUserId: {"code":"0"} when the user was blocked.
 */
public class Block extends Bean {

    private String code;

    public String getCode() {
        return code;
    }
}
