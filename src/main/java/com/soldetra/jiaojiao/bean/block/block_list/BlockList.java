/*
 * Holds the parsed blocked-users reply as its code text and its list of entries, one BlockListData
 * per blocked user.
 */
package com.soldetra.jiaojiao.bean.block.block_list;

import com.soldetra.jiaojiao.bean.Bean;

import java.util.List;

/**
 * Reply of /blackList/getBlackListByUserId: {"code":"0","data":[{"toUserId","nickName","headPic"}]}.
 */
public class BlockList extends Bean {

    private String code;
    private List<BlockListData> data;

    public String getCode() {
        return code;
    }

    public List<BlockListData> getData() {
        return data;
    }
}
