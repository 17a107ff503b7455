package com.soldetra.jiaojiao.bean.mine_page;

import com.soldetra.jiaojiao.bean.Bean;

import java.util.List;

/**
 * Reply of /record/getSquareListByUid: {"code":"0","data":[{"id":"","toUserId":""}]}, the
 * squares the user created.
 */
public class MineHomePage extends Bean {

    private String code;
    private List<MinePageData> data;

    public String getCode() {
        return code;
    }

    public List<MinePageData> getData() {
        return data;
    }
}
