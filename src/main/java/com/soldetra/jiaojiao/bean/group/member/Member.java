package com.soldetra.jiaojiao.bean.group.member;

import com.soldetra.jiaojiao.bean.Bean;

import java.util.List;

/**
 * One page of a circle's members: {code, total (all members, as text), data:[MemberData]}.
 */
public class Member extends Bean {

    private String code;
    private String total;
    private List<MemberData> data;

    public String getCode() {
        return code;
    }

    public String getTotal() {
        return total;
    }

    public List<MemberData> getData() {
        return data;
    }
}
