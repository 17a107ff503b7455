package com.soldetra.jiaojiao.chat.bean;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

/**
 * One chat square in the home list. All values are text: id and count are numeric, type is "1"
 * for a broadcast square, createTime is epoch milliseconds, circleFriend is "1" for a circle
 * friend, sex is "0" for male.
 */
public class ChatHomeData extends Bean implements Serializable {

    private String id;
    private String userId;
    private String toUserId;
    private String title;
    private String type;
    private String userList;
    private String pic;
    private String createTime;
    private String circleFriend;
    private String count;
    private String sex;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUserList() {
        return userList;
    }

    public String getPic() {
        return pic;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCircleFriend() {
        return circleFriend;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSex() {
        return sex;
    }
}
