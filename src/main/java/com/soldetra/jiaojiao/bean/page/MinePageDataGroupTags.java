/*
 * Carries one group tag entry with the same tag name, groupNotfiy, count, groupNum and id fields
 * as GroupData, plus adminId, headPic and socialCircle, each behind a plain getter and setter.
 * Every value except adminInfo is a String with no parsing, validation or defaults, so unset
 * fields read as null.
 */
package com.soldetra.jiaojiao.bean.page;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

public class MinePageDataGroupTags extends Bean implements Serializable {

    private String groupTagName;
    private String groupNotfiy;
    /**
     * A String like the others, so convert it before comparing it numerically.
     */
    private String count;
    /**
     * Stored apart from adminInfo, and nothing here keeps the two consistent: setting one leaves
     * the other unchanged.
     */
    private String adminId;
    private String groupNum;
    private String id;
    private MinePageDataGroupTagsAdminInfo adminInfo;

    private String headPic;

    private String socialCircle;

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getSocialCircle() {
        return socialCircle;
    }

    public void setSocialCircle(String socialCircle) {
        this.socialCircle = socialCircle;
    }

    public String getGroupTagName() {
        return groupTagName;
    }

    public void setGroupTagName(String groupTagName) {
        this.groupTagName = groupTagName;
    }

    public String getGroupNotfiy() {
        return groupNotfiy;
    }

    public void setGroupNotfiy(String groupNotfiy) {
        this.groupNotfiy = groupNotfiy;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MinePageDataGroupTagsAdminInfo getAdminInfo() {
        return adminInfo;
    }

    public void setAdminInfo(MinePageDataGroupTagsAdminInfo adminInfo) {
        this.adminInfo = adminInfo;
    }
}
