package com.soldetra.jiaojiao.bean.group.search;

import com.soldetra.jiaojiao.bean.Bean;

import java.util.List;

/**
 * Circles found by number (or phone, or name): {msg, data:[GroupSearchData]}.
 */
public class GroupSearch extends Bean {

    private String msg;
    private List<GroupSearchData> data;

    public String getMsg() {
        return msg;
    }

    public List<GroupSearchData> getData() {
        return data;
    }
}
