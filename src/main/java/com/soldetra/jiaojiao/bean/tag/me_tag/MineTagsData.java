/*
 * Holds one entry of MineTags.data: a tag's id and its name, both as text.
 */
package com.soldetra.jiaojiao.bean.tag.me_tag;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * One tag of the user.
 */
public class MineTagsData extends Bean {

    private String id;
    private String tagName;

    public String getId() {
        return id;
    }

    public String getTagName() {
        return tagName;
    }
}
