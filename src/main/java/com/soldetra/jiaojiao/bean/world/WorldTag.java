/*
 * Holds one tag entry as Strings for groupTagIds, headPic and tagValues, plus two boolean flags,
 * each with a plain accessor and no validation.
 */
package com.soldetra.jiaojiao.bean.world;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

public class WorldTag extends Bean implements Serializable {

    private String groupTagIds;
    private String headPic;
    private String tagValues;
    /**
     * Starts false; setTagSelected is its only writer in this class, so the flag changes only when
     * a caller sets it.
     */
    private boolean isTagSelected;

    /**
     * The explicit false is the same value a boolean field gets by default.
     */
    private boolean isGroupOrTag=false;


    public boolean isGroupOrTag() {
        return isGroupOrTag;
    }

    /**
     * The setter drops the is prefix of the field name, pairing with the isGroupOrTag getter.
     */
    public void setGroupOrTag(boolean isGroupOrTag) {
        this.isGroupOrTag = isGroupOrTag;
    }


    public String getGroupTagIds() {
        return groupTagIds;
    }

    public void setGroupTagIds(String groupTagIds) {
        this.groupTagIds = groupTagIds;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getTagValues() {
        return tagValues;
    }

    public void setTagValues(String tagValues) {
        this.tagValues = tagValues;
    }

    public boolean isTagSelected() {
        return isTagSelected;
    }

    public void setTagSelected(boolean tagSelected) {
        isTagSelected = tagSelected;
    }
}
