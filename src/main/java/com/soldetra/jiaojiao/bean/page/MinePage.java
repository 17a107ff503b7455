package com.soldetra.jiaojiao.bean.page;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * Reply of /user/getHomePageByUserId: {"code":"0","data":{...profile...}}. Code -1 marks a
 * profile that no longer exists.
 */
public class MinePage extends Bean {

    private String code;
    private MinePageData data;

    public String getCode() {
        return code;
    }

    public MinePageData getData() {
        return data;
    }
}
