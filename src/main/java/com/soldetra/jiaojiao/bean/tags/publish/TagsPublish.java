package com.soldetra.jiaojiao.bean.tags.publish;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * Reply of /tagDynamic/saveTagDynamicById: {"code":"0"} when the post was saved.
 */
public class TagsPublish extends Bean {

    private String code;

    public String getCode() {
        return code;
    }
}
