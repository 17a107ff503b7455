package com.soldetra.jiaojiao.bean.page;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

/**
 * The owner of a circle listed on a profile (MinePageDataGroupTags.adminInfo): phone and nickname.
 */
public class MinePageDataGroupTagsAdminInfo extends Bean implements Serializable {

    private String phone;
    private String nickName;

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }
}
