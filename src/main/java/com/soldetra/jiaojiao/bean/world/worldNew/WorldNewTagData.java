package com.soldetra.jiaojiao.bean.world.worldNew;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * The world tag cloud: the number of users online (numeric text), the user's circles and the plain
 * tag names.
 */
public class WorldNewTagData extends Bean implements Serializable {

    private String userNum;
    private List<WorldNewTagDataGroupTag> groupTag;
    private List<String> tag;

    public String getUserNum() {
        return userNum;
    }

    public List<WorldNewTagDataGroupTag> getGroupTag() {
        return groupTag;
    }

    public List<String> getTag() {
        return tag;
    }
}
