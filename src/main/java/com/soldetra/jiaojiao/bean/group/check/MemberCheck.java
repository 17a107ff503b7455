package com.soldetra.jiaojiao.bean.group.check;

import com.soldetra.jiaojiao.bean.Bean;

import java.util.List;

/**
 * One page of join applications of a circle: {code, data:[MemberCheckData]}.
 */
public class MemberCheck extends Bean {

    private String code;
    private List<MemberCheckData> data;

    public String getCode() {
        return code;
    }

    public List<MemberCheckData> getData() {
        return data;
    }
}
