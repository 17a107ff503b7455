/*
 * Pairs a groupTag string with a tag string, both null until set and exposed through plain getters
 * and setters without validation.
 */
package com.soldetra.jiaojiao.chat;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

public class ChatTagsBeanData extends Bean implements Serializable {

    private String groupTag;
    private String tag;

    public String getGroupTag() {
        return groupTag;
    }

    public void setGroupTag(String groupTag) {
        this.groupTag = groupTag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
