package com.soldetra.jiaojiao.bean.tags;

import com.soldetra.jiaojiao.bean.Bean;

import java.util.List;

/**
 * Reply of /tagDynamic/getTagDynamicById: one page of the posts under a tag.
 */
public class TagsZone extends Bean {

    private List<TagsZoneData> data;

    public List<TagsZoneData> getData() {
        return data;
    }
}
