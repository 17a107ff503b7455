package com.soldetra.jiaojiao.bean.search;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

/**
 * Reply of /tag/searchTag: {code, data:{count, tagNames:[String], data:[{id, headPic}]}}.
 */
public class SearchTag extends Bean implements Serializable {

    private String code;
    private String msg;
    private SearchTagData data;

    public SearchTagData getData() {
        return data;
    }
}
