package com.soldetra.jiaojiao.bean.block.block_list;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * One blocked user. headPic is JSON text carrying "pic_path".
 */
public class BlockListData extends Bean {

    private String toUserId;
    private String nickName;
    private String headPic;

    public String getToUserId() {
        return toUserId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadPic() {
        return headPic;
    }
}
