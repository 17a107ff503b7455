package com.soldetra.jiaojiao.bean.group.member;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * One circle member. headPic is JSON text holding "pic_path"; sex "0" is male.
 */
public class MemberData extends Bean {

    private String id;
    private String headPic;
    private String sex;
    private String nickName;

    public String getId() {
        return id;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getSex() {
        return sex;
    }

    public String getNickName() {
        return nickName;
    }
}
