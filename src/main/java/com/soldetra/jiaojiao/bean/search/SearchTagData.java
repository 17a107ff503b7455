package com.soldetra.jiaojiao.bean.search;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * The data of a tag search: how many users match (numeric text), the tag names to offer next, and
 * the matching users.
 */
public class SearchTagData extends Bean implements Serializable {

    private String count;
    private List<String> tagNames;
    private List<SearchTagDataData> data;

    public String getCount() {
        return count;
    }

    public List<String> getTagNames() {
        return tagNames;
    }

    public List<SearchTagDataData> getData() {
        return data;
    }
}
