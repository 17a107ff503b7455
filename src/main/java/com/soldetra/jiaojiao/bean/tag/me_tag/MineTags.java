package com.soldetra.jiaojiao.bean.tag.me_tag;

import com.soldetra.jiaojiao.bean.Bean;

import java.util.List;

/**
 * Reply of /tag/getTagsByUid: {"code":"0","data":[{"id":"","tagName":""}]}, the user's own tags.
 */
public class MineTags extends Bean {

    private List<MineTagsData> data;

    public List<MineTagsData> getData() {
        return data;
    }
}
