/*
 * Pairs a SearchTag with an int position, both mutable through plain accessors; position starts at
 * 0 and searchTag at null, and neither is range-checked.
 */
package com.soldetra.jiaojiao.bean.world;

import com.soldetra.jiaojiao.bean.Bean;
import com.soldetra.jiaojiao.bean.search.SearchTag;

import java.io.Serializable;

public class WorldDelay extends Bean implements Serializable {

    private SearchTag searchTag;
    private int position;

    public SearchTag getSearchTag() {
        return searchTag;
    }

    public void setSearchTag(SearchTag searchTag) {
        this.searchTag = searchTag;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
