package com.soldetra.jiaojiao.bean.surplus;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

/**
 * surplus is the numeric text of how many people the user may still reach today.
 */
public class SurplusData extends Bean implements Serializable {

    private String surplus;

    public String getSurplus() {
        return surplus;
    }
}
