package com.soldetra.jiaojiao.bean.world;

/**
 * One pick in the world tag cloud: its name and whether it is a circle (group) rather than a plain
 * tag. Kept in memory only.
 */
public class WorldTagName {

    private String name;
    private boolean isGroupOrTag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isGroupOrTag() {
        return isGroupOrTag;
    }

    public void setGroupOrTag(boolean isGroupOrTag) {
        this.isGroupOrTag = isGroupOrTag;
    }
}
