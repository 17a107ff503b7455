package com.soldetra.jiaojiao.bean.page;

import com.soldetra.jiaojiao.bean.Bean;

import java.util.List;

/**
 * The profile in MinePage.data. headPic is JSON text carrying "pic_path"; sex is "0" (male) or
 * "1"; blackList is "0" when the viewer has not blocked this user; tagNames is comma-separated
 * and tagId belongs to the whole tag list.
 */
public class MinePageData extends Bean {

    private String id;
    private String nickName;
    private String sex;
    private String headPic;
    private String blackList;
    private String jjNumber;
    private String credit;
    private String signature;
    private String tagNames;
    private String tagId;
    private List<MinePageDataGroupTags> groupTags;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSex() {
        return sex;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getBlackList() {
        return blackList;
    }

    public String getJjNumber() {
        return jjNumber;
    }

    public String getCredit() {
        return credit;
    }

    public String getSignature() {
        return signature;
    }

    public String getTagNames() {
        return tagNames;
    }

    public String getTagId() {
        return tagId;
    }

    public List<MinePageDataGroupTags> getGroupTags() {
        return groupTags;
    }
}
