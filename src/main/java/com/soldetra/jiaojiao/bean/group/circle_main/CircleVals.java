package com.soldetra.jiaojiao.bean.group.circle_main;

/**
 * What one tag of the circle list shows: the circle name, the creator's head picture (JSON text
 * holding "pic_path") and the count that turns the dot on when above 0.
 */
public class CircleVals {

    private String groupName;
    private String headPic;
    private String count;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
