package com.soldetra.jiaojiao.bean.group.search;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * One circle found by a search. userId is the creator; phone and nickName are the creator's;
 * headPic is JSON text holding "pic_path".
 */
public class GroupSearchData extends Bean {

    private String id;
    private String userId;
    private String groupNum;
    private String groupTagName;
    private String phone;
    private String nickName;
    private String groupNotfiy;
    private String count;
    private String headPic;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public String getGroupTagName() {
        return groupTagName;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    public String getGroupNotfiy() {
        return groupNotfiy;
    }

    public String getCount() {
        return count;
    }

    public String getHeadPic() {
        return headPic;
    }
}
