package com.soldetra.jiaojiao.bean.credit;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

/**
 * Reply of /credit/getSurplusByUserId read for the credit: {code, data:{credit, total, surplus}}.
 */
public class Credit extends Bean implements Serializable {

    private String code;
    private String msg;
    private CreditData data;

    public CreditData getData() {
        return data;
    }
}
