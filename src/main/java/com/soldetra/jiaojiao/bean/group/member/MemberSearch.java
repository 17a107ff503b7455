package com.soldetra.jiaojiao.bean.group.member;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * The one member found by account or phone: {code, data:{id, headPic, sex, nickName}}; a code
 * other than 0 means none was found.
 */
public class MemberSearch extends Bean {

    private String code;
    private MemberData data;

    public String getCode() {
        return code;
    }

    public MemberData getData() {
        return data;
    }
}
