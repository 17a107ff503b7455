package com.soldetra.jiaojiao.bean.block.block_del;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * Reply of /blackList/deleteBlackListByUserId: {"code":"0"} when the user was unblocked.
 */
public class BlockDel extends Bean {

    private String code;

    public String getCode() {
        return code;
    }
}
