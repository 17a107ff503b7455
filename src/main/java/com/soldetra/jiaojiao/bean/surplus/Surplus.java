package com.soldetra.jiaojiao.bean.surplus;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

/**
 * Reply of /credit/getSurplusByUserId read for the day's remaining balance: {code, data:{surplus}}.
 */
public class Surplus extends Bean implements Serializable {

    private String code;
    private String msg;
    private SurplusData data;

    public SurplusData getData() {
        return data;
    }
}
