package com.soldetra.jiaojiao.bean.mine_page;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * One square of MineHomePage: its id and, for a one-to-one square, the other user's id.
 */
public class MinePageData extends Bean {

    private String id;
    private String toUserId;

    public String getId() {
        return id;
    }

    public String getToUserId() {
        return toUserId;
    }
}
