package com.soldetra.jiaojiao.chat.at;

/**
 * A user mentioned with @ in the chat input; sent in a message's communityUsers.
 */
public class User {

    public String userId;
    public String nickName;

    public User(String userId, String nickName) {
        this.userId = userId;
        this.nickName = nickName;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }
}
