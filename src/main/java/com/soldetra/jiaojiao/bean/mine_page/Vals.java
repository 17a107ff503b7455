package com.soldetra.jiaojiao.bean.mine_page;

/**
 * A circle chip on the profile page: the circle's picture URL and name.
 */
public class Vals {

    private String groupPic;
    private String groupName;

    public String getGroupPic() {
        return groupPic;
    }

    public void setGroupPic(String groupPic) {
        this.groupPic = groupPic;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
