/*
 * Holds one group record as plain mutable fields, each with a getter and setter, and is
 * serializable through Bean. Every value except adminInfo is kept as a String, so count and
 * isAdmin arrive unparsed and callers must convert them themselves. Nothing here validates or
 * defaults any field, so any field not yet set reads as null.
 */
package com.soldetra.jiaojiao.bean.group;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

public class GroupData extends  Bean implements Serializable {

    private GroupDataAdminInfo adminInfo;
    private String groupTagName;
    private String groupNotfiy;
    /**
     * Stored as text, not a number; parse it before doing arithmetic or numeric comparison.
     */
    private String count;
    private String groupNum;
    private String isAdmin;
    private String id;

    public GroupDataAdminInfo getAdminInfo() {
        return adminInfo;
    }

    public void setAdminInfo(GroupDataAdminInfo adminInfo) {
        this.adminInfo = adminInfo;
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

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
