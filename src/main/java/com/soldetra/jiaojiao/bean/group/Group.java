package com.soldetra.jiaojiao.bean.group;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /GroupTag/getGroupTagListByUid: the circles of a user, {code, data:[GroupData]}.
 */
public class Group extends Bean implements Serializable {

    private String code;
    private String msg;
    private List<GroupData> data;

    public String getCode() {
        return code;
    }

    public List<GroupData> getData() {
        return data;
    }
}
